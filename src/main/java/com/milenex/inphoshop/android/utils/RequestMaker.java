package com.milenex.inphoshop.android.utils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds request XML in one shared buffer, which starts with an open request tag.
 */
public class RequestMaker {

	private static RequestMaker instance = null;
	private StringBuilder xml = null;

	private RequestMaker() {
		xml = new StringBuilder();
		addOpenTag("request");
	}

	public static RequestMaker getInstance() {
		if (instance == null)
			instance = new RequestMaker();
		return instance;
	}

	public void addHeaderTag(String tag, String value,
			Hashtable<String, String> attibutes) {
		this.addOpenTag(tag);
		if (attibutes != null)
			this.insertAttributes(attibutes);
		// A null or empty value gives an empty element, e.g. "<tag></tag>".
		if (value != null && !value.equalsIgnoreCase(""))
			this.addTag(value);
		this.addCloseTag(tag);
	}

	// inserts the attributes before the '>' of the last opened tag
	private void insertAttributes(Hashtable<String, String> attibutes) {
		Enumeration<String> enu = attibutes.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			// length() - 1 is the '>' of the tag just opened. Example: key id, value 5 turns
			// "<item>" into "<item id='5'>".
			xml.insert(xml.length() - 1, " " + key + "='" + attibutes.get(key)
					+ "'");
		}
	}

	public void addDataTag(String tag, String value, boolean addChild,
			Hashtable<String, String> attibutes) {
		this.addOpenTag("data");
		this.addOpenTag(tag);
		if (attibutes != null)
			this.insertAttributes(attibutes);
		if (value != null && !value.equalsIgnoreCase(""))
			this.addTag(value);
		this.addCloseTag(tag);
		this.addCloseTag("data");
	}

	private void addTag(String value) {
		this.xml.append(value);
	}

	private void addOpenTag(String tag) {
		this.xml.append("<" + tag + ">");
	}

	private void addCloseTag(String tag) {
		this.xml.append("</" + tag + ">\n");
	}

	public String getXML() {
		// The closing request tag is added to the returned text only; the buffer stays open.
		return this.xml.toString() + "</request>\n";
	}

	public void clearXML() {
		// Empties the whole buffer and adds back the opening request tag.
		this.xml.delete(0, this.xml.length());
		addOpenTag("request");
	}

}
