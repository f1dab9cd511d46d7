/*
 * Fills one Mall object from a SAX parse by matching end-tag names, and separately records the
 * errorCd and errorDesc text so callers can check for a failure alongside the mall data.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.field.model.Mall;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MallInfoHandler extends DefaultHandler {

    private Mall mall;
    protected StringBuffer sb = new StringBuffer();
    private String errorCode;
    private String errorDescription;

    /**
     * The Mall is created up front, so getMallInfo returns a non-null object even when the
     * response holds no mall tags.
     */
    public MallInfoHandler() {
        super();
        mall = new Mall();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = sb.toString().trim();
        sb.setLength(0);
        // Error tags are checked in their own chain, apart from the mall fields; the two sets of
        // names do not overlap, so each tag matches at most one setter.
        if ("errorCd".equalsIgnoreCase(localName)) {
            this.errorCode = value;
        } else if ("errorDesc".equalsIgnoreCase(localName)) {
            this.errorDescription = value;
        }

        if ("mallid".equalsIgnoreCase(localName)) {
            mall.setMallID(value);
        } else if ("mallname".equalsIgnoreCase(localName)) {
            mall.setMallName(value);
        } else if ("address".equalsIgnoreCase(localName)) {
            mall.setMallAddress(value);
        } else if ("phone".equalsIgnoreCase(localName)) {
            mall.setPhone(value);
        } else if ("opentime".equalsIgnoreCase(localName)) {
            mall.setOpenTime(value);
        } else if ("website".equalsIgnoreCase(localName)) {
            mall.setWebSite(value);
        } else if ("latitude".equalsIgnoreCase(localName)) {
            // Coordinates are stored as the raw trimmed strings, with no numeric parsing.
            mall.setLatitude(value);
        } else if ("longitude".equalsIgnoreCase(localName)) {
            mall.setLongitude(value);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        sb.append(ch, start, length);
    }

    public Mall getMallInfo() {
        return mall;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
