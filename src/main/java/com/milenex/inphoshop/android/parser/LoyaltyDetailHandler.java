/*
 * SAX feeds text through characters into sb, and startElement and endElement both clear it, so
 * each end tag sees only its own text. endElement sorts the value by element name. Card fields are
 * taken only while inLoyalty is set, and the Loyalty object is built when the loyalty element
 * closes. Points are collected anywhere in the answer, each paired with the promoname read last
 * before it.
 */
package com.milenex.inphoshop.android.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.milenex.inphoshop.android.field.model.Loyalty;
import com.milenex.inphoshop.android.field.model.Point;

/**
 * Reads a loyalty_info answer: the card in a loyalty element (loyaltycardid, fullname, phone,
 * dob, email, expireddate; dates as dd/MM/yyyy) and each point element (promoname, points).
 * getLoyalty stays null when the answer holds no card.
 */
public class LoyaltyDetailHandler extends DefaultHandler {

	/**
	 * One formatter per handler, since SimpleDateFormat keeps state while parsing.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private StringBuffer sb = new StringBuffer();
	private boolean inLoyalty;
	private String cardId, fullName, phone, dob, email, expiredDate, promoName;
	private Loyalty loyalty;
	private List<Point> points = new ArrayList<Point>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		// Clearing at each start tag drops text that came before a child element, such as the
		// whitespace between the loyalty tag and its first field.
		sb.setLength(0);
		if (localName.equalsIgnoreCase("loyalty")) {
			inLoyalty = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = sb.toString().trim();
		sb.setLength(0);
		if (localName.equalsIgnoreCase("loyalty")) {
			inLoyalty = false;
			// The card is built from whatever fields were read inside it. A missing dob or
			// expireddate reaches toDate as null and ends the parse with an exception.
			loyalty = new Loyalty(cardId, fullName, phone, toDate(dob), email, toDate(expiredDate));
		} else if (localName.equalsIgnoreCase("promoname")) {
			promoName = value;
		} else if (localName.equalsIgnoreCase("points")) {
			// Pairs with the most recent promoname; a value that is not a whole number throws
			// NumberFormatException out of the parse.
			points.add(new Point(promoName, Integer.parseInt(value)));
		} else if (inLoyalty) {
			if (localName.equalsIgnoreCase("loyaltycardid")) {
				cardId = value;
			} else if (localName.equalsIgnoreCase("fullname")) {
				fullName = value;
			} else if (localName.equalsIgnoreCase("phone")) {
				phone = value;
			} else if (localName.equalsIgnoreCase("dob")) {
				dob = value;
			} else if (localName.equalsIgnoreCase("email")) {
				email = value;
			} else if (localName.equalsIgnoreCase("expireddate")) {
				expiredDate = value;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	private Date toDate(String text) throws SAXException {
		try {
			// String.valueOf turns null into "null", which does not parse, so a missing date
			// becomes a SAXException. "05/03/2001" parses as 5 March 2001.
			return dateFormat.parse(String.valueOf(text));
		} catch (ParseException e) {
			throw new SAXException("bad date " + text);
		}
	}

	public Loyalty getLoyalty() {
		return loyalty;
	}

	public List<Point> getPoints() {
		return points;
	}
}
