package com.renrivik.renderEngine;

import android.util.Pair;

import com.atlassian.android.core.logging.Sawyer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

/**
 * Contains methods to help find the dimensions of an image, given the parsed span provided by HTML to Spanned renderer.
 */
public class ImageDimensionParser {
	static String TAG = "ImageDimensionParser";
	static final String HEIGHT_ATTRIBUTE = "height";
	static final String WIDTH_ATTRIBUTE = "width";
	static final String STYLE_ATTRIBUTE = "style";

	/**
	 * Strips the fractional part and every non-digit except the sign, so "100px" gives 100, "12.5em" gives 12 and "-5" gives -5, which the parsers treat as absent.
	 */
	static String DIMENSION_UNIT_STRIP_PATTERN = "\\.\\d*|[^\\d-]";

	private ImageDimensionParser() {

	}

	/**
	 * Parses the values for width and height from the given span attributes, prefering
	 * the values found in the style attribute. Returns null if the given span is null.
	 *
	 * @param attributes The attributes of the parsed img tag
	 * @return Pair where first is the width and second is height, both as Integers.  If the sizes are not specified, or are unable to be parsed, they will be null.
	 */
	public static Pair<Integer, Integer> parseDimensions(Attributes attributes) {
		if (attributes == null) {
			return null;
		}

		// Style wins over the plain attribute, and each dimension falls back on its own, so width
		// may come from style and height from the attribute.
		String style = attributes.getValue("", STYLE_ATTRIBUTE);
		Integer width = getStyleValue(style, WIDTH_ATTRIBUTE);
		if (width == null) {
			width = getDimentionAttribute(attributes, WIDTH_ATTRIBUTE);
		}

		Integer height = getStyleValue(style, HEIGHT_ATTRIBUTE);
		if (height == null) {
			height = getDimentionAttribute(attributes, HEIGHT_ATTRIBUTE);
		}
		return new Pair<Integer, Integer>(width, height);
	}

	/**
	 * Parses the value of the named property from the style and converts it to an integer.
	 * @param name e.g. width
	 * @param style E.g. "width: 100px; height: 50px"
	 * @return The integer value of the raw string, or null if it can't be parsed
	 */
	private static Integer getStyleValue(String style, String name) {
		// A unit with no digits, such as "px", strips to "" and fails parseInt, so it is logged
		// and treated as absent.
		Map<String, String> styles = StyleParser.parse(style);
		if (styles.containsKey(name)) {
			String value = styles.get(name);
			try {
				value = value.replaceAll(DIMENSION_UNIT_STRIP_PATTERN, "");
				int size = Integer.parseInt(value);
				// A negative size is invalid, so it is treated as absent.
				return size < 0 ? null : size;
			} catch (NumberFormatException e) {
				Sawyer.w(TAG, "Failed to parse image style %s value: %s", name, value);
			}
		}
		return null;
	}

	/**
	 * Get the value of a dimensions attribute, e.g. height="5". Returns null if it's empty,
	 * can't be parsed or doesn't exist.
	 * @param attributes The image attributes
	 * @param name E.g. width or height
	 * @return The attribute, or null if it cannot be parsed.
	 */
	private static Integer getDimentionAttribute(Attributes attributes, String name) {
		// Missing or empty values return null without a warning. Values with no digits, or too
		// large for an int, are logged and return null.
		String value = attributes.getValue("", name);
		if (StringUtils.isEmpty(value)) {
			return null;
		}

		value = value.replaceAll(DIMENSION_UNIT_STRIP_PATTERN, "");
		try {
			int size = Integer.parseInt(value);
			return size < 0 ? null : size;
		} catch (NumberFormatException e) {
			Sawyer.w(TAG, "Failed to parse image %s value: %s", name, value);
			return null;
		}
	}
}
