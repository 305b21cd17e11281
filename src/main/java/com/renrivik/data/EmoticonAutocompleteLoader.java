/*
 * Loads emoticon images into ImageViews for autocomplete and copes with views that are reused for
 * different emoticons. For each view it remembers the last requested emoticon and the pending
 * load, and it cancels that load when a new one starts. The new load runs on the io scheduler, and
 * its results are delivered on the main thread. A result is applied only if the view still wants
 * that emoticon, and it is either set directly or cross-faded in. Both maps have weak keys, so
 * they do not keep views alive.
 */
package com.renrivik.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.model.Emoticon;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.WeakHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EmoticonAutocompleteLoader {
  private static final String TAG = "EmoticonAutocompleteLoader";

  private final EmoticonDrawableLoader drawableLoader;
  /**
   * Holds the latest emoticon requested per view; the result callback checks it so that stale
   * loads are dropped.
   */
  private final WeakHashMap<ImageView, Emoticon> viewEmoticonMap;
  private final WeakHashMap<ImageView, Subscription> viewTaskMap;

  public EmoticonAutocompleteLoader(EmoticonDrawableLoader drawableLoader) {
    this.drawableLoader = drawableLoader;
    this.viewEmoticonMap = new WeakHashMap<>();
    this.viewTaskMap = new WeakHashMap<>();
  }

  public void loadEmoticonIntoView(final Emoticon emoticon, final ImageView view) {
    // Clears the previous image at once so a reused view never shows an old emoticon while
    // loading.
    view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    // The emoticon this view asked for before; when it equals the new one, the result is set
    // without a fade.
    final Emoticon cachedEmoticon = viewEmoticonMap.get(view);
    if (cachedEmoticon != null) {
      viewEmoticonMap.remove(view);
    }
    viewEmoticonMap.put(view, emoticon);

    Subscription task = viewTaskMap.get(view);
    if (task != null) {
      task.unsubscribe();
    }

    task = drawableLoader.getEmoticonDrawable(emoticon.shortcut, false)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<EmoticonDrawableResponse>() {
          @Override
          public void call(EmoticonDrawableResponse emoticonDrawableResponse) {
            // Forgets the finished task so a later call for this view does not unsubscribe it.
            viewTaskMap.remove(view);
            if (Emoticon.isEqual(viewEmoticonMap.get(view), emoticon)) {
              Drawable emoticonPlaceholderDrawable = view.getDrawable();
              if (Emoticon.isEqual(cachedEmoticon, emoticon)) {
                view.setImageDrawable(emoticonDrawableResponse.emoticonDrawable);
              } else {
                if (null == emoticonPlaceholderDrawable) {
                  emoticonPlaceholderDrawable = new ColorDrawable(Color.TRANSPARENT);
                }
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    emoticonPlaceholderDrawable,
                    emoticonDrawableResponse.emoticonDrawable
                });
                view.setImageDrawable(td);
                td.setCrossFadeEnabled(true);
                td.startTransition(200);
              }
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Sawyer.e(TAG, throwable, "error populating emoticon autocomplete");
          }
        });
    viewTaskMap.put(view, task);
  }
}
