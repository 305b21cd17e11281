/*
 * Shows a profile card for one user, identified by a JID held in the fragment arguments.
 * onCreateDialog injects its services and sets the avatar and presence icon at once through
 * AvatarProvider and PresenceTracker. It then subscribes to user data twice, from UserRepository
 * and from the XMPP service, and each result refreshes the name, title and time zone on the main
 * thread. The chat button opens that user's chat through AppStateManager, the mention button posts
 * MessageSenderTappedEvent, and both then dismiss the dialog.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.xmpp.RenriVikXmppService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserInfoDialog extends DialogFragment {

    private static final String TAG = "UserInfoDialog";
    /**
     * setJid must run before the dialog is shown, because onCreateDialog reads the JID from the
     * arguments under this key.
     */
    private static final String ARG_JID = "jid";

    RenriVikXmppService api;
    AppStateManager appStateManager;
    UserRepository userRepository;
    AvatarProvider avatarProvider;
    PresenceTracker presenceTracker;

    /**
     * Copied from the arguments in onCreateDialog and used by both button handlers.
     */
    private String jid;

    private ImageView avatar;
    private TextView name;
    private TextView title;
    private TextView timezone;
    private ImageView presenceIcon;

    public UserInfoDialog() {
        super();
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    /**
     * A new bundle replaces the whole arguments, so any other arguments set earlier are lost.
     */
    public void setJid(String jid) {
        // Kept in the arguments, so a dialog the system recreates has it too.
        Bundle args = new Bundle();
        args.putString(ARG_JID, jid);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Injection has to come before any use of the services below.
        RenriVikApplication.getComponent(getActivity()).inject(this);
        // If setJid was never called, getArguments returns null and this line throws.
        jid = getArguments().getString(ARG_JID);
        // The view is inflated with a null parent because AlertDialog supplies the container
        // through setView.
        View userInfoDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.user_info_dialog, null);

        name = (TextView) userInfoDialogView.findViewById(R.id.name);
        title = (TextView) userInfoDialogView.findViewById(R.id.title);
        timezone = (TextView) userInfoDialogView.findViewById(R.id.timeZone);

        avatar = (ImageView) userInfoDialogView.findViewById(R.id.icon);
        presenceIcon = (ImageView) userInfoDialogView.findViewById(R.id.presence_icon);

        avatarProvider.setAvatarOnImageView(jid, avatar);
        // Presence is looked up by the user id part of the JID, while the avatar and the profile
        // use the full JID.
        UserStatus status = presenceTracker.getUserStatus(JIDUtils.getJidUserId(jid));
        presenceIcon.setImageDrawable(DrawableUtils.getPresenceIcon(getActivity(), status));

        // The two sources race, and whichever emits later sets the final text; each emission
        // overwrites all three fields.
        userRepository.getUserInfo(jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                           @Override
                           public void call(User user) {
                               updateView(user);
                           }
                       },
                        new LogErrorAction(TAG, "Failed to update user profile from db") {
                            // This override only calls LogErrorAction's own handling, and the view
                            // keeps its earlier text.
                            @Override
                            public void call(Throwable err) {
                                super.call(err);
                            }
                        });

        api.getUserProfile(jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                               @Override
                               public void call(User user) {
                                   updateView(user);
                               }
                           },
                        new LogErrorAction(TAG, "Failed to update user profile from api") {
                            @Override
                            public void call(Throwable err) {
                                super.call(err);
                            }
                        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // With setCancelable(true) the user can close the dialog without either button, and then
        // no chat opens and no event is posted.
        alertDialog.setTitle("")
                .setView(userInfoDialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.user_info_dialog_chat_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // jid is the field read in onCreateDialog.
                        appStateManager.showChat(getContext(), jid);
                        UserInfoDialog.this.dismiss();
                    }
                })
                .setNegativeButton(R.string.user_info_dialog_mention_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts the tapped user's JID as a MessageSenderTappedEvent, then closes
                        // the dialog.
                        new MessageSenderTappedEvent(jid).post();
                        UserInfoDialog.this.dismiss();
                    }
                });

        return alertDialog.create();
    }

    /**
     * Values come straight from the User, and a null value sets empty text.
     */
    private void updateView(User user) {
        title.setText(user.title);
        timezone.setText(user.timezone);
        name.setText(user.normalizedDisplayName);
    }
}
