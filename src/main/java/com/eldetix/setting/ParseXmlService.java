/*
 * Reads an XML stream into a flat map from each top-level child element's name to its trimmed
 * text.
 */
package com.eldetix.setting;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析更新说明 update.xml：根元素下每个子元素的名字和文字放进 map，
 * UpdateManager 读 version、name、url、descrip.
 * <pre>
 * &lt;update&gt;
 *     &lt;version&gt;2&lt;/version&gt;
 *     &lt;name&gt;eldetix.apk&lt;/name&gt;
 *     &lt;url&gt;http://.../eldetix.apk&lt;/url&gt;
 *     &lt;descrip&gt;更新说明&lt;/descrip&gt;
 * &lt;/update&gt;
 * </pre>
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Stream and parse errors are thrown to the caller.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
        Element root = document.getDocumentElement();
        NodeList childNodes = root.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            // Only direct element children count. Whitespace text and comments between them are
            // skipped, nested elements give their combined text, and a repeated name keeps its
            // last value.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                hashMap.put(node.getNodeName(), node.getTextContent().trim());
            }
        }
        return hashMap;
    }
}
