/*
 * DataSetObserver that sets the caller's AtomicBoolean on onChanged and never clears it.
 */
package com.renrivik.util;

import android.database.DataSetObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotifyDataSetChangedDetector extends DataSetObserver {
  private AtomicBoolean mResultCaptor;

  public NotifyDataSetChangedDetector(AtomicBoolean mResultCaptor) {
    this.mResultCaptor = mResultCaptor;
  }

  @Override
  public void onChanged() {
    super.onChanged();
    mResultCaptor.set(true);
  }
}
