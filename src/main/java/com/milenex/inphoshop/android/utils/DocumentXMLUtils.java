package com.milenex.inphoshop.android.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses a stored XML text, such as a DealAccess location, into a DOM document.
 */
public class DocumentXMLUtils {

	private static final DocumentXMLUtils instance = new DocumentXMLUtils();

	public static DocumentXMLUtils getInstance() {
		return instance;
	}

	public Document getDomElement(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}
}
