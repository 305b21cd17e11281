/*
 * Gathers the app's account, session, notification, server and display settings as typed
 * preference handles over one SharedPreferences file. Each key constant pairs with an accessor
 * that passes the key and a default to a SharedPrefs factory method. The returned IntPref,
 * StringPref, LongPref or BooleanPref therefore reads that default when the key is absent. The
 * server host accessors default to the *_DEFAULT constants declared next to their keys, while the
 * port and connection timeout defaults are fixed numbers.
 */
package com.renrivik.pref;

import android.content.Context;
import android.graphics.Color;

/**
 * Typed accessors over the private "RenriVikPrefs" preferences file. The string values are the
 * stored keys, so renaming one leaves earlier saved values unread. Each accessor builds a new
 * wrapper per call; only the key and default stay fixed.
 */
public class RenriVikPrefs extends SharedPrefs {
    /**
     * Name of the preferences file opened by the constructor; changing it points every accessor at
     * a different file that holds none of the earlier values.
     */
    public static final String HIP_CHAT_PREFS = "RenriVikPrefs";

    public static final String EMAIL = "email";
    public static final String PW = "pw";
    public static final String OAUTH_2_TOKEN = "oauth2Token";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String SAML_IDP_PRIVATE_KEY = "saml_idp_private_key";
    public static final String AUTH_CODE = "auth_code";
    public static final String GROUP_ID = "groupId";
    public static final String OAUTH_2_TOKEN_EXPIRATION_TIME = "oauth2TokenExpirationTime";
    public static final String STAY_CONNECTED = "stayConnected";
    public static final String PLAY_SOUNDS = "playSounds";
    /**
     * These two keys are upper-case strings, unlike the camelCase keys around them; stored values
     * are found only under this exact spelling.
     */
    public static final String READ_ONLY = "RENRIVIK_READ_ONLY_PREF";
    public static final String READ_ONLY_URL = "RENRIVIK_READ_ONLY_URL";

    public static final String VIBRATE = "vibrate";
    public static final String MAX_IDLE_MINUTES = "maxIdleMinutes";
    public static final String NOTIFY_FOR_ALL_ROOM_MESSAGES = "notifyForAllRoomMessages";
    public static final String LAST_SUCCESSFUL_SYNC_TIMESTAMP = "lastSuccessfulSyncTimestamp";
    public static final String PUSH_OTO_MESSAGES = "pushOtoMessages";
    public static final String PUSH_OTO_CALLS = "pushOtoCalls";

    public static final String PUSH_ROOM_MENTIONS = "pushRoomMentions";
    public static final String PUSH_ROOM_INVITES = "pushRoomInvites";
    public static final String SAVE_PASSWORD = "savePassword";
    public static final String DEFAULT_HIDE_IMAGE_PREVIEWS = "defaultHideImagePreviews";

    public static final String ALERT_URI = "alertUri";

    public static final String CONNECT_HOST = "connectHost";
    /**
     * Default returned by connectHost when nothing is stored under CONNECT_HOST.
     */
    public static final String CHAT_MAIN_DEFAULT = "xmpp-main.service.example";

    public static final String BOSH_HOST = "boshHost";
    public static final String BOSH_HOST_DEFAULT = "bind.service.example";

    public static final String REQUIRE_CERT_VALIDATION = "requireCertValidation";
    public static final String LOGIN_CHOOSER_SELCTION = "loginChooserSelection";
    public static final String DND_WHEN_IN_CALL = "dndWhenInCall";
    public static final String PREFERENCES_MIGRATED = "preferencesMigrated";
    public static final String AUTO_LOGIN = "autoLogin";
    public static final String REGISTRATION_ID = "registrationId";
    public static final String GCM_REGISTRATION_ID = "gcmRegistrationId";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String IS_RECONNECTION = "isReconnection";

    public static final String LAST_SELECTED_TAB_INDEX = "lastSelectedTabIndex";

    public static final String DEVICE_ID_VERSION = "deviceIdVersion";

    public static final String LAST_SEEN_VERSION = "lastSeenVersion";

    public static final String JID_TO_FOCUS = "jidToFocus";

    public static final String CONNECT_PORT = "connectPort";

    public static final String WEB_HOST = "webHost";
    public static final String WEB_HOST_DEFAULT = "www.service.example";

