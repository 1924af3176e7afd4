/*
 * Downloads an XML listing with an HTTP GET to the host given by Util.getDeciceIP() and turns it
 * into VideoInfoBean objects. parse() gets the stream from getXML, runs a namespace-aware SAX
 * parser with the inner handler, closes the stream and returns the handler's list. The handler
 * keeps one current bean and a text buffer: an Item start tag creates the bean, leaf end tags copy
 * the buffered text into it, and the Item end tag adds it to the list.
 */
package com.tortetec.util;

import android.util.Log;

import com.tortetec.Bean.VideoInfoBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseXMLSAX {

    private static ParseXMLSAX parseXMLSAX;

    /**
     * Created on the first call, then reused.
     */
    public static ParseXMLSAX getInstance() {
        if (parseXMLSAX == null) {
            parseXMLSAX = new ParseXMLSAX();
        }
        return parseXMLSAX;
    }

    /**
     * Returns the response body stream only for HTTP 200; any other code, or any exception while
     * connecting (which is logged), yields null. Both the connect and read timeouts are 3000 ms.
     */
    public static InputStream getXML(String urlPath) {
        InputStream inStream = null;
        try {

            // 使用GET方法获取数据
            URL url = new URL(urlPath);
            if (url != null) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // 设置超时时间
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("GET");
                // 获取返回码
                int responseCode = conn.getResponseCode();
                // 如果连接成功，则返回数据
                if (responseCode == 200) {
                    inStream = conn.getInputStream();
                }
            }

        } catch (Exception e) {
            Log.e("数据----", e.toString());
        }

        return inStream;
    }

    public List<VideoInfoBean> parse() throws Exception {
        InputStream inputStream = getXML("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030");
        // 得到一个解析xml的工厂实例
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // The handler matches localName, which only a namespace-aware parser fills in.
        saxParserFactory.setNamespaceAware(true);
        // 获得解析器对象
        SAXParser parser = saxParserFactory.newSAXParser();
        // 创建解析类
        SaxXmlHandler handler = new SaxXmlHandler();
        // 解析内容
        try {
            parser.parse(inputStream, handler);
        } finally {
            // The null check covers getXML's failure result, and the stream is closed even when
            // parsing throws.
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return handler.getVideoInfoBeans();
    }

    private class SaxXmlHandler extends DefaultHandler {
        /**
         * VideoInfoBeans collects finished items, VideoInfoBean is the item being filled, and
         * builder holds the text of the element that is currently open.
         */
        private List<VideoInfoBean> VideoInfoBeans;
        private VideoInfoBean VideoInfoBean;
        private StringBuilder builder;

        public List<VideoInfoBean> getVideoInfoBeans() {
            return VideoInfoBeans;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            VideoInfoBeans = new ArrayList<>();
            //         初始化stringbuilder
            builder = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equals("Item")) {
                VideoInfoBean = new VideoInfoBean();
            }

            // Clearing the buffer on every start tag leaves only the text after the latest opening
            // tag, so for <Name>clip</Name> builder holds clip when the end tag arrives.
            builder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // SAX may deliver one text node in several chunks, so text is appended rather than
            // assigned.
            builder.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // Each leaf value is stored as a raw string, the bean joins the list only at its Item
            // end tag, and other element names are ignored.
            if (localName.equals("Name")) {
                VideoInfoBean.setName(builder.toString());
            } else if (localName.equals("Index")) {
                VideoInfoBean.setIndex(builder.toString());
            } else if (localName.equals("Size")) {
                VideoInfoBean.setSize(builder.toString());
            } else if (localName.equals("FrameRate")) {
                VideoInfoBean.setFrameRate(builder.toString());
            } else if (localName.equals("Type")) {
                VideoInfoBean.setType(builder.toString());
            } else if (localName.equals("Item")) {
                VideoInfoBeans.add(VideoInfoBean);
            }
        }


    }
}
