package com.projects.kluster.liveordercnc.activirty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the XML text that the web service answers (a NewDataSet of Table rows).
 */
public class XMLparser {

    public Document getDomElement(String xml) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The text of the first descendant named tag; null when the row has no such element (the server leaves out a
     * null column), "" when it is empty.
     */
    public String getValue(Element item, String tag) {
        NodeList found = item.getElementsByTagName(tag);
        return found.getLength() == 0 ? null : found.item(0).getTextContent();
    }
}
