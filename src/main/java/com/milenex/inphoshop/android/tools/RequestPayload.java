/*
 * Builds an XML request string: a single field element carrying a type attribute, optional extra
 * attributes, child elements or raw list fragments, wrapped in request and data tags around the
 * text from XMLRequest.header(). The add methods return this for chaining, and nothing is rendered
 * until format or toString runs.
 */
package com.milenex.inphoshop.android.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestPayload {

	private static final String REQUEST_START_TAG = "<request>";
	private static final String REQUEST_END_TAG = "</request>";
	private static final String DATA_START_TAG = "<data>";
	private static final String DATA_END_TAG = "</data>";
	private static final String FIELD_END_TAG = "</field>";
	private static final String LEFT_ANGLE_BRACKET = "<";
	private static final String RIGHT_ANGLE_BRACKET = ">";
	private static final String SINGLE_QUOTE = "'";

	private String type;

	private Map<String, Object> fieldAttributes;
	private Map<String, Object> elements;
	private List<String> listElements;

	public static RequestPayload getInstance(String type) {
		return new RequestPayload(type);
	}

	private RequestPayload(String type) {
		this.type = type;
		fieldAttributes = new HashMap<String, Object>();
		elements = new HashMap<String, Object>();
		listElements = new ArrayList<String>();
	}

	public String getType() {
		return type;
	}

	public RequestPayload setType(String type) {
		this.type = type;
		return this;
	}

	public RequestPayload addFieldAttribute(String key, Object value) {
		// Null values are stored as empty strings, so a null renders as key=''.
		fieldAttributes.put(key, value == null ? "" : value);

		return this;
	}

	public RequestPayload addElement(String elementTag, Object value) {
		// Null values become empty element text.
		elements.put(elementTag, value == null ? "" : value);
		return this;
	}

	public RequestPayload addListElement(String value) {
		// List values are appended verbatim by format, with no wrapping tags.
		listElements.add(value);
		return this;
	}

	public String format() {
		StringBuilder builder = new StringBuilder();
		builder.append(LEFT_ANGLE_BRACKET).append("field ").append("type=")
				.append(SINGLE_QUOTE).append(type).append(SINGLE_QUOTE);

		// Attributes and elements come out in HashMap iteration order, not the order they were
		// added.
		Iterator<String> iterator = fieldAttributes.keySet().iterator();
		String key;
		Object value;
		while (iterator.hasNext()) {
			key = iterator.next();
			builder.append(" ").append(key).append("=");
			value = fieldAttributes.get(key);
			if (value != null) {
				builder.append(SINGLE_QUOTE).append(value)
						.append(SINGLE_QUOTE);
			} else {
				builder.append("''");
			}
		}

		if (elements.size() > 0) {
			builder.append(RIGHT_ANGLE_BRACKET);
			iterator = elements.keySet().iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
				builder.append(LEFT_ANGLE_BRACKET).append(key)
						.append(RIGHT_ANGLE_BRACKET).append(elements.get(key))
						.append("</").append(key).append(RIGHT_ANGLE_BRACKET);
			}
			builder.append(FIELD_END_TAG);
		}

		if (listElements.size() > 0) {
			// With list items only, the output is <field type='x'>item1item2</field>.
			builder.append(RIGHT_ANGLE_BRACKET);
			iterator = listElements.iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
				builder.append(key);
			}
			builder.append(FIELD_END_TAG);
		} else {
			// With no elements or list items the field self-closes, e.g.
			// getInstance("login").addFieldAttribute("user", null) yields <field type='login'
			// user='' /> inside the data tags.
			builder.append(" />");
		}

		return formatRequest(builder.toString());
	}

	protected String formatRequest(String requestData) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(REQUEST_START_TAG).append(XMLRequest.header())
				.append(DATA_START_TAG).append(requestData)
				.append(DATA_END_TAG).append(REQUEST_END_TAG);
		return strBuilder.toString();

	}

	@Override
	public String toString() {
		// Each call renders the whole request again.
		return format();
	}

}
