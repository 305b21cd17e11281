/*
 * Contract for getting an emoticon drawable response from either an Emoticon or a link, with a
 * flag that allows or forbids downloading.
 */
package com.renrivik.data;

import com.renrivik.model.Emoticon;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;

public interface EmoticonDrawableProvider {
  EmoticonMatcher.EmoticonDrawableResponse getEmoticonDrawable(Emoticon emoticon, boolean allowDownloads);
  EmoticonMatcher.EmoticonDrawableResponse getEmoticonDrawable(String link, boolean allowDownloads);
}
