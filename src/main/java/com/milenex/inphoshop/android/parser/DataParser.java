package com.milenex.inphoshop.android.parser;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the answer file that XMLPost.post returned with one of the handlers. The parser is
 * namespace-aware, since every handler matches on localName. The file is only read, so the
 * same answer can be parsed again by another handler; an empty path throws.
 */
public class DataParser {

	public static void parse(DefaultHandler handler, String xmlPath) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = new FileInputStream(xmlPath);
		try {
			factory.newSAXParser().parse(new InputSource(in), handler);
		} finally {
			in.close();
		}
	}
}
