package com.renrivik.renderEngine;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.renderEngine.util.RegexPatterns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

/**
 * When given a message, renders the message into a Spanned object which can be used to populate
 * a TextView. This engine supports a series of matchers, each of which will be run against the
 * received message and applied as a Span against the Spanned object.
 *
 * Every instance of a matcher pattern will receive a new span.
 *
 * Matchers can be added using the addMatcher method, extensions to the tag handler can be added
 * using addTagHandlerExtension.
 */
public class RenderEngine {
	private static final String TAG = "RenderEngine";
	/**
	 * Copy-on-write lets matchers be added while a render is iterating; that render keeps using
	 * the list as it was when iteration began.
	 */
	private List<SpanMatcher> spanMatchers = new CopyOnWriteArrayList<SpanMatcher>();
	private ExtensibleTagHandler tagHandler;

	private ImageProvider offlineImageGetter;
	private ImageProvider imageGetter;

	/**
	 * Leaves the tag handler and both image providers null; addTagHandlerExtension needs the
	 * two-argument constructor.
	 */
	public RenderEngine() {
	}

    /*
    * The offline image provider is used when pre-rendering, the other one when rendering normally.
    */
	public RenderEngine(ImageProvider offlineImageGetter, ImageProvider imageGetter) {
		this();
		this.imageGetter = imageGetter;
		this.offlineImageGetter = offlineImageGetter;
		this.tagHandler = new ExtensibleTagHandler();
	}


	public void addMatcher(SpanMatcher matcher) {
		this.spanMatchers.add(matcher);
	}

	public void addTagHandlerExtension(ExtensibleTagHandler.TagHandlerExtension extension) {
		this.tagHandler.addExtension(extension);
	}

	public Spanned preRenderMessage(Drawable.Callback callback, String message) {
		return preRenderMessage(callback, message, true);
	}

	public Spanned preRenderMessage(Drawable.Callback callback, String message, boolean parseHtml) {
		return renderMessage(callback, message, true, parseHtml);
	}

	public Spanned renderMessage(Drawable.Callback callback, String message) {
		return renderMessage(callback, message, false, true);
	}

	public Spanned renderMessage(Drawable.Callback callback, String message, boolean parseHtml) {
		return renderMessage(callback, message, false, parseHtml);
	}

	/**
	 * Turns a string of HTML into a spanned object with images and hyperlinks
	 *
	 * @param message - HTML
	 * @param preRender - use the offline image provider and set matcher spans synchronously
	 * @param parseHtml - parse html tags in the string
	 * @return spanned
	 */
	private Spanned renderMessage(final Drawable.Callback callback, final String message, final boolean preRender, final boolean parseHtml) {
		// Null or empty input skips matchers and linkification entirely.
		if (StringUtils.isEmpty(message)) {
			return new SpannableString("");
		}

		// With parseHtml false, markup stays as literal text for the matchers and linkifier.
		SpannableStringBuilder preprocessedSpannable =
				parseHtml ?
						// Run through the HTML to spanned html converter
						startBuilder(message, preRender) :
						// Convert the message to a string directly so we aren't parsing HTML
						new SpannableStringBuilder(message);
		// Run through the matchers, and apply the custom spans
		Spannable postprocessedSpannable = applyCustomMatchers(callback, message, preprocessedSpannable, preRender);
		return postprocessedSpannable;
	}

