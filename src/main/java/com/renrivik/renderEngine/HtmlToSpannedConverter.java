package com.renrivik.renderEngine;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.style.ForegroundColorSpan;

import com.renrivik.renderEngine.spans.HCQuoteSpan;
import com.renrivik.renderEngine.spans.MonospaceSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Turns message HTML into styled text. The basic text tags are handled here (b, strong, i, em, u,
 * s, strike, del, big, small, sup, sub, tt, font, a, br, p, div, blockquote, h1-h6, img); every
 * other tag, with its attributes when it opens, goes to the TagHandler, which is how spans, code
 * and lists are rendered. Images come from the ImageGetter, which sees the tag's attributes so it
 * can size them.
 *
 * White space runs collapse to one space, as in a browser, and leading white space is dropped.
 */
public class HtmlToSpannedConverter implements ContentHandler {

    public interface ImageGetter {
        /**
         * @return the drawable for the img tag's src, with its bounds set, or null to leave the
         * image out
         */
        Drawable getDrawable(String source, Attributes attributes);
    }

    public interface TagHandler {
        /**
         * @param attributes the tag's attributes when it opens; null when it closes
         */
        void handleTag(boolean opening, String tag, Attributes attributes, Editable output, XMLReader xmlReader);
    }

    private static final float[] HEADER_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    /**
     * Building the schema is slow, and it is never changed after, so all parsers share one.
     */
    private static class SchemaHolder {
        static final HTMLSchema SCHEMA = new HTMLSchema();
    }

    private final String source;
    private final XMLReader reader;
    private final SpannableStringBuilder builder;
    private final ImageGetter imageGetter;
    private final TagHandler tagHandler;

    private HtmlToSpannedConverter(String source, ImageGetter imageGetter, TagHandler tagHandler, Parser parser) {
        this.source = source;
        this.builder = new SpannableStringBuilder();
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.reader = parser;
    }

