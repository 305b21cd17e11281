/*
 * Parses an XHTML-IM html element into the Smack XHTML extension, adding one body string for each
 * body child. parseExtension walks parser events until the closing html tag or the end of the
 * document. At each body start tag it hands the same parser to getChildrenAsString, which consumes
 * events through the matching body end tag and rebuilds the inner markup as a string. That helper
 * leaves the parser past the body end tag, so the outer loop never sees that tag and resumes with
 * the next sibling. Text and attribute values come out of the parser already decoded, so they are
 * escaped again with escape.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class XHTMLExtension extends org.jivesoftware.smackx.packet.XHTMLExtension {
    /**
     * Name and namespace of the html element whose events Provider reads.
     */
    public static String ELEMENT_NAME = "html";
    public static String NAMESPACE = "http://jabber.org/protocol/xhtml-im";

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            XHTMLExtension extension = new XHTMLExtension();
            boolean done = false;
            // Reads events until the closing html tag or the end of the document.
            while (!done) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        if(parser.getName().equals("body")) {
                            extension.addBody(getChildrenAsString(parser));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("html")) {
                            done = true;
                        }
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        done = true;
                }
            }

            return extension;
        }

        /**
         * Returns the markup between the current body start tag and its matching end tag, without
         * the body tags themselves. Example: <body><p class='x'>a &amp; b<br/></p></body> yields
         * <p class='x'>a &amp; b<br/></p>. The p tag raises tagCount to 2 and br raises it to 3.
         * The br end tag is skipped because br was self-closed, and the body end tag drops the
         * count to 0 and is not written.
         */
        private String getChildrenAsString(XmlPullParser parser) throws Exception {
            StringBuilder builder = new StringBuilder();
            if (parser.getEventType() != XmlPullParser.START_TAG) throw new AssertionError("expected start tag");

            // Counts open elements, starting at one for the body tag already read; the loop stops
            // when the count returns to zero.
            int tagCount = 1;
            boolean isCurrentTagEmptyElement = false;

            while (tagCount != 0) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:                            
                        tagCount++;
                        
                        // Add all attributes of the current tag
                        StringBuilder attributes = new StringBuilder();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // Attribute values are wrapped in single quotes, which is why escape
                            // also turns apostrophes into entities.
                            if (i > 0) attributes.append(" ");
                            attributes.append(parser.getAttributeName(i))
                                .append("='")
                                .append(escape(parser.getAttributeValue(i)))
                                .append("'");
                        }
                        
                        String attributeStr = "";
                        if (attributes.length() > 0)
                            attributeStr = String.format(" %s", attributes.toString());
                        
                        // Remembered so that the END_TAG the parser reports for a self-closed tag
                        // is not written a second time.
                        isCurrentTagEmptyElement = parser.isEmptyElementTag();
                        builder
                            .append("<")
                            .append(parser.getName())
                            .append(attributeStr)
                            .append(isCurrentTagEmptyElement ? "/>" : ">");
                                                
                        break;

                    case XmlPullParser.END_TAG:
                        tagCount--;

                        // A count of zero means this is the body end tag, which stays out of the
                        // result.
                        if (tagCount > 0) {
                            if (!isCurrentTagEmptyElement) {
                                builder
                                    .append("</")
                                    .append(parser.getName())
                                    .append(">");
                            }
                            // Reset so that the next end tag, which belongs to an enclosing
                            // element, is written.
                            isCurrentTagEmptyElement = false;
                        }
                        break;

                    default:
                        // Text and any other event are escaped again before they are copied.
                        builder.append(escape(parser.getText()));
                }
            }

            return builder.toString();
        }

        private static String escape(String text) {
            // A null input is returned as null.
            if (text == null) return null;
            // The ampersand is replaced first so that the ampersands in entities added by the
            // later replacements are not escaped again.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
        }
    }
}
