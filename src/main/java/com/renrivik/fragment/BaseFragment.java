/*
 * Provides a plain fragment base with an application field, which an injector fills, and a
 * subscription group that is unsubscribed when the fragment is destroyed.
 */
package com.renrivik.fragment;

import android.support.v4.app.Fragment;

import com.renrivik.RenriVikApplication;

import rx.subscriptions.CompositeSubscription;

abstract class BaseFragment extends Fragment {
  RenriVikApplication application;

  CompositeSubscription subscriptions;

  public BaseFragment() {
    subscriptions = new CompositeSubscription();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    subscriptions.unsubscribe();
  }
}
