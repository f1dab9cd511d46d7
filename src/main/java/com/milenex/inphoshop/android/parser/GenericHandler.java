/*
 * Reads a flat response by matching end-tag names: the trimmed text of errorCd, errorDesc,
 * updatedrate, numofrate and loyaltycardid is stored in fields exposed through getters, and any
 * other element is ignored.
 */
package com.milenex.inphoshop.android.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenericHandler extends DefaultHandler {
    protected StringBuffer sb = new StringBuffer();
    /**
     * Starts empty rather than null, so callers can compare the code without a null check when no
     * errorCd tag is present; the other fields stay null.
     */
    String errorCode = "";
    String errorDesc;
    String updatedrate;
    String numofrate;
    public String loyaltyCardId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Text is cleared at every end tag so a value is not mixed with text from earlier
        // elements; a repeated tag keeps its last value.
        String value = sb.toString().trim();
        sb.setLength(0);

        if (localName.equalsIgnoreCase("errorCd")) {
            errorCode = value;
        } else if (localName.equalsIgnoreCase("errorDesc")) {
            errorDesc = value;
        } else if (localName.equalsIgnoreCase("updatedrate")) {
            updatedrate = value;
        } else if (localName.equalsIgnoreCase("numofrate")) {
            numofrate = value;
        } else if (localName.equalsIgnoreCase("loyaltycardid")) {
            loyaltyCardId = value;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        sb.append(ch, start, length);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public String getUpdatedrate() {
        return updatedrate;
    }

    public String getNumofrate() {
        return numofrate;
    }
    public String getLoyaltyCardId() {
        return loyaltyCardId;
    }
}
