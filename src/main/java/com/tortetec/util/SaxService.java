/*
 * Parses the stream with SAX and collects, in document order, the trimmed text of every element
 * whose local name matches; parser errors are thrown to the caller.
 */
package com.tortetec.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads every element of one name from an XML reply, e.g. the String values of a 4005 file info.
 */
public class SaxService {
    /** One map per element, holding its text under the element's name. */
    public static List<HashMap<String, String>> readXML(InputStream xml, String element) throws Exception {
        List<HashMap<String, String>> found = new ArrayList<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which the handler compares against.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(xml, new DefaultHandler() {
            private StringBuilder text;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Any start tag resets the buffer, so a matching element that contains a child
                // element is not collected at all.
                text = element.equals(localName) ? new StringBuilder() : null;
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // Text may arrive in several chunks, so it is appended until the end tag.
                if (text != null) text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (text != null && element.equals(localName)) {
                    HashMap<String, String> map = new HashMap<>();
                    // e.g. <String> a.MOV </String> becomes a map holding "a.MOV" under "String".
                    map.put(element, text.toString().trim());
                    found.add(map);
                }
                text = null;
            }
        });
        return found;
    }
}
