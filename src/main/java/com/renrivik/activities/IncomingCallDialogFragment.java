package com.renrivik.activities;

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
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.events.VideoRequestedEvent;
import com.renrivik.extensions.VideoExtension;
import com.renrivik.model.User;
import com.renrivik.video.VideoMedium;

import java.util.EnumSet;
import java.util.LinkedHashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.packet.Message;

/**
 * Dialog for one incoming call. All instances share a static queue, so only one call dialog is on
 * screen at a time; the next is shown when the current one is dismissed.
 */
public class IncomingCallDialogFragment extends DialogFragment {
	
	private static final String TAG = null;
	
	// Pending incoming calls keyed by JID; only the first one is shown at a time.
	private static LinkedHashMap<String, IncomingCallDialogFragment> dialogQueue = new LinkedHashMap<String, IncomingCallDialogFragment>();
	
	private RenriVikApplication app;
	
	private TextView nameTextView;
	private RoundedNetworkImageView avatarImageView;
	
	private User user;
	private String jid;
	private EnumSet<VideoMedium> media;
	
	private Ringtone ringtone;
	private Vibrator vibrator;
	
	/**
	 * Shows the dialog at once only when nothing else is queued; otherwise it waits in the queue.
	 * A second call from the same jid replaces the queued fragment but keeps that jid's original
	 * queue position.
	 */
	public static void show(FragmentManager fm, String jid, EnumSet<VideoMedium> media) {
		IncomingCallDialogFragment fragment = new IncomingCallDialogFragment();
		fragment.setJid(jid);
		fragment.setMedia(media);
		
		synchronized (dialogQueue) {
			if (dialogQueue.isEmpty()) {
				fragment.show(fm, "INCOMING_CALL_DIALOG");
			}
			
			dialogQueue.put(jid, fragment);
		}
	}
	
	/**
	 * Removes the jid's dialog from the queue. It is dismissed only if it is resumed, so a call
	 * that is queued but not yet shown is simply dropped.
	 */
	public static void dismissDialogWithJid(String jid) {
		IncomingCallDialogFragment fragment = null;
		
		synchronized (dialogQueue) {
			fragment = dialogQueue.get(jid);
			dialogQueue.remove(jid);
		}
		
		if (fragment != null && fragment.isResumed()) {
			fragment.dismiss();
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
	
	public void setMedia(EnumSet<VideoMedium> media) {
		// Copies the set so later changes by the caller don't alter the media of the queued call.
		// A null argument throws.
		this.media = EnumSet.copyOf(media);
	}

	/**
	 * Saves jid and media so onCreateDialog can restore them when the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("jid", this.jid);
		outState.putStringArray("media", VideoMedium.enumSetToStringArray(this.media));
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		app = (RenriVikApplication)getActivity().getApplication();
		vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		
		if (savedInstanceState != null) {
			String jidState = savedInstanceState.getString("jid");
			
			if (jidState != null) {
				this.jid = jidState;
			}
			
			String[] mediaState = savedInstanceState.getStringArray("media");
			
			if (mediaState != null) {
				this.media = VideoMedium.stringArrayToEnumSet(mediaState);
			}
		}

		// Needed to receive UserProfileUpdatedEvent for the avatar. onDismiss unregisters it.
		app.eventBus.register(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.incoming_call_dialog, null);
		nameTextView = (TextView)view.findViewById(R.id.name);
		avatarImageView = (RoundedNetworkImageView)view.findViewById(R.id.photoImageView);
		
		user = app.getUserInfo(jid);
		
		// Returns a plain error dialog before any buttons are added or any ringing starts.
		if (user == null) {
			Log.e(TAG, "Calling user could not be found: " + jid);
			return builder
					.setTitle("Error")
					.setMessage("Calling user could not be found")
					.create();
		}
		
		nameTextView.setText(user.displayName);
		
		// Without a large photo, the profile is fetched off the main thread. onEventMainThread
		// then sets the avatar when the update event arrives.
		if (user.photoLarge == null) {
			
			BackgroundExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					user.updateProfile();
				}
			});
		}
		else {
			updateUserPhoto();
		}
		
		if (app.getCurrentVideoJid() != null) {
			view.findViewById(R.id.currentCallWarning).setVisibility(View.VISIBLE);
		}
		
		builder
		.setView(view)
		.setPositiveButton(R.string.answer, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int id) {
				silence();
				
				app.eventBus.post(new VideoRequestedEvent(jid, VideoRequestedEvent.Role.CALLEE, getMedia(), VideoRequestedEvent.RequestType.NEW_CALL));
				dismiss();
			}
		})			
		.setNeutralButton(R.string.decline, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int id) {
				silence();

				Message resp = new Message(jid, Message.Type.chat);
				resp.addExtension(VideoExtension.createDeclineAction());
				app.sendPacket(resp);
				
				dismiss();
			}
		})
		.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int id) {
				silence();				
				dismiss();
			}
		});
		
		// Title precedence when several media are present: screen share, then video, then audio.
		if (media.contains(VideoMedium.SCREEN)) {
			builder.setTitle(R.string.incoming_screen_share);
		}
		else if (media.contains(VideoMedium.VIDEO)) {
			builder.setTitle(R.string.incoming_video_call);
		}
		else if (media.contains(VideoMedium.AUDIO)) {
			builder.setTitle(R.string.incoming_audio_call);
		}
		else {
			builder.setTitle(R.string.incoming_call);
		}
		
		if (app.prefs.videoRing().get()) {
			String incomingRingtone = app.prefs.videoRingtoneUri().get();
			Uri ringtoneUri = null;
			
			try {
				// A blank preference means the system default ringtone.
				if (StringUtils.isBlank(incomingRingtone)) {
					ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE); 
				}
				else {
					ringtoneUri = Uri.parse(incomingRingtone);
				}
				
				if (ringtoneUri != null) {
					ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
					ringtone.play();
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Could not play incoming call ringtone: " + ringtoneUri, e);
			}
		}
		
		if (app.prefs.videoVibrate().get()) {
			// Repeat index 0 loops the pattern until silence() cancels it. Vibration is skipped
			// while a call is already active.
			if (vibrator != null && vibrator.hasVibrator() && !app.videoManager.isCallActive()) {
				vibrator.vibrate(Constants.CALL_VIBRATION_PATTERN, 0);
			}
		}
		
		// Back press and outside taps can't close it, so the user must answer, decline or ignore.
		builder.setCancelable(false);

		return builder.create();
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// Stops ringing however the dialog was closed, including through dismissDialogWithJid.
		silence();
		
		IncomingCallDialogFragment nextFragment = null;
		
		synchronized (dialogQueue) {
			dialogQueue.remove(jid);
			
			// Takes the oldest remaining call in insertion order.
			for(IncomingCallDialogFragment frag : dialogQueue.values()) {
				nextFragment = frag;
				break;
			}
		}
		
		super.onDismiss(dialog);
		
		app.eventBus.unregister(this);
		
		if (nextFragment != null && app.getCurrentActivity() instanceof FragmentActivity) {
			nextFragment.show(((FragmentActivity)app.getCurrentActivity()).getSupportFragmentManager(), "INCOMING_CALL_DIALOG");
		}
		else if (nextFragment != null) {
			synchronized (dialogQueue) {
				dialogQueue.clear();
			}
		}
	}
	
	
	/**
	 * Called from each button and again from onDismiss, so it must tolerate repeated calls.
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
	
	private void updateUserPhoto() {
		if (user.photoLarge != null) {
			avatarImageView.setImageUrl(user.photoLarge, app.imageLoader);
		}
	}
}
