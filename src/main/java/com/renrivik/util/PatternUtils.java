package com.renrivik.util;

import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PatternUtils {

  /**
   * Mutates the caller's collection by adding "renrivik", so it must be modifiable. {"bob","j.r"}
   * gives (^|\s|\()@(bob|j\.r)\b in the collection's order.
   */
  public static Pattern buildMentionRegexForNames(Collection<String> names) {
    if (names == null || names.isEmpty()) {
      return null;
    }

    // Add a default for @renrivik, whether or not they're in the group.
    if (!names.contains("renrivik")) {
      names.add("renrivik");
    }

    String regex = StringUtils.join(names, '|');
    // Extra escaping for autocomplete results
    regex = regex.replaceAll("([\\?\\+\\.\\[\\]\\(\\)])", "\\\\$1");
    regex = "(^|\\s|\\()@(" + regex + ")\\b";
    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  }
}
