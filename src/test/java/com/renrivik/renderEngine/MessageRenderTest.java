/*
 * Renders chat messages through a RenderEngine configured the way the chat list uses it, then
 * inspects the resulting spans. setUp supplies an image provider over a memory cache that never
 * holds anything, plus three matchers and three tag handlers. Each test calls renderMessage with a
 * null first argument. The helpers locate spans by the exact text they cover: spansOver collects
 * the spans of a kind over the first occurrence of a text, only requires exactly one, and
 * assertLink checks a link span's URL.
 */
package com.renrivik.renderEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.renrivik.data.Cache;
import com.renrivik.render.CacheImageProvider;
import com.renrivik.renderEngine.matchers.CodeMatcher;
import com.renrivik.renderEngine.matchers.HexColorMatcher;
import com.renrivik.renderEngine.matchers.QuoteMatcher;
import com.renrivik.renderEngine.spans.HCQuoteSpan;
import com.renrivik.renderEngine.spans.HexColorSpan;
import com.renrivik.renderEngine.spans.MonospaceSpan;
import com.renrivik.renderEngine.spans.RenriVikStyledSpan;
import com.renrivik.renderEngine.taghandlers.CodeTagHandler;
import com.renrivik.renderEngine.taghandlers.ListTagHandler;
import com.renrivik.renderEngine.taghandlers.RenriVikStyledSpanHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/**
 * Chat messages go through the render engine as the chat list renders them: the HTML converter
 * with the message tag handlers, then the matchers, then the linkifier.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRenderTest {

    /**
     * A new engine is built before each test, so matchers and handlers never pile up across tests.
     */
    private RenderEngine engine;

    @Before
    public void setUp() {
        // Nothing cached, so each image is the placeholder sized from its tag.
        ImageProvider images = new CacheImageProvider(RuntimeEnvironment.getApplication(), new Cache.Memory<String, Drawable>() {
            @Override public Observable<Drawable> get(String key) { return Observable.empty(); }
            @Override public Observable<Drawable> remove(String key) { return Observable.empty(); }
            @Override public Observable<Boolean> put(String key, Drawable value) { return Observable.just(true); }
        });
        // The same provider is passed for both of the constructor's image arguments.
        engine = new RenderEngine(images, images);
        engine.addMatcher(new CodeMatcher());
        engine.addMatcher(new QuoteMatcher());
        engine.addMatcher(new HexColorMatcher());
        engine.addTagHandlerExtension(new RenriVikStyledSpanHandler());
        engine.addTagHandlerExtension(new CodeTagHandler());
        engine.addTagHandlerExtension(new ListTagHandler(20));
    }

    @Test
    public void htmlMessageKeepsAnchorsAndLinksBareAddresses() {
        Spanned out = engine.renderMessage(null,
                "See <a href=\"https://docs.example.com/x\">the docs</a>, www.example.org/a/b. or mail bob@example.com");

        // The anchor tag is dropped and its text kept. The period after the bare address stays in
        // the text but, as the next checks show, outside the link.
        assertEquals("See the docs, www.example.org/a/b. or mail bob@example.com", out.toString());
        assertLink(out, "the docs", "https://docs.example.com/x");
        assertLink(out, "www.example.org/a/b", "http://www.example.org/a/b");
        assertLink(out, "bob@example.com", "mailto:bob@example.com");
        // Exactly three link spans means no second link was added over the anchor text or anywhere
        // else.
        assertEquals(3, out.getSpans(0, out.length(), URLSpan.class).length);
    }

    @Test
    public void htmlStylesCodeListsAndImagesBecomeSpans() {
        Spanned out = engine.renderMessage(null, "<b>bold</b> <span style=\"color: #ff0000; text-decoration: underline\">red</span>"
                + " <code>x = 1</code><ul><li>one</li><li>two</li></ul><img src=\"http://e.example.com/a.png\" width=\"20\" height=\"10\">");
        String text = out.toString();

        // Each list item gets its own line starting with a bullet and two spaces. startsWith is
        // used because the image placeholder character follows.
        assertTrue(text, text.startsWith("bold red x = 1\n\u2022  one\n\u2022  two\n"));
        assertEquals(Typeface.BOLD, only(out, "bold", StyleSpan.class).getStyle());
        TextPaint paint = new TextPaint();
        // updateDrawState applies the span to a paint, so the colour and underline taken from the
        // style attribute can be read from the paint.
        only(out, "red", RenriVikStyledSpan.class).updateDrawState(paint);
        assertEquals(Color.RED, paint.getColor());
        assertTrue(paint.isUnderlineText());
        // The result is not used; only() itself asserts that exactly one monospace span covers the
        // code.
        only(out, "x = 1", MonospaceSpan.class);

        ImageSpan image = out.getSpans(0, out.length(), ImageSpan.class)[0];
        assertEquals("http://e.example.com/a.png", image.getSource());
        // The image span sits on the object replacement character U+FFFC.
        assertEquals('\uFFFC', text.charAt(out.getSpanStart(image)));
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The size attributes are scaled by the display density and truncated to int. For example,
        // a width of 20 at density 1.5 gives 30.
        assertEquals((int) (20 * density), image.getDrawable().getBounds().width());
        assertEquals((int) (10 * density), image.getDrawable().getBounds().height());
    }

    @Test
    public void emptyColoursAndDecimalSizesStillRender() {
        // The font colour is an empty string and the CSS colour has no value; neither may stop the
        // rendering.
        Spanned out = engine.renderMessage(null, "<font color=\"\">plain</font> <span style=\"color:\">text</span>"
                + "<img src=\"http://e.example.com/a.png\" width=\"12.5\" height=\"10\">");

        assertTrue(out.toString(), out.toString().startsWith("plain text"));
        ImageSpan image = out.getSpans(0, out.length(), ImageSpan.class)[0];
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The decimal width 12.5 is cut to 12 before scaling. At density 2 the expected width is
        // 24, not 25.
        assertEquals((int) (12 * density), image.getDrawable().getBounds().width());
    }

    @Test
    public void commandsAndColourCodes() {
        // The /quote prefix is removed, and the rest of the message, across both lines, is one
        // quote span that still gets its address linked.
        Spanned quote = engine.renderMessage(null, "/quote he said\nsee www.example.com");
        assertEquals("he said\nsee www.example.com", quote.toString());
        only(quote, quote.toString(), HCQuoteSpan.class);
        assertLink(quote, "www.example.com", "http://www.example.com");

        // After /code everything is monospace, and the address inside the code is not linked.
        Spanned code = engine.renderMessage(null, "/code if (a < b) open(\"www.example.com\");");
        assertEquals("if (a < b) open(\"www.example.com\");", code.toString());
        only(code, code.toString(), MonospaceSpan.class);
        assertEquals(0, code.getSpans(0, code.length(), URLSpan.class).length);

        // The matcher is called once per group, so the code may carry more than one swatch span.
        Spanned colour = engine.renderMessage(null, "try #1a2B3c, not #12345678");
        assertFalse(spansOver(colour, "#1a2B3c", HexColorSpan.class).isEmpty());
        // The count of all swatch spans equals the count over "#1a2B3c" alone, so the eight-digit
        // "#12345678" gets no swatch.
        assertEquals(spansOver(colour, "#1a2B3c", HexColorSpan.class).size(),
                colour.getSpans(0, colour.length(), HexColorSpan.class).length);
    }

    private static void assertLink(Spanned text, String linked, String url) {
        // only() makes sure exactly one link span covers that text before its URL is compared.
        assertEquals(url, only(text, linked, URLSpan.class).getURL());
    }

    /**
     * The one span of the kind that covers exactly the given text.
     */
    private static <T> T only(Spanned text, String covered, Class<T> kind) {
        List<T> spans = spansOver(text, covered, kind);
        // The failure message names the span kind, the covered text and the whole rendered text.
        assertEquals(kind.getSimpleName() + " over " + covered + " in " + text, 1, spans.size());
        return spans.get(0);
    }

    private static <T> List<T> spansOver(Spanned text, String covered, Class<T> kind) {
        // Only the first occurrence is searched, so a text that appears twice is checked only at
        // its first place.
        int start = text.toString().indexOf(covered);
        assertTrue(covered + " not in " + text, start >= 0);
        int end = start + covered.length();
        List<T> found = new ArrayList<>();
        for (T span : text.getSpans(start, end, kind)) {
            // getSpans also returns spans that merely overlap the range; keeping only those with
            // exactly matching bounds leaves the spans over just this text.
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end) {
                found.add(span);
            }
        }
        return found;
    }
}
