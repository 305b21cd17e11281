/*
 * Emoticon matcher that takes its pattern from the caller, instead of the built-in "(name)"
 * pattern, and keeps the provider lookup and image spans.
 */
package com.renrivik.renderEngine.matchers;

import java.util.regex.Pattern;

public class ExplicitEmoticonMatcher extends EmoticonMatcher {

    private final Pattern pattern;

    public ExplicitEmoticonMatcher(EmoticonProvider emoticonProvider, Pattern pattern) {
        super(emoticonProvider);
        this.pattern = pattern;
    }

    @Override
    public Pattern compilePattern() {
        // Returned once and then cached by getPattern. Each match is still sent to the provider.
        return pattern;
    }
}
