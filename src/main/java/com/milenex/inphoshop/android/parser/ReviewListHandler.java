/*
 * Collects every review element of a SAX stream into a list of Review objects, matching element
 * names without regard to case.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.field.model.Review;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parser that builds a list of Review objects from a review list response.
 * */
public class ReviewListHandler extends DefaultHandler {

	protected StringBuffer sb = new StringBuffer();

	/**
	 * Created up front, so getReviewList returns an empty list rather than null when the stream
	 * has no review.
	 */
	ArrayList<Review> reviewList = new ArrayList<Review>();
	Review review = null;
	/**
	 * Starts true and is never cleared, so every end tag is checked against the review field
	 * names.
	 */
	boolean isReview = true;
	
	
	public ReviewListHandler() {}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		if (localName.equalsIgnoreCase("review")) {
			isReview = true;
			review = new Review();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Reading and then clearing the buffer makes each value hold only the text since the
		// previous end tag.
		String value = sb.toString().trim();
		sb.setLength(0);
		if (isReview) {
			// The child fields were already set on this object, since their end tags come before
			// the closing review tag.
			if (localName.equalsIgnoreCase("review")) {
				reviewList.add(review);
			} else if (localName.equalsIgnoreCase("loginname")) {
				review.setLoginname(value);
			} else if (localName.equalsIgnoreCase("rateReview")) {
				review.setRate(value);
			} else if (localName.equalsIgnoreCase("subject")) {
				review.setSubject(value);
			} else if (localName.equalsIgnoreCase("description")) {
				review.setDescription(value);
			} else if (localName.equalsIgnoreCase("reviewAt")) {
				review.setReviewAt(value);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	public ArrayList<Review> getReviewList() {
		return reviewList;
	}
}
