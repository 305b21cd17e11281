/*
 * Serves as the base for fragments that can either sit inside an activity or be shown as a dialog.
 * In onActivityCreated, a dialog's window is first sized to a fraction of the display, and then
 * the view's toolbar is set up in one of three ways. onConfigurationChanged repeats the sizing, so
 * the dialog follows rotation. Back presses on the dialog go first to the overridable
 * onBackPressed hook. Subscriptions that subclasses add are unsubscribed in onDestroy.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseDialogFragment extends DialogFragment {
  /**
   * Subclasses share this field; once onDestroy unsubscribes it, RxJava's CompositeSubscription
   * unsubscribes anything added later straight away.
   */
  CompositeSubscription subscriptions;

  public BaseDialogFragment() {
    subscriptions = new CompositeSubscription();
    // The style is set in the constructor so it is already in place when onCreateDialog reads
    // getTheme(); STYLE_NO_TITLE leaves the title to the toolbar.
    setStyle(STYLE_NO_TITLE, R.style.RenrivikTheme_Dialog);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getShowsDialog()) {
      resetWindowSize();
    }

    // Every subclass layout needs a view with id toolbar, because setupToolbar dereferences it in
    // all three branches.
    Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
    setupToolbar(toolbar);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (getShowsDialog()) {
      resetWindowSize();
    }
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A back press asks the fragment first, and the dialog's default handling runs only when the
    // hook returns false.
    return new Dialog(getActivity(), getTheme()) {
      @Override
      public void onBackPressed() {
        if (!BaseDialogFragment.this.onBackPressed()) {
          super.onBackPressed();
        }
      }
    };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    subscriptions.unsubscribe();
  }

  private void resetWindowSize() {
    if (getShowsDialog()) {
      // Size the dialog as a fraction of the screen's width and height
      float widthFraction = getResources().getFraction(R.fraction.dialog_fragment_width, 1, 1);
      float heightFraction = getResources().getFraction(R.fraction.dialog_fragment_height, 1, 1);

      DisplayMetrics displayMetrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      // Height is left unscaled here and multiplied in setLayout. For example, on a 1080x1920
      // display with fractions 0.8 and 0.9, the window becomes 864x1728.
      float realHeight = displayMetrics.heightPixels;
      float realWidth = displayMetrics.widthPixels * widthFraction;

      getDialog().getWindow().setLayout((int) realWidth, (int) (realHeight * heightFraction));
    }
  }

  protected abstract String getTitle();

  /**
   * A child of ChatFragment keeps its space but hides the toolbar. An embedded fragment makes the
   * toolbar the activity's action bar with an up arrow. A dialog drives its own toolbar menu.
   */
  protected void setupToolbar(Toolbar toolbar) {
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    Fragment parentFragment = getParentFragment();

    if (parentFragment instanceof ChatFragment) {
      toolbar.setVisibility(View.INVISIBLE);
    } else if (!getShowsDialog()) {
      activity.setSupportActionBar(toolbar);
      ActionBar actionBar = activity.getSupportActionBar();

      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (getTitle() != null) {
          actionBar.setTitle(getTitle());
        }
      }
    } else {
      // Shown as a dialog: the menu is built on the toolbar itself and its clicks are forwarded manually
      int endInset = (int) getResources().getDimension(R.dimen.tool_bar_inset_dialog);
      toolbar.setContentInsetsRelative(endInset, 0);
      // The activity's options menu does not cover a dialog's window, so the menu is built on the
      // toolbar directly and its clicks are sent back to onOptionsItemSelected.
      onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          return onOptionsItemSelected(item);
        }
      });

      setToolbarTitle(toolbar);
    }
  }

  private void setToolbarTitle(Toolbar toolbar) {
    if (getTitle() != null) {
      toolbar.setTitle(getTitle());
    }
  }

  protected RenriVikApplication getApplication() {
    return (RenriVikApplication) getActivity().getApplication();
  }

  /**
   * Subclasses return true to consume the back press and keep the dialog open.
   */
  public boolean onBackPressed() {
    return false;
  }
}
