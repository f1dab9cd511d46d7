/*
 * Collects banner entries from a SAX parse: each item element starts a new BannerImage, a delay
 * element's trimmed text is stored on it, and the closing item tag appends it to the list returned
 * by getBannerImageList.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.field.model.BannerImage;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BannerImageHandler extends DefaultHandler {

	/**
	 * Text collected since the last end tag; characters may arrive in several chunks, so it is
	 * only read and cleared in endElement.
	 */
	protected StringBuffer sb = new StringBuffer();
	ArrayList<BannerImage> bannerImageList = new ArrayList<BannerImage>();
	BannerImage bannerImage = null;
	Boolean isBanner = true;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		if (localName.equalsIgnoreCase("item")) {
			isBanner = true;
			bannerImage = new BannerImage();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String value = sb.toString().trim();
		sb.setLength(0);

		if (isBanner) {
			if (localName.equalsIgnoreCase("item")) {
				bannerImageList.add(bannerImage);
			} else if (localName.equalsIgnoreCase("delay")) {
				bannerImage.setDelay(value);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	public ArrayList<BannerImage> getBannerImageList() {
		return bannerImageList;
	}
}
