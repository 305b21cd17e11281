/*
 * Cuts an incoming XMPP stream into its top-level elements by counting open and close tags,
 * skipping declarations and any text outside an element, and hands the stream header and each
 * element's raw text to a handler. Single elements are then parsed with the JDK's DOM parser,
 * which is not namespace-aware by default, so xmlns stays a plain attribute, and are written back
 * or escaped for replies. A quoted attribute value is read whole, so a '>' inside it does not end
 * the tag.
 */
package com.renrivik.stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML helpers for the stand-in: a reader that cuts an XMPP stream into its top-level elements,
 * a parser for one element (namespaces kept as plain xmlns attributes) and escaping.
 */
final class Xml {

    private Xml() {
    }

    /** Receives what StanzaReader finds in the stream. */
    interface StreamHandler {
        void streamOpened(String openTag) throws IOException;

        void stanza(String xml) throws IOException;
    }

    /** Reads the stream until it ends, handing on the stream header and each top-level element. */
    static void readStream(Reader in, StreamHandler handler) throws IOException {
        StringBuilder stanza = new StringBuilder();
        int depth = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (c != '<') {
                if (depth > 0) {
                    stanza.append((char) c);
                }
                continue;
            }
            String tag = readTag(in);
            if (tag == null) {
                return;
            }
            if (tag.startsWith("<?") || tag.startsWith("<!")) {
                continue;
            }
            if (depth == 0 && tag.startsWith("<stream:stream")) {
                handler.streamOpened(tag);
            } else if (depth == 0 && tag.startsWith("</stream:stream")) {
                return;
            } else if (tag.startsWith("</")) {
                stanza.append(tag);
                depth--;
                if (depth == 0) {
                    handler.stanza(stanza.toString());
                    stanza.setLength(0);
                }
            } else if (tag.endsWith("/>")) {
                stanza.append(tag);
                if (depth == 0) {
                    handler.stanza(stanza.toString());
                    stanza.setLength(0);
                }
            } else {
                stanza.append(tag);
                depth++;
            }
        }
    }

    private static String readTag(Reader in) throws IOException {
        StringBuilder tag = new StringBuilder("<");
        char quote = 0;
        int c;
        while ((c = in.read()) != -1) {
            tag.append((char) c);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = (char) c;
            } else if (c == '>') {
                return tag.toString();
            }
        }
        return null;
    }

    static Element parse(String xml) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Unreadable stanza: " + xml, e);
        }
    }

    /** The attribute's value, or null when it is missing. */
    static String attr(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    static Element child(Element element, String name) {
        for (Element child : children(element)) {
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    static String text(Element element, String childName) {
        Element child = child(element, childName);
        return child == null ? null : child.getTextContent();
    }

    /** The element written back as XML. */
    static String write(Element element) {
        StringBuilder out = new StringBuilder("<").append(element.getTagName());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            out.append(' ').append(attribute.getNodeName()).append("=\"").append(esc(attribute.getNodeValue())).append('"');
        }
        out.append('>');
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                out.append(write((Element) node));
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                out.append(esc(node.getNodeValue()));
            }
        }
        return out.append("</").append(element.getTagName()).append('>').toString();
    }

    static String esc(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
