/*
 * Shows a tabbed dialog of chat listings from which the user picks the chat to share into.
 * onCreateView wires three tab buttons to TabButtonClickHandler, which calls selectTab to show one
 * listing and mark its button selected. It also attaches one shared click listener to all three
 * listings. A chat click stores the chosen jid on the application's pending share, if there is
 * one, posts an event, joins the chat and dismisses the dialog; cancelling clears the pending
 * share instead.
 */
package com.renrivik.controls;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.ShareTargetSelectedEvent;
import com.renrivik.model.PendingShare;

public class ShareTargetSelectionDialog extends DialogFragment {
    private ChatListingView openChatsList;
    private ChatListingView roomsList;
    private ChatListingView peopleList;

    private Button openChatsButton;
    private Button roomsButton;
    private Button peopleButton;

    private RenriVikApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app is set here rather than in onAttach; chatClickListener and onCancel both read it
        // later.
        app = (RenriVikApplication) getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.chat_selection_dialog, container);

        openChatsButton = (Button) view.findViewById(R.id.openChatsButton);
        roomsButton = (Button) view.findViewById(R.id.roomsButton);
        peopleButton = (Button) view.findViewById(R.id.peopleButton);

        openChatsButton.setOnClickListener(new TabButtonClickHandler(Tab.CHATS));
        roomsButton.setOnClickListener(new TabButtonClickHandler(Tab.ROOMS));
        peopleButton.setOnClickListener(new TabButtonClickHandler(Tab.PEOPLE));

        // Only the button state is set here, and selectTab is not called, so which listing is
        // visible at start comes from the layout.
        openChatsButton.setSelected(true); // chat is always selected by default

        openChatsList = (ChatListingView) view.findViewById(R.id.chats);
        roomsList = (ChatListingView) view.findViewById(R.id.roomsList);
        peopleList = (ChatListingView) view.findViewById(R.id.usersList);

        openChatsList.setClickListener(chatClickListener);
        roomsList.setClickListener(chatClickListener);
        peopleList.setClickListener(chatClickListener);

        getDialog().setTitle(R.string.share_in_which_chat);

        return view;
    }

    /**
     * One listener is shared by all three listings. When no share is pending, it skips the share
     * step but still joins the chat and dismisses.
     */
    private final ChatListingView.ChatClickListener chatClickListener = new ChatListingView.ChatClickListener() {
        @Override public void onChatClick(String jid) {
            PendingShare pendingShare = app.getPendingShare();
            if (pendingShare != null) {
                pendingShare.setTargetJid(jid);
                // The target jid is stored on the pending share before the event is posted, so
                // subscribers that read the pending share already see it.
                app.eventBus.post(new ShareTargetSelectedEvent(jid));
            }

            app.joinChat(jid);
            dismiss();
        }
    };

    /**
     * Each listing and each button is compared with the same tab, so exactly one listing is
     * visible and one button selected; for example, ROOMS shows roomsList and hides the chats and
     * people lists.
     */
    private void selectTab(Tab tab) {
        openChatsList.setVisibility(Tab.CHATS.equals(tab) ? View.VISIBLE : View.GONE);
        roomsList.setVisibility(Tab.ROOMS.equals(tab) ? View.VISIBLE : View.GONE);
        peopleList.setVisibility(Tab.PEOPLE.equals(tab) ? View.VISIBLE : View.GONE);

        openChatsButton.setSelected(Tab.CHATS.equals(tab));
        roomsButton.setSelected(Tab.ROOMS.equals(tab));
        peopleButton.setSelected(Tab.PEOPLE.equals(tab));
    }

    /**
     * Each instance holds one fixed tab, chosen when onCreateView creates it.
     */
    private  class TabButtonClickHandler implements View.OnClickListener {
        private final Tab tab;

        public TabButtonClickHandler(Tab tab) {
            this.tab = tab;
        }

        @Override
        public void onClick(View v) {
            selectTab(tab);
        }
    }

    enum Tab {
        CHATS,
        ROOMS,
        PEOPLE
    }

    /**
     * onCancel runs on back or outside-touch cancellation but not on the dismiss() after a chat
     * click, so only an abandoned selection discards the pending share.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        app.setPendingShare(null);
    }
}