    public static final String API_HOST = "apiHost";
    public static final String API_HOST_DEFAULT = "api.service.example";

    public static final String MUC_HOST = "mucHost";
    public static final String MUC_HOST_DEFAULT = "conf.service.example";

    public static final String CHAT_HOST = "chatHost";
    public static final String CHAT_HOST_DEFAULT = "xmpp.service.example";

    public static final String EMOTICON_PATH_PREFIX = "emoticonPathPrefix";
    public static final String EMOTICON_PATH_PREFIX_DEFAULT = "http://www.service.example/img/emoticons";

    public static final String CONTAINER_BACKGROUND_COLOR = "containerBackgroundColor";

    public static final String CONNECTION_TIMEOUT_DURATION_MILLISECONDS = "connectionTimeoutDurationMilliseconds";
    /**
     * Default for connectionTimeoutDurationMilliseconds: 20000 ms, which is 20 seconds.
     */
    public static final int CONNECTION_TIMEOUT_DEFAULT = 20000;

    public static final String HAS_AID_UPGRADE_DIALOG_BEEN_SHOWN = "hasAIDUpgradeDialogBeenShown";

    public static final String TIME_USER_UPDATED_TO_AID = "timeUserUpdatedToAid";

    /**
     * MODE_PRIVATE keeps the file private to this app. Every instance opens the same named file,
     * so separate RenriVikPrefs objects see the same stored values.
     */
    public RenriVikPrefs(Context context) {
        super(context.getSharedPreferences(HIP_CHAT_PREFS, Context.MODE_PRIVATE));
    }

    public StringPref email() {
        return stringField(EMAIL, "");
    }

    public StringPref pw() {
        return stringField(PW, "");
    }

    public StringPref oauth2Token() {
        return stringField(OAUTH_2_TOKEN, "");
    }

    public StringPref refreshToken() {
        return stringField(REFRESH_TOKEN, "");
    }

    public StringPref samlPrivateKey() {
        return stringField(SAML_IDP_PRIVATE_KEY, "");
    }

    public StringPref authorizationCode() {
        return stringField(AUTH_CODE, "");
    }

    /**
     * Reads 0 when no group id has been stored.
     */
    public IntPref groupId() {
        return intField(GROUP_ID, 0);
    }

    public LongPref oauth2TokenExpirationTime() {
        return longField(OAUTH_2_TOKEN_EXPIRATION_TIME, 0);
    }

    public BooleanPref stayConnected() {
        return booleanField(STAY_CONNECTED, false);
    }

    /**
     * Sounds, vibration and notifications for all room messages default to on, while stayConnected
     * defaults to off.
     */
    public BooleanPref playSounds() {
        return booleanField(PLAY_SOUNDS, true);
    }

    /**
     * Read-only mode is off unless a true value has been stored.
     */
    public BooleanPref readOnlyMode() {
        return booleanField(READ_ONLY, false);
    }

    public StringPref readOnlyURL() {
        return stringField(READ_ONLY_URL, "http://www.google.com");
    }

    public BooleanPref vibrate() {
        return booleanField(VIBRATE, true);
    }

    /**
     * With no stored value, the idle limit reads 3 minutes.
     */
    public IntPref maxIdleMinutes() {
        return intField(MAX_IDLE_MINUTES, 3);
    }

    public BooleanPref notifyForAllRoomMessages() {
        return booleanField(NOTIFY_FOR_ALL_ROOM_MESSAGES, true);
    }

    /**
     * System time stamp in milliseconds representing the last successful sync
     */
    public LongPref lastSuccessfulSync() {
        // Reads 0 until a sync time is stored, so any real millisecond timestamp compares later
        // than the default.
        return longField(LAST_SUCCESSFUL_SYNC_TIMESTAMP, 0);
    }

    /**
     * All four push toggles default to true, so every push category is enabled until a false value
     * is stored.
     */
    public BooleanPref pushOtoMessages() {
        return booleanField(PUSH_OTO_MESSAGES, true);
    }

    public BooleanPref pushOtoCalls() {
        return booleanField(PUSH_OTO_CALLS, true);
    }

    public BooleanPref pushRoomMentions() {
        return booleanField(PUSH_ROOM_MENTIONS, true);
    }

    public BooleanPref pushRoomInvites() {
        return booleanField(PUSH_ROOM_INVITES, true);
    }

