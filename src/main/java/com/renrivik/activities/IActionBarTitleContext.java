package com.renrivik.activities;

/**
 * A way for fragments to get access to changing the title of the action bar.
 */
public interface IActionBarTitleContext {
  /**
   * Implemented by the activity so fragments can set its title.
   */
  void setTitle(String title);

  void setSubtitle(String subtitle);
}
