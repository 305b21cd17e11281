/*
 * Dispatches HTML tag callbacks to a list of extensions and offers a helper for finding an opening
 * marker span.
 */
package com.renrivik.renderEngine;

import android.text.Editable;
import android.text.Spannable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class ExtensibleTagHandler implements HtmlToSpannedConverter.TagHandler {
	public interface TagHandlerExtension {
		public boolean handleTag(boolean opening, String tag, Attributes attributes, Editable output,
				XMLReader xmlReader);
	}

	List<TagHandlerExtension> extensions = new ArrayList<TagHandlerExtension>();

	/**
	 * Searches backwards for the last span of the kind flagged SPAN_MARK_MARK, returning null when
	 * none exists.
	 */
	public static Object getLastSpan(Editable text, Class kind) {
		Object[] objs = text.getSpans(0, text.length(), kind);

		if (objs.length == 0) {
			return null;
		}

		for (int i = objs.length; i > 0; i--) {
			if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
				return objs[i - 1];
			}
		}
		return null;
	}

	@Override
	public void handleTag(boolean opening, String tag, Attributes attributes, Editable output, XMLReader xmlReader) {
		// Calls each extension in the order added, whatever an earlier one returned.
		for (TagHandlerExtension ext : extensions) {
			ext.handleTag(opening, tag, attributes, output, xmlReader);
		}
	}

	public void addExtension(TagHandlerExtension ext) {
		extensions.add(ext);
	}

}
