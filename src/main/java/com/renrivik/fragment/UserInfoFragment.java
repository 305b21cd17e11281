/*
 * Dialog fragment that shows a chat host's user details in a bound UserInfoView and posts an
 * analytics event when it becomes visible. newInstance stores the ChatHost in the arguments
 * bundle, and onCreateView reads it back, casts it to User and hands it to the view. onDestroyView
 * releases the ButterKnife bindings made in onCreateView.
 */
package com.renrivik.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.controls.UserInfoView;
import com.renrivik.model.ChatHost;
import com.renrivik.model.User;

import javax.inject.Inject;

public class UserInfoFragment extends DialogFragment {

    /**
     * Bundle key shared by newInstance, which writes it, and onCreateView, which reads it.
     */
    private static final String ARG_CHAT_HOST = "chatHost";

    @BindView(R.id.userInfoView)
    UserInfoView view;

    @Inject
    RenriVikApplication app;

    ChatHost chatHost;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_info_fragment, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // When nested in a ChatFragment, the top padding is replaced by the action bar height so
        // content starts below the bar; left, right and bottom padding are kept.
        boolean isInsideParentFragment = getParentFragment() instanceof ChatFragment;
        if (isInsideParentFragment) {
            int actionbarHeight = (int) getResources().getDimension(R.dimen.action_bar_layout_height);
            rootView.setPadding(rootView.getPaddingLeft(), actionbarHeight,
                    rootView.getPaddingRight(), rootView.getPaddingBottom());
        }

        this.chatHost = getArguments().getParcelable(ARG_CHAT_HOST);
        // The cast requires the stored ChatHost to be a User; any other ChatHost type throws
        // ClassCastException here.
        this.view.setUser((User) chatHost);

        return rootView;
    }

    /**
     * A fragment viewed should record an analytics event.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Posted on every change to visible, so returning to this tab logs the event again;
        // becoming hidden posts nothing.
        if (isVisibleToUser) {
            RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED);
            event.post();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public static UserInfoFragment newInstance(ChatHost chatHost) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_HOST, chatHost);
        fragment.setArguments(args);
        return fragment;
    }
}
