/*
 * Tracks app-wide UI state from activity lifecycle callbacks: which activity was last resumed,
 * whether any activity is started (the app's visibility), and the most recently focused chat id,
 * which is also persisted in preferences. Visibility changes are posted as
 * AppVisibilityChangeEvent when the started count moves between zero and one, ignoring
 * configuration changes. Showing and closing chats are moved onto the main thread, then either
 * handed to the resumed signed-in activity or done by starting a new activity. Per-chat draft text
 * and attachments live in memory and are dropped on a disconnect that does not reconnect, which
 * may also swap in the signed-out screen.
 */
package com.renrivik.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.events.AppVisibilityChangeEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.FileInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "AppStateManager";
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    private final PerfAnalyticsMonitor perfMonitor;
    private HashMap<String, String> savedMessageInput = new HashMap<>();
    private HashMap<String, FileInfo> savedFileAttachmentInput = new HashMap<>();
    private final RenriVikApplication app;
    private final RenriVikPrefs prefs;

    /**
     * Cache of the focused chat id; getLatestJid refills it from preferences when it is empty, so
     * the value survives a process restart.
     */
    String latestJid;
    // To flag if the app is in background using
    // startedActivityCount and if the screen is being rotated to consider the edge case
    // of the screen rotation and entering background state at the same time.
    private int startedActivityCount;
    /**
     * Set from isChangingConfigurations on pause and stop; while true, onActivityStarted skips its
     * increment, matching the decrement onActivityStopped also skipped, so a rotation leaves the
     * count unchanged.
     */
    private boolean rotating;
    /**
     * Weak so that this long-lived manager does not keep a finished activity alive; it is set on
     * each resume and never reset here, so it can still point at a paused or stopped activity.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Lets firstActivityLaunch be reported once, for the first signed-in or signed-out activity
     * created; other activity types created earlier do not use it up.
     */
    private boolean coldStart = true;

    public AppStateManager(RenriVikApplication app, RenriVikPrefs prefs, PerfAnalyticsMonitor perfMonitor) {
        this.app = app;
        this.prefs = prefs;
        this.perfMonitor = perfMonitor;

        Event.eventBus.register(this);
    }

    /**
     * The persisted value is read only when the cache is null or empty, and the result can still
     * be null or empty if nothing was stored.
     */
    public String getLatestJid() {
        if (TextUtils.isEmpty(latestJid)) {
            latestJid = prefs.jidToFocus().get();
        }
        return latestJid;
    }

    public void setLatestJid(String newJid) {
        // Null or empty ids are ignored so they never overwrite the stored focus; clearLatestJid
        // is the way to reset it.
        if (TextUtils.isEmpty(newJid)) return;

        latestJid = newJid;
        prefs.jidToFocus().set(newJid);
    }

    public void clearLatestJid() {
        latestJid = null;
        prefs.jidToFocus().delete();
    }

    public void showChat(final Context context, final String jid) {
        showChatOnMainThread(context, jid, false);
    }

    public void showChat(final Context context, final String jid, boolean addToBackstack) {
        showChatOnMainThread(context, jid, addToBackstack);
    }

    public void showChatOnMainThread(final Context context, final String jid, final boolean addToBackstack) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                doShowChat(context, jid, addToBackstack);
            }
        });
    }

    /**
     * The cases are tried in order: a visible app with a signed-in activity in front switches chat
     * in place; otherwise, if signed in, a new activity is started; otherwise ServerDomainActivity
     * is started. Only the first two record chatJoined.
     */
    private void doShowChat(Context context, String jid, boolean addToBackstack) {
        if (isAppVisible() && currentActivity != null && currentActivity.get() instanceof BaseSignedInActivity) {
            perfMonitor.chatJoined(jid);
            ((BaseSignedInActivity) currentActivity.get()).showChat(jid, addToBackstack);
        } else if (app.isSignedIn()) {
            perfMonitor.chatJoined(jid);

            Intent chatActivityIntent;
            boolean isDualPane = context.getResources().getBoolean(R.bool.is_dual_pane);
            if (isDualPane) {
                chatActivityIntent = HomeActivity.createIntent(context, jid);
            } else {
                chatActivityIntent = ChatActivity.buildIntent(context, jid);
            }
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            chatActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(chatActivityIntent);
        } else {
            Intent intent = new Intent(context, ServerDomainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }

    /**
     * Asks the front activity rather than latestJid; returns null when no signed-in activity was
     * resumed or the reference has been collected.
     */
    public String getFocusedJid() {
        if (currentActivity != null && currentActivity.get() instanceof BaseSignedInActivity) {
            return ((BaseSignedInActivity) currentActivity.get()).getJid();
        }
        return null;
    }

    private void logout() {
        clearLatestJid();
        savedMessageInput.clear();
        savedFileAttachmentInput.clear();

        // Only a signed-in activity is finished and replaced; CLEAR_TASK with NEW_TASK drops the
        // rest of the task so the signed-out screen becomes its root.
        if (getCurrentActivity() != null && getCurrentActivity() instanceof BaseSignedInActivity) {
            getCurrentActivity().finish();
            Intent intent = SignedOutActivity.createIntent(app);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
        }
    }

    public Activity getCurrentActivity() {
        return (currentActivity != null) ? currentActivity.get() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (coldStart && (activity instanceof BaseSignedInActivity || activity instanceof SignedOutActivity)) {
            coldStart = false;
            perfMonitor.firstActivityLaunch(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Visibility is checked before the increment, so the event fires only on the 0 to 1 step:
        // starting A from count 0 posts it and gives 1, then starting B gives 2 with no event.
        if (!rotating) {
            if (!isAppVisible()) {
                new AppVisibilityChangeEvent(true).post();
                Sawyer.w(TAG, "Posting visibility change: foregrounded");
            }
            startedActivityCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        rotating = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // In a normal switch from A to B, B starts (count 2) before A stops (count 1), so the
        // count stays above zero and no backgrounded event is posted.
        rotating = activity.isChangingConfigurations();
        if (!rotating) {
            startedActivityCount--;
            // With the stayConnected preference on, backgrounding is never announced, although
            // foregrounding still is.
            if (!isAppVisible() && !prefs.stayConnected().get()) {
                Event.eventBus.post(new AppVisibilityChangeEvent(false));

                Sawyer.w(TAG, "Posting visibility change: backgrounded");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // no op
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // no op
    }

    public void closeFocusedChat(String jid, String error) {
        closeFocusedChatOnMainThread(jid, error);
    }

    private void closeFocusedChatOnMainThread(final String jid, final String error) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                doCloseFocusedChat(jid, error);
            }
        });
    }

    private void postOnMainThread(Runnable runnable) {
        // Runs at once when already on the main thread, so the effect is visible before the call
        // returns; from any other thread it is queued instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            MAIN_THREAD_HANDLER.post(runnable);
        }
    }

    private void doCloseFocusedChat(String jid, String error) {
        // The stored focus is cleared only when the closed chat is the latest one; the front
        // activity is asked to close the chat either way.
        if (StringUtils.equals(jid, getLatestJid())) {
            clearLatestJid();
        }

        if (currentActivity != null && currentActivity.get() instanceof BaseSignedInActivity) {
            ((BaseSignedInActivity) currentActivity.get()).closeChat(jid, error);
        }
    }

    public void onEventMainThread(DisconnectedEvent e) {
        // Disconnect types that reconnect keep all state; any other type runs logout, wiping the
        // focus and drafts.
        if (!e.getType().usesReconnect()) {
            logout();
        }
    }

    public void saveMessageInput(String jid, String savedInput) {
        // An empty draft removes the entry, so getSavedMessageInput then returns null; a null
        // savedInput throws NullPointerException here.
        if (savedInput.length() > 0) {
            savedMessageInput.put(jid, savedInput);
        } else {
            savedMessageInput.remove(jid);
        }
    }

    public String getSavedMessageInput(String jid) {
        return savedMessageInput.get(jid);
    }

    public void saveFileAttachmentInput(String jid, FileInfo fileInfo) {
        // Passing null clears the saved attachment for that chat.
        if (fileInfo != null) {
            savedFileAttachmentInput.put(jid, fileInfo);
        } else {
            savedFileAttachmentInput.remove(jid);
        }
    }

    public FileInfo getSavedFileAttachmentInput(String jid) {
        return savedFileAttachmentInput.get(jid);
    }

    /**
     * Derived only from the started count, so it stays true through a rotation because that stop
     * is not counted.
     */
    public boolean isAppVisible() {
        return startedActivityCount > 0;
    }
}