    /**
     * Whether or not to save a user's password
     */
    public BooleanPref savePassword() {
        return booleanField(SAVE_PASSWORD, false);
    }

    /**
     * Whether image previews are hidden by default.
     */
    public BooleanPref defaultHideImagePreviews() {
        return booleanField(DEFAULT_HIDE_IMAGE_PREVIEWS, false);
    }

    public StringPref alertUri() {
        return stringField(ALERT_URI, "");
    }

    /**
     * Falls back to CHAT_MAIN_DEFAULT, which is a different host from CHAT_HOST_DEFAULT used by
     * chatHost.
     */
    public StringPref connectHost() {
        return stringField(CONNECT_HOST, CHAT_MAIN_DEFAULT);
    }

    public StringPref boshHost() {
        return stringField(BOSH_HOST, BOSH_HOST_DEFAULT);
    }

    /**
     * Defaults to true, so validation stays on unless false is stored.
     */
    public BooleanPref requireCertValidation() {
        return booleanField(REQUIRE_CERT_VALIDATION, true);
    }

    /**
     * Backed by the LOGIN_CHOOSER_SELCTION key, whose stored string is "loginChooserSelection";
     * reads true when nothing is stored.
     */
    public BooleanPref loginCloudAccountSelected() {
        return booleanField(LOGIN_CHOOSER_SELCTION, true);
    }

    /**
     * Whether or not to disable notifications when user is already in a phone call.
     */
    public BooleanPref dndWhenInCall() {
        return booleanField(DND_WHEN_IN_CALL, true);
    }

    /**
     * Whether preferences have been migrated.
     */
    public BooleanPref preferencesMigrated() {
        return booleanField(PREFERENCES_MIGRATED, false);
    }

    public BooleanPref autoLogin() {
        return booleanField(AUTO_LOGIN, true);
    }

    public StringPref registrationId() {
        return stringField(REGISTRATION_ID, "");
    }

    /**
     * Kept under its own key, separate from registrationId, so writing one never changes the
     * other.
     */
    public StringPref gcmRegistrationId() {
        return stringField(GCM_REGISTRATION_ID, "");
    }

    /**
     * Reads the SENT_TOKEN_TO_SERVER flag, which is false until something sets it.
     */
    public BooleanPref GCMTokenToServer() {
        return booleanField(SENT_TOKEN_TO_SERVER, false);
    }

    public BooleanPref isReconnection() {
        return booleanField(IS_RECONNECTION, false);
    }

    /**
     * The index of the last selected tab.
     */
    public IntPref lastSelectedTabIndex() {
        // The default of 0 selects the first tab.
        return intField(LAST_SELECTED_TAB_INDEX, 0);
    }

    /**
     * Reads 0 when nothing is stored, so any positive stored version compares higher.
     */
    public IntPref lastSeenVersion() {
        return intField(LAST_SEEN_VERSION, 0);
    }

    public StringPref jidToFocus() {
        return stringField(JID_TO_FOCUS, "");
    }

    /**
     * The port number to connect to the jabber server on.
     */
    public IntPref connectPort() {
        // 5223 is used when no port has been stored.
        return intField(CONNECT_PORT, 5223);
    }

    public StringPref webHost() {
        return stringField(WEB_HOST, WEB_HOST_DEFAULT);
    }

    public StringPref apiHost() {
        return stringField(API_HOST, API_HOST_DEFAULT);
    }

    public StringPref mucHost() {
        return stringField(MUC_HOST, MUC_HOST_DEFAULT);
    }

    public StringPref chatHost() {
        return stringField(CHAT_HOST, CHAT_HOST_DEFAULT);
    }

    public StringPref emoticonPathPrefix() {
        return stringField(EMOTICON_PATH_PREFIX, EMOTICON_PATH_PREFIX_DEFAULT);
    }

    public IntPref containerBackgroundColor() {
        // Holds a colour as a packed int; the default is Color.WHITE.
        return intField(CONTAINER_BACKGROUND_COLOR, Color.WHITE);
    }

    public IntPref connectionTimeoutDurationMilliseconds() {
        // Reads CONNECTION_TIMEOUT_DEFAULT, 20000 ms, until another value is stored.
        return intField(CONNECTION_TIMEOUT_DURATION_MILLISECONDS, CONNECTION_TIMEOUT_DEFAULT);
    }
}
