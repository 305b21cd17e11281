/*
 * EditText that refuses any inserted text containing the system line separator.
 */
package com.renrivik.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoNewlineEditText extends EditText {
  private static final String SEPARATOR = System.getProperty("line.separator");

  public NoNewlineEditText(Context context) {
    this(context, null);
  }

  public NoNewlineEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    // setFilters replaces the whole filter array, including any the superclass constructor
    // installed.
    setFilters(new InputFilter[]{ new InputFilter() {
      @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
          int dstart, int dend) {
        // Returning null keeps the input as typed; an empty string drops the whole chunk, so
        // pasting "ab", a separator and "cd" inserts nothing rather than "abcd".
        return (source == null || !source.toString().contains(SEPARATOR)) ? null : "";
      }
    } });
  }
}
