/*
 * Shows a dialog for editing the text of a chat message and posts the edited text as a
 * MessageEditRequestedEvent when Save is tapped. show and setRenriVikMessage hold the message in a
 * field and its cache id in the arguments. When the system recreates the dialog, onCreate loads
 * the message back from MessageRepository by that id. initDialog builds the edit box and a header
 * with avatar, name and time. onSaveInstanceState keeps the text typed so far, so a recreated
 * dialog shows it instead of the original body.
 */
package com.renrivik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.MessageEditRequestedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.util.AvatarProvider;

import java.text.DateFormat;
import java.util.Date;

import javax.inject.Inject;

public class EditMessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String NEW_MESSAGE = "newMessage";
    private static final String ARG_CACHE_ID = "cacheId";
    private static final String TAG = EditMessageDialogFragment.class.getName();
    private EditText editMessageTextField;
    private RenriVikMessage renriVikMessage;

    @Inject AvatarProvider avatarProvider;
    @Inject MessageRepository messageRepository;

    ImageView avatarView;
    TextView nameView;
    TextView timeView;

    /**
     * The TAG lookup stops a second dialog being shown while one is in the manager. The message's
     * cache id is kept in the arguments, so a dialog the system recreates reads the message back.
     */
    public static void show(FragmentManager fragmentManager, RenriVikMessage renriVikMessage) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            EditMessageDialogFragment messageDialogFragment = new EditMessageDialogFragment();
            messageDialogFragment.setRenriVikMessage(renriVikMessage);
            messageDialogFragment.show(fragmentManager, TAG);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RenriVikApplication.getComponent(getContext()).inject(this);
        if (renriVikMessage == null) {
            // Blocks the calling thread until the repository emits; first() throws if the
            // repository completes without a message.
            renriVikMessage = messageRepository.getByCacheId(getArguments().getString(ARG_CACHE_ID)).toBlocking().first();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = initDialog(savedInstanceState).create();
        dialog.setCanceledOnTouchOutside(false);
        // The window is full width and half the display height, for example 960 pixels on a
        // display 1920 pixels tall.
        resizeDialogLayout(dialog);
        return dialog;
    }

    private void resizeDialogLayout(Dialog dialog) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        int dialogWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogWindowHeight = displayHeight / 2;
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
    }

    /**
     * AlertDialog supplies the container for these views, so inflating with a null parent is
     * intended and the lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private AlertDialog.Builder initDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.edit_message_dialog, null);
        builder.setView(view);

        View header = layoutInflater.inflate(R.layout.edit_message_header, null);
        builder.setCustomTitle(header);
        editMessageTextField = (EditText) view.findViewById(R.id.edit_messagedialog_editbox);

        avatarView = (ImageView) header.findViewById(R.id.icon);
        nameView = (TextView) header.findViewById(R.id.name);
        timeView = (TextView) header.findViewById(R.id.time);

        // A missing or empty saved text falls back to the message's own body.
        if (savedInstanceState != null
                && !savedInstanceState.getString(NEW_MESSAGE, "").isEmpty()) {
            editMessageTextField.setText(savedInstanceState.getString(NEW_MESSAGE, ""));
        } else {
            // Follows the device's 12- or 24-hour setting for the header time.
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
            editMessageTextField.setText(renriVikMessage.messageBody);
            nameView.setText(renriVikMessage.getDisplayName());
            timeView.setText(timeFormat.format(new Date(renriVikMessage.getMillisEpoch())));

            if (avatarProvider != null) {
                avatarProvider.setAvatarOnImageView(renriVikMessage.getFromJid(), avatarView);
            }
        }

        builder.setPositiveButton(R.string.save_edit, this);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditMessageDialogFragment.this.dismiss();
            }
        });
        // With this and setCanceledOnTouchOutside(false), back and outside taps do not close the
        // dialog; only Save or Cancel do.
        builder.setCancelable(false);
        return builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Posts the text as it stands; the message object itself is not changed here.
        new MessageEditRequestedEvent(renriVikMessage, editMessageTextField.getText().toString())
                                    .post();
    }

    /**
     * Must be called before the fragment is added, as show does, because arguments cannot be set
     * once its state is saved.
     */
    public void setRenriVikMessage(RenriVikMessage renriVikMessage) {
        this.renriVikMessage = renriVikMessage;
        Bundle args = new Bundle();
        args.putString(ARG_CACHE_ID, renriVikMessage.cacheId);
        setArguments(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initDialog when the dialog is rebuilt after recreation.
        outState.putString(NEW_MESSAGE, editMessageTextField.getText().toString());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
