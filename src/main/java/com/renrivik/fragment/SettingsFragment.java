/*
 * Builds the settings screen from an XML preference resource, fills the account rows from the
 * current session and loads the server's push notification settings into three switches. A change
 * listener marks each switch the user touches in modifiedPushPrefs, and the server response later
 * sets only the switches that are still unmarked. Tapping the alert sound row opens the system
 * ringtone picker through the parent fragment, and the chosen URI comes back through
 * onActivityResult into prefs. Each pause asks the application to save push and persistent prefs.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.api.LegacyPreferences;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.pref.RenriVikPrefs;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Preference screen backed by the shared preferences file named after RenriVikPrefs. Account rows
 * show only with a session and an email. Server push values never overwrite switches the user has
 * already changed.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Only the notification picker is opened here, so only code 12 is sent; code 13 would be used
     * for any other ringtone type, and its result goes to the superclass.
     */
    private static final int REQUEST_CODE_ALERT_RINGTONE = 12;
    private static final int REQUEST_CODE_CALL_RINGTONE = 13;
    /**
     * The shared preferences file takes the simple name of the RenriVikPrefs class.
     */
    private static final String PREFS_FILE_NAME = RenriVikPrefs.class.getSimpleName();
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * app, prefs and api are injected at the start of onCreatePreferences, and no code shown here
     * sets them anywhere else.
     */
    RenriVikApplication app;

    RenriVikPrefs prefs;

    HttpApi api;

    // Tracks which push prefs the user has changed, so values loaded from the
    // server don't overwrite the user's choices.
    private Map<String, Boolean> modifiedPushPrefs = new HashMap<>(4);
    /**
     * Resource key of the alert sound row, read in onCreatePreferences and compared in
     * onPreferenceTreeClick.
     */
    private String alertPrefKey;

    /**
     * These three keys are also the full set of switches the server response may update, so a new
     * push switch needs an entry here as well as in the XML.
     */
    public SettingsFragment() {
        modifiedPushPrefs.put("pushOtoMessages", false);
        modifiedPushPrefs.put("pushRoomMentions", false);
        modifiedPushPrefs.put("pushRoomInvites", false);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Injection has to come first, because app, prefs and api are all read later in this
        // method.
        RenriVikApplication.getComponent(getContext()).inject(this);

        // Set before addPreferencesFromResource so the inflated preferences read and write the
        // RenriVikPrefs file rather than the default shared preferences.
        getPreferenceManager().setSharedPreferencesName(PREFS_FILE_NAME);

        addPreferencesFromResource(R.xml.preferences);

        // The session and the email together decide whether the account category is shown.
        RenriVikSession session = app.getCurrentSession();
        alertPrefKey = getString(R.string.pref_alert_sound_uri_key);
        String email = app.getEmail();

        PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceManager().findPreference("pref_screen");
        if (session != null && email != null) {
            RenriVikUser user = session.user;

            // The category is added only when the screen lacks it, so it never appears twice.
            if (preferenceScreen.findPreference("pref_category_account") == null) {
                preferenceScreen.addPreference(getPreferenceManager().findPreference("pref_category_account"));
            }
            getPreferenceManager().findPreference("settings_name").setSummary(user.name);
            getPreferenceManager().findPreference("settings_email").setSummary(email);

            // Stay connected pref
            Preference stayConnectedPref = getPreferenceManager().findPreference("stayConnected");

            // The stored summary text is used as a format string, with maxIdleMinutes as its
            // single argument.
            int maxIdleMinutes = prefs.maxIdleMinutes().get() * 1;
            stayConnectedPref.setSummary(String.format(stayConnectedPref.getSummary().toString(), maxIdleMinutes));
        } else {
            // With no session or no email, the account category is taken off the screen.
            PreferenceCategory toRemove = (PreferenceCategory) getPreferenceManager().findPreference("pref_category_account");
            preferenceScreen.removePreference(toRemove);
        }

        setupSavePasswordPref();

        Preference version = getPreferenceManager().findPreference("settings_version");
        PreferenceCategory appCategory = (PreferenceCategory) getPreferenceManager().findPreference("pref_category_app");
        // If the package manager cannot find this app's own package, the whole app category is
        // removed rather than showing a row with no version.
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setSummary(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            preferenceScreen.removePreference(appCategory);
        }

        // The listener is registered before the request is made, so any switch the user changes
        // before the response arrives is already marked.
        registerNotificationPreferencesListener();

        // The request runs on the io scheduler and delivers on the main thread, where switch state
        // may be changed. Errors are only logged, and the switches keep their stored values.
        api.getV1Preferences()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LegacyPreferences>() {
                               @Override
                               public void call(LegacyPreferences legacyPreferences) {
                                   updateNotificationPreferencesFromServer(legacyPreferences);
                               }
                           },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Sawyer.e(TAG, throwable, "Error setting v1 Preferences");
                            }
                        });
    }

    /**
     * Saving a password is turned off when no password is stored (null or empty for
     * StringUtils.isEmpty). A stored password leaves the row as the XML defines it.
     */
    private void setupSavePasswordPref() {
        String password = prefs.pw().get();
        if (StringUtils.isEmpty(password)) {
            Preference savePref = getPreferenceManager().findPreference("savePassword");
            savePref.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An analytics event is posted on every resume, including the return from the ringtone
        // picker.
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_SETTINGS_CLICKED).post();
    }

    /**
     * Each lookup assumes the key exists in the XML as a two-state preference; a missing key gives
     * null, and the setter call below then throws.
     */
    private void registerNotificationPreferencesListener() {
        TwoStatePreference pushOto = getSwitchPreference("pushOtoMessages");
        TwoStatePreference pushMentions = getSwitchPreference("pushRoomMentions");
        TwoStatePreference pushInvites = getSwitchPreference("pushRoomInvites");

        Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();
                // The key is marked as changed by the user, and returning true still lets the new
                // value be stored.
                modifiedPushPrefs.put(key, true);
                return true;
            }
        };

        pushOto.setOnPreferenceChangeListener(preferenceChangeListener);
        pushMentions.setOnPreferenceChangeListener(preferenceChangeListener);
        pushInvites.setOnPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Inside this method the parameter prefs hides the injected prefs field.
     */
    private void updateNotificationPreferencesFromServer(LegacyPreferences prefs) {
        // The API response may arrive after the fragment has been detached; skip it then.
        if (!this.isAdded()) {
            return;
        }

        // INVALID is compared by reference, so only that exact instance is skipped.
        if (prefs == LegacyPreferences.INVALID) {
            return;
        }

        LegacyPreferences.Notifications notifications = prefs.notifications;
        // Example: if the user toggled pushRoomMentions before the response, its entry is true, so
        // only pushOtoMessages and pushRoomInvites are set from the server. Each shared-prefs key
        // is mapped to its server key before the lookup.
        for (Map.Entry<String, Boolean> modifiedState : modifiedPushPrefs.entrySet()) {
            TwoStatePreference switchPreference = getSwitchPreference(modifiedState.getKey());
            if (!modifiedState.getValue()) {
                switchPreference.setChecked(notifications.isEnabled(LegacyPreferences.getServerKeyForSharedPrefKey(modifiedState.getKey())));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The saves run on every pause, including when the picker activity covers this screen.
        app.savePushPrefs();
        app.savePersistentPrefs();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Only the alert sound row is handled here, and returning true consumes the click; every
        // other row keeps the default handling.
        if (preference.getKey().equals(alertPrefKey)) {
            showNotificationRingtonePicker();
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    private void showNotificationRingtonePicker() {
        showRingtonePicker(RingtoneManager.TYPE_NOTIFICATION, true, false,
                prefs.alertUri().get());
    }

    private void showRingtonePicker(int ringtoneType, boolean showDefault, boolean showSilent, String uri) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        // A null uri marks the system default notification sound as current, an empty string
        // passes a null existing URI, and any other value is parsed as the current choice. The
        // empty string is what onActivityResult stores when the picker returns no URI.
        if (uri != null) {
            if (uri.length() == 0) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
            }
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CALL_RINGTONE);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Since we get called within a DialogFragment, let the parent fragment start the request
        // so that the result is delivered back and forwarded to this fragment
        if (getParentFragment() != null) {
            // Inside SettingsDialogFragment, the parent receives the result and its
            // onActivityResult passes it back down to this fragment.
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent falls through to the superclass, and the stored URI stays unchanged.
        if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
            Uri ringtoneUri = data.getParcelableExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI is stored as an empty string, which showRingtonePicker later turns
            // back into a null existing URI.
            String value = (ringtoneUri == null) ? "" : ringtoneUri.toString();
            prefs.alertUri().set(value);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The cast assumes the key names a TwoStatePreference; a key not on the screen gives null.
     */
    private TwoStatePreference getSwitchPreference(String key) {
        return (TwoStatePreference) getPreferenceManager().findPreference(key);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
}
