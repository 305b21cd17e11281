/*
 * Shows a modal dialog with a text field for changing a room's topic and sends the trimmed text to
 * the rooms HTTP API. The room is kept in the fragment arguments, and the dialog and its field are
 * built in onCreateDialog. The save button's listener is attached only once the dialog is shown,
 * so tapping save does not close the dialog by itself. Success dismisses the dialog, a Retrofit
 * failure leaves it open and shows a toast, and any other failure dismisses it; every failure is
 * also logged. Only one request is active at a time, and it is cancelled when another is sent or
 * the fragment is destroyed.
 */
package com.renrivik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.RoomTopicChangeRequest;
import com.renrivik.http.model.room.RoomTopicErrorContainer;
import com.renrivik.model.Room;
import com.renrivik.util.KeyboardUtils;

import retrofit.RetrofitError;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RoomTopicChangeDialogFragment extends DialogFragment {
    /**
     * Serves as both the fragment tag and the log tag.
     */
    private static final String TAG = RoomTopicChangeDialogFragment.class.getName();
    private static final String ARG_ROOM = "room";

    Context appContext;
    HttpApi httpApi;

    private Room room;
    private EditText topicEditText;
    private Subscription subscription;

    public RoomTopicChangeDialogFragment() {
    }

    /**
     * The tag lookup stops a second dialog opening on a repeated tap. The room is kept in the
     * arguments, so a dialog the system recreates has it too.
     */
    public static void show(FragmentManager fragmentManager, Room room) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            RoomTopicChangeDialogFragment dialog = new RoomTopicChangeDialogFragment();
            dialog.setRoom(room);
            dialog.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(getContext()).inject(this);
        // Injection happens before the room is read; a fragment created without setRoom has no
        // arguments, and this line throws.
        room = getArguments().getParcelable(ARG_ROOM);
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            // Cancels a request still in flight, so its callbacks never dismiss or toast from a
            // destroyed fragment.
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initDialog must run first, because it assigns topicEditText, which the following lines
        // use.
        AlertDialog dialog = initDialog().create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        topicEditText.requestFocus();

        View.OnClickListener saveButtonListener = view -> setTopic(topicEditText.getText().toString().trim());
        // getButton returns the button only once the dialog exists, so the listener is attached in
        // the show callback. It replaces the default handling, which would dismiss the dialog on
        // every tap.
        dialog.setOnShowListener(dialogInterface -> {
            Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            saveButton.setOnClickListener(saveButtonListener);
        });

        return dialog;
    }

    @SuppressLint("InflateParams")
    private AlertDialog.Builder initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.set_topic_dialog, null);
        builder.setView(view);

        builder.setTitle(getString(R.string.topic_change_dialog_header, room.name));

        topicEditText = (EditText) view.findViewById(R.id.set_topic_edittext);

        // Pass in null to prevent dialog from closing after button is tapped
        builder.setPositiveButton(R.string.set_topic, null);
        // Hides the keyboard before dismissing, because the dialog asks for the keyboard to be
        // visible when it opens.
        builder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> {
            KeyboardUtils.hideKeyboard(getActivity(), topicEditText);
            RoomTopicChangeDialogFragment.this.dismiss();
        });

        builder.setCancelable(false);

        return builder;
    }

    public void setTopic(String topic) {
        KeyboardUtils.hideKeyboard(getActivity(), topicEditText);
        RoomTopicChangeRequest request = new RoomTopicChangeRequest(topic);
        // A repeated save cancels the earlier request, so only the latest response can dismiss the
        // dialog or show an error.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // observeOn puts the callbacks below it on the main thread, so doOnError and subscribe can
        // touch the dialog; subscribeOn sends the request on an io thread wherever it sits in the
        // chain.
        subscription = httpApi.rooms().setTopic(room.id, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                    // doOnError runs before the subscribe error handler. A Retrofit failure keeps
                    // the dialog open for another try, and any other failure closes it; both are
                    // then logged below.
                    if (e instanceof RetrofitError) {
                        showErrorMessage((RetrofitError) e);
                    } else {
                        RoomTopicChangeDialogFragment.this.dismiss();
                    }
                })
                .subscribe(response -> {
                    RoomTopicChangeDialogFragment.this.dismiss();
                }, e -> {
                    Sawyer.e(TAG, e, "Error setting Room topic");
                });
    }

    private void showErrorMessage(RetrofitError e) {
        // Uses error.message from the parsed error body when present, else the error's own message.
        RoomTopicErrorContainer errorContainer = null;
        try {
            errorContainer = (RoomTopicErrorContainer) e.getBodyAs(RoomTopicErrorContainer.class);
        } catch (RuntimeException conversionFailure) {
            // A body that is not JSON cannot be converted; the error's own message is used.
        }
        String message = errorContainer != null && errorContainer.error != null
                ? errorContainer.error.message : e.getMessage();
        // Uses the injected application context, so the toast does not depend on the dialog's
        // activity.
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }

    public void setRoom(Room room) {
        // Replaces any earlier arguments. It has to run before the fragment is shown, as show
        // does, because onCreate reads the room from here.
        Bundle args = new Bundle();
        args.putParcelable(ARG_ROOM, room);
        setArguments(args);
    }
}
