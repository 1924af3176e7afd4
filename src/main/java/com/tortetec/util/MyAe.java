/*
 * Walks the XML with a pull parser, building a FileItem at each File start tag, filling its fields
 * from the text of the NAME, FPATH, SIZE, TIME, TIMECODE and ATTR children, and adding it to the
 * list at the File end tag.
 */
package com.tortetec.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the camera's 3015 file list: {@code <LIST><ALLFile><File><NAME/><FPATH/>...</File>}.
 */
public class MyAe {
    /** The files, or null when the text is not such a list. */
    public static List<FileItem> parseXmlWithPull(String xml) {
        if (xml == null) return null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            List<FileItem> files = new ArrayList<>();
            FileItem item = null;
            // Name of the element whose text is being read; it is reset at every end tag so
            // whitespace after a closing child is not stored in a field.
            String tag = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("File".equals(tag)) item = new FileItem();
                } else if (e == XmlPullParser.TEXT && item != null && tag != null) {
                    String text = parser.getText().trim();
                    // Text directly inside File, such as indentation before NAME, matches no case
                    // and is dropped; a tag repeated within one File keeps its last text.
                    switch (tag) {
                        case "NAME": item.NAME = text; break;
                        case "FPATH": item.FPATH = text; break;
                        case "SIZE": item.SIZE = text; break;
                        case "TIME": item.TIME = text; break;
                        case "TIMECODE": item.TIMECODE = text; break;
                        case "ATTR": item.ATTR = text; break;
                    }
                } else if (e == XmlPullParser.END_TAG) {
                    if ("File".equals(parser.getName()) && item != null) {
                        files.add(item);
                        item = null;
                    }
                    tag = null;
                }
            }
            // Empty, not null, when the text parses but holds no File element.
            return files;
        } catch (Exception e) {
            return null;
        }
    }
}
