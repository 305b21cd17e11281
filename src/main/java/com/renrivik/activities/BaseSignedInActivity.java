package com.renrivik.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.fragment.RetainedDataFragment;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.KeyboardUtils;

import javax.inject.Inject;

/**
 * Base of every screen shown while signed in. It says which chat it shows (getJid), opens chats
 * (showChat starts a ChatActivity unless a subclass shows them itself), keeps data across
 * configuration changes in a RetainedDataFragment, receives bus events while resumed, and answers
 * the permission requests its views make.
 */
public abstract class BaseSignedInActivity extends AppCompatActivity {

    private static final String RETAINED_DATA_TAG = "RetainedDataFragment";

    @Inject RenriVikNotificationManager notificationManager;
    @Inject RenriVikApplication app;
    @Inject PerfAnalyticsMonitor perfAnalyticsManager;
    @Inject RenriVikAnalytics analytics;

    private RetainedDataFragment retainedDataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Permiso.getInstance().setActivity(this);
        RenriVikApplication.getComponent(this).inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
        Event.eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Event.eventBus.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The jid of the chat this screen shows, or null when it shows none.
     */
    public abstract String getJid();

    public void showChat(String jid) {
        showChat(jid, false);
    }

    public void showChat(String jid, boolean addToBackStack) {
        startActivity(ChatActivity.buildIntent(this, jid));
    }

    /**
     * Called when a chat was closed; closerName says by whom or why. Screens that show the chat
     * override this.
     */
    public void closeChat(String jid, String closerName) {
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    public void onEventMainThread(FullyConnectedEvent event) {
    }

    public void retainData(String key, Object data) {
        getRetainedDataFragment().putData(key, data);
    }

    public Object getRetainedData(String key) {
        return getRetainedDataFragment().getData(key);
    }

    public void clearRetainedData(String key) {
        getRetainedDataFragment().clearData(key);
    }

    /**
     * Adds the retaining fragment on first use. It is kept in a field, so data put in before the
     * add has run is not lost; after a configuration change the retained one is found by its tag.
     */
    private RetainedDataFragment getRetainedDataFragment() {
        if (retainedDataFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            retainedDataFragment = (RetainedDataFragment) fm.findFragmentByTag(RETAINED_DATA_TAG);
            if (retainedDataFragment == null) {
                retainedDataFragment = new RetainedDataFragment();
                fm.beginTransaction().add(retainedDataFragment, RETAINED_DATA_TAG).commitAllowingStateLoss();
            }
        }
        return retainedDataFragment;
    }
}