    /**
     * @return a SpannableStringBuilder holding the text and its spans
     */
    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
        Parser parser = new Parser();
        try {
            parser.setProperty(Parser.schemaProperty, SchemaHolder.SCHEMA);
        } catch (SAXException e) {
            // TagSoup always knows its own schema property.
            throw new RuntimeException(e);
        }
        return new HtmlToSpannedConverter(source, imageGetter, tagHandler, parser).convert();
    }

    private Spanned convert() {
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (IOException e) {
            // A StringReader cannot fail.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            // TagSoup reads any markup, however broken.
            throw new RuntimeException(e);
        }
        return builder;
    }

    private void handleStartTag(String tag, Attributes attributes) {
        if (tag.equals("br")) {
            // The line break is added when the tag closes.
        } else if (tag.equals("p")) {
            startBlock(builder, true);
        } else if (tag.equals("div")) {
            startBlock(builder, false);
        } else if (tag.equals("strong") || tag.equals("b")) {
            start(builder, new Bold());
        } else if (tag.equals("em") || tag.equals("i") || tag.equals("cite") || tag.equals("dfn")) {
            start(builder, new Italic());
        } else if (tag.equals("u")) {
            start(builder, new Underline());
        } else if (tag.equals("s") || tag.equals("strike") || tag.equals("del")) {
            start(builder, new Strike());
        } else if (tag.equals("big")) {
            start(builder, new Big());
        } else if (tag.equals("small")) {
            start(builder, new Small());
        } else if (tag.equals("sup")) {
            start(builder, new Super());
        } else if (tag.equals("sub")) {
            start(builder, new Sub());
        } else if (tag.equals("tt")) {
            start(builder, new Monospace());
        } else if (tag.equals("font")) {
            start(builder, new Font(attributes.getValue("", "color"), attributes.getValue("", "face")));
        } else if (tag.equals("a")) {
            start(builder, new Href(attributes.getValue("", "href")));
        } else if (tag.equals("blockquote")) {
            startBlock(builder, true);
            start(builder, new Blockquote());
        } else if (isHeader(tag)) {
            startBlock(builder, true);
            start(builder, new Header(tag.charAt(1) - '1'));
        } else if (tag.equals("img")) {
            startImg(builder, attributes);
        } else if (tagHandler != null) {
            tagHandler.handleTag(true, tag, attributes, builder, reader);
        }
    }

    private void handleEndTag(String tag) {
        if (tag.equals("br")) {
            builder.append('\n');
        } else if (tag.equals("p")) {
            startBlock(builder, true);
        } else if (tag.equals("div")) {
            startBlock(builder, false);
        } else if (tag.equals("strong") || tag.equals("b")) {
            end(builder, Bold.class, new StyleSpan(Typeface.BOLD));
        } else if (tag.equals("em") || tag.equals("i") || tag.equals("cite") || tag.equals("dfn")) {
            end(builder, Italic.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equals("u")) {
            end(builder, Underline.class, new UnderlineSpan());
        } else if (tag.equals("s") || tag.equals("strike") || tag.equals("del")) {
            end(builder, Strike.class, new StrikethroughSpan());
        } else if (tag.equals("big")) {
            end(builder, Big.class, new RelativeSizeSpan(1.25f));
        } else if (tag.equals("small")) {
            end(builder, Small.class, new RelativeSizeSpan(0.8f));
        } else if (tag.equals("sup")) {
            end(builder, Super.class, new SuperscriptSpan());
        } else if (tag.equals("sub")) {
            end(builder, Sub.class, new SubscriptSpan());
        } else if (tag.equals("tt")) {
            end(builder, Monospace.class, new MonospaceSpan());
        } else if (tag.equals("font")) {
            endFont(builder);
        } else if (tag.equals("a")) {
            endA(builder);
        } else if (tag.equals("blockquote")) {
            startBlock(builder, true);
            end(builder, Blockquote.class, new HCQuoteSpan());
        } else if (isHeader(tag)) {
            startBlock(builder, true);
            endHeader(builder);
        } else if (tag.equals("img")) {
            // Handled when the tag opens.
        } else if (tagHandler != null) {
            tagHandler.handleTag(false, tag, null, builder, reader);
        }
    }

    private static boolean isHeader(String tag) {
        return tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6';
    }

    /**
     * Starts a new line, or with blankLine a new paragraph after an empty line. Nothing is added
     * at the very start of the text or where the line or paragraph is already open.
     */
    private static void startBlock(SpannableStringBuilder text, boolean blankLine) {
        int len = text.length();
        if (len == 0) {
            return;
        }
        if (text.charAt(len - 1) != '\n') {
            text.append('\n');
            len++;
        }
        if (blankLine && (len < 2 || text.charAt(len - 2) != '\n')) {
            text.append('\n');
        }
    }

    /**
     * Leaves an empty marker where the tag opened; the closing tag replaces it by the real span.
     */
    private static void start(SpannableStringBuilder text, Object mark) {
        int len = text.length();
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static <T> T getLast(Spanned text, Class<T> kind) {
        T[] objs = text.getSpans(0, text.length(), kind);
        return objs.length == 0 ? null : objs[objs.length - 1];
    }

    /**
     * Swaps the last marker of the kind for the spans, over the text written since it was left.
     * Empty ranges get no span.
     */
    private static void end(SpannableStringBuilder text, Class<?> kind, Object... replaces) {
        Object mark = getLast(text, kind);
        if (mark == null) {
            return;
        }
        int where = text.getSpanStart(mark);
        text.removeSpan(mark);
        int len = text.length();
        if (where != len) {
            for (Object replace : replaces) {
                text.setSpan(replace, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void endHeader(SpannableStringBuilder text) {
        Header header = getLast(text, Header.class);
        if (header == null) {
            return;
        }
        int where = text.getSpanStart(header);
        text.removeSpan(header);
        int len = text.length();
        // The paragraph's line breaks stay out of the heading's style.
        while (len > where && text.charAt(len - 1) == '\n') {
            len--;
        }
        if (where != len) {
            text.setSpan(new RelativeSizeSpan(HEADER_SIZES[header.level]), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void endFont(SpannableStringBuilder text) {
        Font font = getLast(text, Font.class);
        if (font == null) {
            return;
        }
        int where = text.getSpanStart(font);
        text.removeSpan(font);
        int len = text.length();
        if (where == len) {
            return;
        }
        if (font.color != null) {
            try {
                text.setSpan(new ForegroundColorSpan(Color.parseColor(font.color.trim())), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                // Not a colour Android knows: the text keeps its own.
            }
        }
        if (font.face != null) {
            text.setSpan(new TypefaceSpan(font.face), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void endA(SpannableStringBuilder text) {
        Href href = getLast(text, Href.class);
        if (href == null) {
            return;
        }
        int where = text.getSpanStart(href);
        text.removeSpan(href);
        int len = text.length();
        if (where != len && href.href != null) {
            text.setSpan(new URLSpan(href.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Puts the image on an object replacement character. An image the getter cannot give is left
     * out.
     */
    private void startImg(SpannableStringBuilder text, Attributes attributes) {
        if (imageGetter == null) {
            return;
        }
        String src = attributes.getValue("", "src");
        Drawable drawable = imageGetter.getDrawable(src, attributes);
        if (drawable == null) {
            return;
        }
        int len = text.length();
        text.append('\uFFFC');
        text.setSpan(new ImageSpan(drawable, src), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        handleStartTag(localName.toLowerCase(Locale.US), attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        handleEndTag(localName.toLowerCase(Locale.US));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder sb = new StringBuilder();

        for (int i = start; i < start + length; i++) {
            char c = ch[i];

            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                // The character before: the last one kept from this run, else the text's last.
                char pred;
                if (sb.length() > 0) {
                    pred = sb.charAt(sb.length() - 1);
                } else if (builder.length() > 0) {
                    pred = builder.charAt(builder.length() - 1);
                } else {
                    pred = '\n';
                }

                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }

        builder.append(sb);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    private static class Bold { }
    private static class Italic { }
    private static class Underline { }
    private static class Strike { }
    private static class Big { }
    private static class Small { }
    private static class Super { }
    private static class Sub { }
    private static class Monospace { }
    private static class Blockquote { }

    private static class Font {
        final String color;
        final String face;

        Font(String color, String face) {
            this.color = color;
            this.face = face;
        }
    }

    private static class Href {
        final String href;

        Href(String href) {
            this.href = href;
        }
    }

    private static class Header {
        final int level;

        Header(int level) {
            this.level = level;
        }
    }
}
