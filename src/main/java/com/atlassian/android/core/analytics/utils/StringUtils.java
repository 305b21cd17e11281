package com.atlassian.android.core.analytics.utils;

/**
 * The analytics library's string helpers are those of commons-lang3: isBlank, isNotBlank,
 * isEmpty, substringBefore, remove.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
