package com.renrivik;

import android.content.Context;

/**
 * Wrapper around Context.getString so that string lookups can be replaced in tests.
 */
public class StringResolver {

  Context applicationContext;

  public StringResolver(Context applicationContext) {
    this.applicationContext = applicationContext;
  }

  /**
   * formatArgs fill the format specifiers in the string resource.
   */
  public String getString(int resId, Object... formatArgs) {
    return applicationContext.getString(resId, formatArgs);
  }

  public String getString(int resId) {
    return applicationContext.getString(resId);
  }
}