	/**
	 * Linkifies an already HTMLified string. Web URLs are linked first by our own link detection routine;
	 * if it found any, Android's Linkify only adds e-mail addresses, otherwise e-mail addresses and phone numbers.
	 * URL spans already present in the given text are kept in place of new ones.
	 */
	private Spannable linkifyHtml(Spanned spanned) {
		// Captured before linkifying so URL spans already in the text, such as those from HTML
		// anchors, can be restored afterwards. The copy has the same text, so their offsets stay
		// valid in buffer.
		URLSpan[] currentSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
		SpannableString buffer = new SpannableString(spanned);

		/*
		* If our routine linked any web URLs, only link e-mail addresses with Android's Linkify,
		* otherwise link e-mail addresses and phone numbers too.
		*/
		boolean onHttp = com.renrivik.renderEngine.util.Linkify.addLinks(buffer, RegexPatterns.WEB_URL,
				new String[]{"http://", "https://", "rtsp://"}, Linkify.sUrlMatchFilter, null);
		if(onHttp) {
			Linkify.addLinks(buffer, Linkify.EMAIL_ADDRESSES);
		} else {
			Linkify.addLinks(buffer, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		}

		/*
		* Run our web URL routine again, then replace the first new URL span over each original
		* URL span with the original one.
		*/
		com.renrivik.renderEngine.util.Linkify.addLinks(buffer, RegexPatterns.WEB_URL,
				new String[]{"http://", "https://", "rtsp://"}, Linkify.sUrlMatchFilter, null);
		// getSpans returns any URL span overlapping the range, so the first overlapping span is
		// removed even if its bounds differ, and the original goes back.
		for (URLSpan span : currentSpans) {
			int end = spanned.getSpanEnd(span);
			int start = spanned.getSpanStart(span);
			URLSpan[] urlSpans = buffer.getSpans(start, end, URLSpan.class);
			if (urlSpans != null && urlSpans.length > 0) {
				buffer.removeSpan(urlSpans[0]);
			}
			buffer.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Move the resulting URL spans onto the given text so spans set on it later still show.
		if (spanned instanceof Spannable) {
			Spannable target = (Spannable) spanned;
			for (URLSpan span : currentSpans) {
				target.removeSpan(span);
			}
			for (URLSpan span : buffer.getSpans(0, buffer.length(), URLSpan.class)) {
				target.setSpan(span, buffer.getSpanStart(span), buffer.getSpanEnd(span), buffer.getSpanFlags(span));
			}
			return target;
		}
		return buffer;
	}

	private SpannableStringBuilder startBuilder(String message, boolean preRender) {
		// The cast requires fromHtml to return a SpannableStringBuilder.
		return (SpannableStringBuilder) HtmlToSpannedConverter.fromHtml(message,
				preRender ? offlineImageGetter : imageGetter, this.tagHandler);
	}

	private Spannable applyCustomMatchers(final Drawable.Callback callback, final String message, final SpannableStringBuilder preprocessedSpannable, final boolean preRender) {
		boolean linkify = true;

		for (SpanMatcher sm : spanMatchers) {
			//if the matcher is exclusive and matches the entire message, then skip the remaining matchers
			boolean shouldQuit = false;
			// Matches the raw message, not the rendered text, and the whole message must match.
			// Only the regex text is reused, so the Pattern's compile flags don't apply.
			if (sm.isExclusiveMatcher() && message.matches(sm.getPattern().toString())) {
				shouldQuit = true;
			}
			if (shouldQuit) {
                /* Build a new buffer w/ just the original message without any html formatting
                 */
				preprocessedSpannable.clearSpans();
				preprocessedSpannable.clear();
				preprocessedSpannable.append(message);
				linkify = sm.shouldLinkify();
			}

			int matchedItems = 0;
			Matcher m = sm.getPattern().matcher(preprocessedSpannable.toString());
			while (m.find() && matchedItems < sm.getMatchLimit()) {
				// One call per group, group 0 (the whole match) included, all with the whole
				// match's start and end. For example, a pattern with 2 groups gives 3 calls per
				// find.
				for (int groupIdx = 0; groupIdx <= m.groupCount(); groupIdx++) {
					if (preRender) {
						sm.setSpanInMatchSync(preprocessedSpannable, m.start(), m.end(), m.group(groupIdx), callback);
					} else {
						sm.setSpanInMatchAsync(preprocessedSpannable, m.start(), m.end(), m.group(groupIdx), callback);
					}
				}
				// The limit counts groups, not matches. With a limit of 5 and 2 groups, the counts
				// are 2, 4 and then 6 after the third find, so at most 3 matches are processed.
				if (m.groupCount() == 0) {
					matchedItems++;
				} else {
					matchedItems += m.groupCount();
				}
			}

			// The exclusive matcher still applies its own spans before the remaining matchers are
			// skipped.
			if (shouldQuit) {
				break;
			}
		}

		// Stays true unless an exclusive matcher took over and turned linkification off.
		if (linkify) {
			return linkifyHtml(preprocessedSpannable);
		}
		return preprocessedSpannable;
	}

	/**
	 * The default sync image provider, it should run synchronously
	 */
	public void setSynchronousImageProvider(ImageProvider imageProvider) {
		// Used only for pre-rendering; normal rendering uses the asynchronous provider.
		this.offlineImageGetter = imageProvider;
	}

	/**
	 * The default Async image provider
	 */
	public void setAsynchronousImageProvider(ImageProvider imageProvider) {
		this.imageGetter = imageProvider;
	}
}
