package com.selnenia.diagnostic.helper;

/**
 * XmlEntityRefUtil encodes text for use in XML.
 * 
 */
public final class XmlEntityRefUtil {

    /**
     * Replaces the characters that XML reserves with their entity references.
     * 
     * @param text
     *            the text to encode
     * @return the text with &amp;, &lt;, &gt;, &quot; and &apos; encoded
     */
    public static String replaceBadXmlChars(String text) {
        // The ampersand must go first. Otherwise the & of each later reference would be encoded
        // again, and "<" would end as "&amp;lt;". A null text throws NullPointerException.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    private XmlEntityRefUtil() {

    }

}
