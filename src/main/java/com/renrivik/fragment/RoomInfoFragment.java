/*
 * Shows details of one room in a RoomInfoView, taking the chat host from the arguments that
 * newInstance sets. Becoming visible to the user, which happens right away in dual pane, starts a
 * participant fetch unless the presence tracker says one was already made for the room's jid, and
 * posts an info-viewed analytics event. Selecting a person closes the dialog in dual pane.
 */
package com.renrivik.fragment;

import android.os.Bundle;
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
import com.renrivik.controls.DualPaneCallback;
import com.renrivik.controls.RoomInfoView;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Room;
import com.renrivik.services.PresenceTracker;

public class RoomInfoFragment extends BaseDialogFragment implements DualPaneCallback {
    private static final String ARG_CHAT_HOST = "chatHost";

    @BindView(R.id.roomInfoView)
    RoomInfoView view;

    RenriVikApplication app;

    PresenceTracker presenceTracker;

    ChatHost chatHost;

    private Unbinder unbinder;

    /**
     * Stores the chat host in the arguments, so onCreate can read it back, including in a fragment
     * the system recreates.
     */
    public static RoomInfoFragment newInstance(ChatHost chatHost) {
        RoomInfoFragment frag = new RoomInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_HOST, chatHost);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the arguments are read, so presenceTracker is set before any
        // visibility callback that comes after onCreate.
        RenriVikApplication.getComponent(getContext()).inject(this);
        Bundle args = getArguments();
        chatHost = args.getParcelable(ARG_CHAT_HOST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.room_info_fragment, container, false);
        // After binding, view refers to the roomInfoView child until onDestroyView unbinds it.
        this.unbinder = ButterKnife.bind(this, v);

        // The chat host must be a Room, or this cast throws ClassCastException.
        view.setRoom((Room) chatHost);
        view.setDualPaneRoomCallback(this);
        if (isDualPane()) {
            // In dual pane, the fragment sets the visible hint itself, so the participant fetch
            // and the analytics event run once the view is built.
            setUserVisibleHint(true);
        }
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getRoomParticipantsIfNeeded();
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED).post();
        }
    }

    private boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    private void getRoomParticipantsIfNeeded() {
        // Skips the network fetch when the tracker has already recorded a participants request for
        // this jid, so showing the fragment again does not fetch again.
        if (!presenceTracker.hasRoomParticipantsBeenCalledForJid(chatHost.jid)) {
            view.getRoomParticipants();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.room_info);
    }

    @Override
    public void onPersonSelected() {
        // In single pane, selecting a person leaves the fragment open.
        if (isDualPane()) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view field. Calling unbind a second time throws IllegalStateException.
        this.unbinder.unbind();
    }
}
