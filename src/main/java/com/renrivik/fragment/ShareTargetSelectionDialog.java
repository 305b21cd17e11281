/*
 * Lets the user pick the chat a PendingShare goes to, showing a ShareChatListFragment as a child
 * plus a search footer that opens SearchActivity. The share is set from outside through
 * setPendingShare and survives stop and start: onPause keeps it in the hosting
 * BaseSignedInActivity's retained data, and onStart reads it back. Picking a chat sets the target,
 * clears the stored copy, opens the chat and posts PendingShareRequestedEvent. Cancelling finishes
 * the activity and posts PendingShareHandledEvent.
 */
package com.renrivik.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.events.PendingShareHandledEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.events.PendingShareSearchRequestedEvent;
import com.renrivik.model.PendingShare;
import com.renrivik.services.AppStateManager;

public class ShareTargetSelectionDialog extends BaseDialogFragment {

    /**
     * Key under which the host activity keeps the share between onPause and the next onStart.
     */
    private final static String PENDING_SHARE_KEY = "PENDING_SHARE_KEY";
    private PendingShare pendingShare;

    /**
     * Injected in onViewCreated; startChatActivity depends on it being set.
     */
    AppStateManager appState;

    RelativeLayout searchLayout;

    public ShareTargetSelectionDialog() {
        super();

        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_selection_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection happens here, so appState exists only once the view has been created.
        RenriVikApplication.getComponent(getContext()).inject(this);

        searchLayout = (RelativeLayout) view.findViewById(R.id.search_footer);
        // The search path posts the current share, which may still be null, and leaves this dialog
        // open.
        searchLayout.setOnClickListener((v) -> {
            startActivity(SearchActivity.createIntent(getContext()));
            new PendingShareSearchRequestedEvent(pendingShare).post();
        });

        // The list reports taps to chatClickListener, and the child is tagged with
        // ShareChatListFragment's simple name.
        ChatListFragment chatListFragment = ShareChatListFragment.newInstance();
        chatListFragment.setClickListener(chatClickListener);

        getChildFragmentManager().beginTransaction()
                .add(R.id.share_dialog_fragment, chatListFragment, ShareChatListFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // A stored share replaces any set through setPendingShare, while no stored share leaves
        // the current value in place.
        retrieveStoredPendingShare();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a non-null share is stored, so a null share never clears an earlier stored one.
        storePendingShare();
    }


    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * The stored copy is cleared before the chat opens, so a later onStart cannot bring back a
     * share that was already sent. With no pending share, a tap still dismisses the dialog and
     * finishes the activity.
     */
    private final ChatListFragment.ChatClickListener chatClickListener = new ChatListFragment.ChatClickListener() {

        @Override
        public void onChatClick(String jid) {
            if (pendingShare != null) {
                clearStoredPendingShare();
                pendingShare.setTargetJid(jid);
                startChatActivity(pendingShare);
                new PendingShareRequestedEvent(pendingShare).post();
            }
            dismiss();
            getActivity().finish();
        }
    };

    /**
     * The casts assume the host is a BaseSignedInActivity; any other host throws a
     * ClassCastException.
     */
    private void storePendingShare() {
        if(getActivity() != null && pendingShare != null) {
            ((BaseSignedInActivity) getActivity()).retainData(PENDING_SHARE_KEY, pendingShare);
        }
    }

    private void clearStoredPendingShare() {
        if(getActivity() != null) {
            ((BaseSignedInActivity) getActivity()).clearRetainedData(PENDING_SHARE_KEY);
        }
    }

    /**
     * The retained data is read twice, once for the null check and once for the cast.
     */
    private void retrieveStoredPendingShare() {
        if(getActivity() != null && ((BaseSignedInActivity) getActivity()).getRetainedData(PENDING_SHARE_KEY) != null) {
            pendingShare = (PendingShare) ((BaseSignedInActivity) getActivity()).getRetainedData(PENDING_SHARE_KEY);
        }
    }

    /**
     * PendingShareHandledEvent is posted on every cancel, even when no activity is left to finish.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (getActivity() != null) {
            getActivity().finish();
        }
        new PendingShareHandledEvent().post();
    }

    public void setPendingShare(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }

    /**
     * Needs appState injected and a target JID already set on the share.
     */
    public void startChatActivity(PendingShare pendingShare) {

        String targetJid = pendingShare.getTargetJid();
        appState.showChat(getContext(), targetJid);
    }
}
