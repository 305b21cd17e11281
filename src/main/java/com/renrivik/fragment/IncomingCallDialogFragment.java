package com.renrivik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renrivik.Constants;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.controls.RoundedNetworkImageView;
import com.renrivik.events.Event;
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.events.VideoCallEvent;
import com.renrivik.events.VideoRequestedEvent;
import com.renrivik.extensions.VideoExtension;
import com.renrivik.model.User;
import com.renrivik.services.AppStateManager;
import com.renrivik.util.DebugLog;
import com.renrivik.video.VideoMedium;
import com.renrivik.xmpp.RenriVikXmppService;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.Message;

/**
 * Incoming-call prompt for one caller jid. Only one is on screen at a time. Later calls wait in
 * dialogQueue and are shown in arrival order as each one is dismissed.
 */
@EFragment
@Instrumented
public class IncomingCallDialogFragment extends DialogFragment implements TraceFieldInterface {

    Trace _nr_trace;

    private static final String TAG = "IncomingCallDialogFrag";

    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {

        }
    }

    @Bean
    AppStateManager _appState;

    @Bean
    RenriVikXmppService _api;

    @App
    RenriVikApplication app;

    private String jid;
    private EnumSet<VideoMedium> media;
    private TextView nameTextView;
    private RoundedNetworkImageView avatarImageView;
    private Ringtone ringtone;
    private Vibrator vibrator;
    private User user;

    /*
     * Dialog boxes are shown sequentially using this queue
     */
    private static LinkedHashMap<String, IncomingCallDialogFragment> dialogQueue = new LinkedHashMap<>();

    /**
     * The dialog is shown only when the queue is empty, but it is queued either way, so a
     * non-empty queue means a dialog is up or waiting. A repeated jid keeps its original queue
     * position, because LinkedHashMap keeps insertion order on re-put, and its stored fragment is
     * replaced.
     */
    public static void show(FragmentManager fm,
                            String jid,
                            EnumSet<VideoMedium> media) {
        IncomingCallDialogFragment df = IncomingCallDialogFragment_.builder().build();
        df.setJid(jid);
        df.setMedia(media);

        synchronized (dialogQueue) {
            boolean dialogShowing = !dialogQueue.isEmpty();
            if (!dialogShowing) {
                df.show(fm, "INCOMING_CALL_DIALOG");
            }
            dialogQueue.put(jid, df);
        }
    }

    /**
     * The entry is removed under the lock and the dismiss happens outside it. Only a resumed
     * dialog is dismissed. A queued one that was never shown is just dropped.
     */
    public static void dismissDialogWithJid(String jid) {
        IncomingCallDialogFragment dialog;
        synchronized (dialogQueue) {
            dialog = dialogQueue.get(jid);
            dialogQueue.remove(jid);
        }
        if (dialog != null && dialog.isResumed()) {
            dialog.dismiss();
        }
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public EnumSet<VideoMedium> getMedia() {
        return media;
    }

    /**
     * A copy is kept, so later changes to the caller's set don't reach this dialog. A null set
     * throws NullPointerException.
     */
    public void setMedia(EnumSet<VideoMedium> media) {
        this.media = EnumSet.copyOf(media);
    }

    /**
     * jid and media are saved so a recreated fragment, which show() never configured, can restore
     * them in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("jid", jid);
        String[] mediaArray = VideoMedium.enumSetToStringArray(media);
        outState.putStringArray("media", mediaArray);
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Each saved value replaces the current one only when present. A missing key keeps what
        // setJid/setMedia set.
        if (savedInstanceState != null) {
            String retrievedJid = savedInstanceState.getString("jid");
            if (retrievedJid != null) {
                this.jid = retrievedJid;
            }

            String[] mediaArray = savedInstanceState.getStringArray("media");
            if (mediaArray != null) {
                this.media = VideoMedium.stringArrayToEnumSet(mediaArray);
            }
        }

        // This runs before the user check, so the error dialog also receives events. onDismiss
        // unregisters.
        Event.eventBus.register(this);

        // Inflate our custom dialog view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.incoming_call_dialog, null, false);
        nameTextView = (TextView) view.findViewById(R.id.name);
        avatarImageView = (RoundedNetworkImageView) view.findViewById(R.id.photoImageView);

        // For an unknown caller, a plain error dialog is returned with no buttons, ringtone or
        // vibration.
        user = app.getUserInfo(jid);
        if (user == null) {
            Log.e(TAG, "Calling user could not be found: " + jid);
            return builder.setTitle("Error")
                    .setMessage("Calling user could not be found")
                    .create();
        } else {
            nameTextView.setText(user.displayName);

            // Without a large photo, the profile is fetched off the main thread. The avatar is
            // then set when UserProfileUpdatedEvent arrives.
            if (user.photoLarge == null) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        _api.updateUserProfileSync(user);
                    }
                });
            } else {
                updateUserPhoto();
            }

            // A non-null current video jid means another call is in progress.
            if (app.videoManager.getCurrentVideoJid() != null) {
                view.findViewById(R.id.currentCallWarning).setVisibility(View.VISIBLE);
            }

            builder.setView(view);

            // Without AddLive support the call can't be answered here, so the choices are to open
            // the chat or ignore. Both post IGNORE.
            if (app.videoManager.isAddLiveSupported()) {
                builder.setPositiveButton(R.string.answer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int which) {
                        app.notificationManager.cancelMissedCallNotification(jid);

                        silence();

                        new VideoRequestedEvent(jid, VideoRequestedEvent.Role.CALLEE, getMedia(), VideoRequestedEvent.RequestType.NEW_CALL).post();
                        dismiss();
                    }
                })
                        .setNeutralButton(R.string.decline, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int which) {
                                app.notificationManager.cancelMissedCallNotification(jid);

                                silence();

                                new VideoCallEvent(VideoCallEvent.Type.DECLINED, jid, getMedia()).post();

                                // Besides the local DECLINED event, the caller is told through a
                                // chat message carrying the decline action.
                                Message message = new Message(jid, Message.Type.chat);
                                message.addExtension(VideoExtension.createDeclineAction());
                                _api.sendPacket(message);

                                dismiss();
                            }
                        }).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int which) {
                        app.notificationManager.cancelMissedCallNotification(jid);

                        new VideoCallEvent(VideoCallEvent.Type.IGNORE, jid, getMedia()).post();
                        silence();
                        dismiss();
                    }
                });
            } else {
                builder.setPositiveButton(R.string.chat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int which) {
                        app.notificationManager.cancelMissedCallNotification(jid);

                        new VideoCallEvent(VideoCallEvent.Type.IGNORE, jid, getMedia()).post();
                        silence();

                        _appState.showChat(getActivity(), jid);

                        dismiss();
                    }
                }).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int which) {
                        app.notificationManager.cancelMissedCallNotification(jid);

                        new VideoCallEvent(VideoCallEvent.Type.IGNORE, jid, getMedia()).post();
                        silence();
                        dismiss();
                    }
                });
            }

            // Title priority is screen share, then video, then audio. A set with none of these
            // gets the generic title.
            boolean screenShare = media.contains(VideoMedium.SCREEN);
            if (screenShare) {
                builder.setTitle(R.string.incoming_screen_share);
            } else if (media.contains(VideoMedium.VIDEO)) {
                builder.setTitle(R.string.incoming_video_call);
            } else if (media.contains(VideoMedium.AUDIO)) {
                builder.setTitle(R.string.incoming_audio_call);
            } else {
                builder.setTitle(R.string.incoming_call);
            }

            if (app.prefs.videoRing().get()) {
                String ringtoneUriString = app.prefs.videoRingtoneUri().get();

                Uri ringtoneUri = null;
                try {
                    // A blank stored URI means the system default ringtone. Any failure to resolve
                    // or play is logged, and the dialog still shows without sound.
                    if (StringUtils.isBlank(ringtoneUriString)) {
                        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    } else {
                        ringtoneUri = Uri.parse(ringtoneUriString);
                    }

                    if (ringtoneUri != null) {
                        ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
                        ringtone.play();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not play incoming call ringtone: " + ringtoneUri, e);
                }
            }

            // Repeat index 0 loops the whole pattern until silence() cancels it. Vibration is
            // skipped while another call is active.
            if (app.prefs.videoVibrate().get() && vibrator != null && vibrator.hasVibrator()) {
                boolean inCall = app.videoManager.isCallActive();
                if (!inCall) {
                    vibrator.vibrate(Constants.CALL_VIBRATION_PATTERN, 0);
                }
            }

            // The dialog can't be cancelled with back or an outside tap, so it closes only through
            // a button, an event or dismissDialogWithJid.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            return dialog;
        }
    }

    /**
     * The next caller is picked under the lock but shown after it is released. If no
     * FragmentActivity is current, every waiting dialog is discarded.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        silence();

        IncomingCallDialogFragment nextDialog = null;

        synchronized (dialogQueue) {
            dialogQueue.remove(jid);

            // Get the oldest remaining queued dialog, if any
            Iterator<IncomingCallDialogFragment> it = dialogQueue.values().iterator();
            if (it.hasNext()) {
                nextDialog = it.next();
            }
        }

        super.onDismiss(dialog);

        Event.eventBus.unregister(this);

        if (nextDialog != null && _appState.getCurrentActivity() instanceof FragmentActivity) {
            nextDialog.show(((FragmentActivity) _appState.getCurrentActivity()).getSupportFragmentManager(), "INCOMING_CALL_DIALOG");
        } else if (nextDialog != null) {
            // No activity to show the next dialog in - clear the queue
            synchronized (dialogQueue) {
                dialogQueue.clear();
            }
        }
    }

    /**
     * Can be called more than once. It stops the ringtone only if it is playing.
     */
    public void silence() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void onEventMainThread(UserProfileUpdatedEvent e) {
        if (user != null && user.equals(e.getUser())) {
            updateUserPhoto();
        }
    }

    /**
     * Closes when the caller leaves (matched by jid), and on SELF_DECLINED or SELF_ANSWERED for
     * any jid.
     */
    public void onEventMainThread(VideoCallEvent event) {
        DebugLog.v(TAG, "Dialog for %s received event: %s", jid, event.toString());
        if (event.getType().equals(VideoCallEvent.Type.LEFT) && StringUtils.equals(event.getJid(), jid)) {
            dismiss();
        } else if (event.getType().equals(VideoCallEvent.Type.SELF_DECLINED)) {
            dismiss();
        } else if (event.getType().equals(VideoCallEvent.Type.SELF_ANSWERED)) {
            dismiss();
        }
    }

    private void updateUserPhoto() {
        if (user.photoLarge != null) {
            avatarImageView.setImageUrl(user.photoLarge, app.imageLoader);
        }
    }

    /**
     * Start and stop are reported to ApplicationStateMonitor, the same way an activity reports
     * them.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
