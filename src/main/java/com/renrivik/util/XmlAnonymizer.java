/*
 * Produces a masked copy of an XML string. Element names, namespace declarations and attribute
 * names are kept, while every text node and attribute value is replaced by asterisks of the same
 * length. A pull parser walks the input once, and each start-tag, text and end-tag event is
 * rewritten into one StringBuilder; whitespace-only text is dropped. On any parse error, the
 * output built so far is kept and a failure message with the exception text is appended.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import java.io.StringReader;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlAnonymizer {

    private static final String TAG = XmlAnonymizer.class.getSimpleName();

    public  static String anonymizeXml(String xmlToAnonymize) {
        final StringBuilder anonymizedContent = new StringBuilder();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xmlPullParser.setInput(new StringReader(xmlToAnonymize));
            // The first next() skips START_DOCUMENT. next() never reports comments or processing
            // instructions, so those are left out, and an empty element like <a/> comes back as
            // <a></a>.
            int eventType = xmlPullParser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == eventType) {
                    anonymizedContent.append(getOpenTag(xmlPullParser));

                } else if (XmlPullParser.TEXT == eventType) {
                    final String text = xmlPullParser.getText();
                    if (!StringUtils.isWhitespace(text)) {
                        // Only the length survives: <m k="abc">hi</m> becomes <m k="***">**</m>.
                        // Lengths are counted on decoded text, so &amp; counts as one character.
                        anonymizedContent.append(createFilledString(text));
                    }
                } else if (XmlPullParser.END_TAG == eventType) {
                   anonymizedContent.append(getEndTag(xmlPullParser));
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception ex) {
            Sawyer.e(TAG, ex, " Failed to anonymize xml");
            anonymizedContent.append("Failed to anonymize xml with ");
            anonymizedContent.append(ex.getMessage());
        }
        return anonymizedContent.toString();
    }

    private static String getEndTag(XmlPullParser xmlPullParser) {
        return String.format("</%s>", getQualifiedName(xmlPullParser));
    }

    private static String getQualifiedName(XmlPullParser xmlPullParser) {
        String prefix = xmlPullParser.getPrefix();
        // A blank prefix yields the bare local name; otherwise the result is prefix:name, for
        // example stream:features.
        return StringUtils.isNotBlank(prefix) ? prefix + ":" + xmlPullParser.getName() : xmlPullParser.getName();
    }

    private static String getOpenTag(XmlPullParser xmlPullParser) throws XmlPullParserException {
        String elementName = getQualifiedName(xmlPullParser);
        int attributesCount = xmlPullParser.getAttributeCount();
        final StringBuilder openTag = new StringBuilder();
        openTag.append("<");
        openTag.append(elementName);
        // Namespace processing hides xmlns attributes from the attribute list, so the declarations
        // are rebuilt here before the ordinary attributes.
        handleNameSpaces(xmlPullParser, openTag);

        if (attributesCount > 0) {
            for (int i = 0; i < attributesCount; i++) {
                if (StringUtils.isNotBlank(xmlPullParser.getAttributePrefix(i))) {
                    openTag.append(" ");
                    openTag.append(xmlPullParser.getAttributePrefix(i));
                    openTag.append(":");
                    openTag.append(xmlPullParser.getAttributeName(i));

                } else {
                    openTag.append(" ");
                    openTag.append(xmlPullParser.getAttributeName(i));
                }
                openTag.append("=\"");
                openTag.append(createFilledString(xmlPullParser.getAttributeValue(i)));
                openTag.append("\"");
            }
        }
        openTag.append(">");
        return openTag.toString();
    }

    private static void handleNameSpaces(XmlPullParser xmlPullParser, StringBuilder openTag) throws XmlPullParserException {
        // Namespace counts are cumulative by depth. The indexes from the parent's count up to this
        // depth's count are exactly the declarations made on this element; for the root, at depth
        // 1, that range runs from 0 up to its own count.
        int parentNamespaceCount = xmlPullParser.getNamespaceCount(xmlPullParser.getDepth() - 1);
        int currentNamespaceCount = xmlPullParser.getNamespaceCount(xmlPullParser.getDepth());

        for (int j = parentNamespaceCount; j < currentNamespaceCount; j++) {

            if (StringUtils.isNotBlank(xmlPullParser.getNamespacePrefix(j))) {
                openTag.append(" xmlns:");
                openTag.append(xmlPullParser.getNamespacePrefix(j));
                openTag.append("=\"");
            } else {
                openTag.append(" xmlns=\"");
            }
            // Namespace URIs are copied without masking.
            openTag.append(xmlPullParser.getNamespaceUri(j));
            openTag.append("\"");
        }
    }

    private static String createFilledString(String getText) {
        // Builds a run of asterisks of the same length; for example, 5 characters give *****.
        char[] chars = new char[getText.length()];
        Arrays.fill(chars, '*');
        return new String(chars);
    }
}
