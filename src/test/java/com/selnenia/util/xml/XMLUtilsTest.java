/*
 * Checks XMLUtils serialization, lookup and copying on small documents parsed with the platform
 * DOM parser. The expected strings show the output format: each tag on its own line, children
 * indented four spaces per level, text starting unindented on a new line, and attribute values
 * encoded again.
 */
package com.selnenia.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLUtilsTest {

    /**
     * The two item elements differ in id and kind, so attribute matching can pick out the second
     * one.
     */
    private static final String XML = "<root><item id=\"1\" kind=\"a\">one</item>"
            + "<item id=\"2\" kind=\"b\">two</item><group><entry name=\"x\"/></group></root>";

    /**
     * Parses the string with the platform DOM parser and returns the document's root element.
     */
    private static Element parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return doc.getDocumentElement();
    }

    @Test
    public void xmlToStringEncodesAttributeValues() throws Exception {
        // The parser decodes the attribute to x & <y, so the expected output shows it encoded
        // again.
        Element elem = parse("<a v=\"x &amp; &lt;y\"><b>t</b></a>");
        String expected = "<a v=\"x &amp; &lt;y\">\n    <b>\nt    </b>\n</a>\n";
        assertEquals(expected, XMLUtils.xmlToString(elem));
        XMLStringBuffer buffer = new XMLStringBuffer(elem, true);
        // toString is called twice, and the second call must still give the same text.
        buffer.toString();
        assertEquals(expected, buffer.toString());
    }

    @Test
    public void findElementNodeMatchesNameAndAttributes() throws Exception {
        HashMap attrs = new HashMap();
        attrs.put("id", "2");
        attrs.put("kind", "b");
        // Every given attribute must match: id 2 with kind b finds the second item, while id 2
        // with kind a matches nothing and gives an empty string.
        assertEquals("<item id=\"2\" kind=\"b\">\ntwo</item>\n", XMLUtils.findElementNode(XML, "item", attrs));
        attrs.put("kind", "a");
        assertEquals("", XMLUtils.findElementNode(XML, "item", attrs));
    }

    @Test
    public void getElementNodeValueGivesText() throws Exception {
        // With no attributes the first item matches, and its text one is returned.
        assertEquals("one", XMLUtils.getElementNodeValue(XML, "item", null));
    }

    @Test
    public void findChildElementWithAttributeFindsChild() throws Exception {
        Element root = parse(XML);
        // Searches the root's children for kind b, which finds the second item.
        assertEquals("two", XMLUtils.findChildElementWithAttribute(root, "kind", "b").getTextContent());
    }

    @Test
    public void copyElementNodeCopiesAttributesElementsAndText() throws Exception {
        Element to = parse("<copy/>");
        // Copies the source's attribute and child nodes into the empty copy element; the expected
        // text keeps the CDATA section as CDATA and writes the empty sub as an open and a close
        // tag.
        XMLUtils.copyElementNode(parse("<src a=\"1\"><item k=\"v\">pen<![CDATA[x<y]]><sub/></item></src>"), to);
        assertEquals("<copy a=\"1\">\n    <item k=\"v\">\npen<![CDATA[x<y]]>\n        <sub>\n        </sub>\n    </item>\n</copy>\n",
                XMLUtils.xmlToString(to));
    }

}
