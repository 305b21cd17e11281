/*
 * Wraps the RenriVikPrefs SharedPreferences file in typed fields. Each getter returns a field
 * object bound to a key and to the default used when that key is absent, and edit() returns a
 * RenriVikPrefsEditor_ over the same preferences. The editor's methods name the same keys with no
 * defaults, since defaults matter only on read. They return fields typed on the editor, so several
 * writes can be chained on one editor.
 */
package com.renrivik;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed access to the single "RenriVikPrefs" preferences file; every getter pairs a stored key with
 * the value returned when that key is absent.
 */
public final class RenriVikPrefs_
    extends SharedPreferencesHelper
{

    /**
     * Mode 0 is Context.MODE_PRIVATE. Every instance opens the same file name, so a value written
     * through one RenriVikPrefs_, such as those created in C2DMManager_ and DeviceRegistrar_, is
     * read by any other.
     */
    public RenriVikPrefs_(Context context) {
        super(context.getSharedPreferences("RenriVikPrefs", 0));
    }

    /**
     * Builds a new editor on each call, backed by the same preferences this helper reads.
     */
    public RenriVikPrefsEditor_ edit() {
        return new RenriVikPrefsEditor_(getSharedPreferences());
    }

    /**
     * Key strings are the method names verbatim and are repeated in RenriVikPrefsEditor_. A getter
     * and its editor method must name the same key, or writes land where reads never look. With a
     * default of "", a missing key and a stored empty string read the same.
     */
    public StringPrefField email() {
        return stringField("email", "");
    }

    public StringPrefField pw() {
        return stringField("pw", "");
    }

    public StringPrefField oauth2Token() {
        return stringField("oauth2Token", "");
    }

    public StringPrefField refreshToken() {
        return stringField("refreshToken", "");
    }

    /**
     * Unset int keys read 0, matching the interface, where groupId has no default annotation.
     */
    public IntPrefField groupId() {
        return intField("groupId", 0);
    }

    /**
     * The default is the int literal 0 widened to long. A key must keep one type:
     * SharedPreferences throws ClassCastException when a long key is read through getInt or an int
     * key through getLong, so switching a field between int and long breaks values already stored.
     */
    public LongPrefField oauth2TokenExpirationTime() {
        return longField("oauth2TokenExpirationTime", 0);
    }

    public LongPrefField timeUserUpdatedToAid() {
        return longField("timeUserUpdatedToAid", 0);
    }

    /**
     * Keys are case-sensitive, so the capitals in this key must match the editor's key exactly.
     */
    public BooleanPrefField hasAIDUpgradeDialogBeenShown() {
        return booleanField("hasAIDUpgradeDialogBeenShown", false);
    }

    /**
     * Reading never stores the default, so an unset key keeps returning false until something
     * writes it.
     */
    public BooleanPrefField stayConnected() {
        return booleanField("stayConnected", false);
    }

    public BooleanPrefField playSounds() {
        return booleanField("playSounds", true);
    }

    public BooleanPrefField vibrate() {
        return booleanField("vibrate", true);
    }

    public IntPrefField maxIdleMinutes() {
        // Defaults in this class restate the annotations on RenriVikPrefs; if the two ever differ,
        // the value returned here is the one that applies.
        return intField("maxIdleMinutes", 3);
    }

    public BooleanPrefField notifyForAllRoomMessages() {
        return booleanField("notifyForAllRoomMessages", true);
    }

    public BooleanPrefField pushOtoMessages() {
        return booleanField("pushOtoMessages", true);
    }

    public BooleanPrefField pushOtoCalls() {
        return booleanField("pushOtoCalls", true);
    }

    public BooleanPrefField pushRoomMentions() {
        return booleanField("pushRoomMentions", true);
    }

    public BooleanPrefField pushRoomInvites() {
        return booleanField("pushRoomInvites", true);
    }

    public BooleanPrefField savePassword() {
        return booleanField("savePassword", false);
    }

    /**
     * Declared after alertUri in the interface but before it here; the order makes no difference
     * because every lookup goes by key.
     */
    public BooleanPrefField defaultHideImagePreviews() {
        return booleanField("defaultHideImagePreviews", false);
    }

    public StringPrefField alertUri() {
        return stringField("alertUri", "");
    }

    /**
     * A stored value replaces this default entirely, and a stored empty string is returned as it
     * is.
     */
    public StringPrefField connectHost() {
        return stringField("connectHost", "chat-main.renrivik.com");
    }

    public StringPrefField boshHost() {
        return stringField("boshHost", "likeabosh.renrivik.com");
    }

    public BooleanPrefField requireCertValidation() {
        return booleanField("requireCertValidation", true);
    }

    public BooleanPrefField videoRing() {
        return booleanField("videoRing", true);
    }

    public StringPrefField videoRingtoneUri() {
        return stringField("videoRingtoneUri", "");
    }

    public BooleanPrefField videoVibrate() {
        return booleanField("videoVibrate", true);
    }

    public BooleanPrefField videoOutgoingRing() {
        return booleanField("videoOutgoingRing", true);
    }

    public BooleanPrefField dndWhenInCall() {
        return booleanField("dndWhenInCall", true);
    }

    /**
     * An untouched store reads false here until the editor writes true.
     */
    public BooleanPrefField preferencesMigrated() {
        return booleanField("preferencesMigrated", false);
    }

    public BooleanPrefField autoLogin() {
        return booleanField("autoLogin", true);
    }

    public StringPrefField registrationId() {
        return stringField("registrationId", "");
    }

    /**
     * Kept apart from registrationId above; the two keys never share a value.
     */
    public StringPrefField gcmRegistrationId() {
        return stringField("gcmRegistrationId", "");
    }

    public BooleanPrefField isReconnection() {
        return booleanField("isReconnection", false);
    }

    public IntPrefField lastSelectedTabIndex() {
        return intField("lastSelectedTabIndex", 0);
    }

    /**
     * The interface gives no default for lastSeenVersion, so 0 comes from the int default.
     */
    public IntPrefField lastSeenVersion() {
        return intField("lastSeenVersion", 0);
    }

    public StringPrefField videoSupport() {
        return stringField("videoSupport", "");
    }

    public StringPrefField jidToFocus() {
        return stringField("jidToFocus", "");
    }

    public IntPrefField connectPort() {
        return intField("connectPort", 5223);
    }

    public StringPrefField webHost() {
        return stringField("webHost", "www.renrivik.com");
    }

    public StringPrefField apiHost() {
        return stringField("apiHost", "api.renrivik.com");
    }

    public StringPrefField mucHost() {
        return stringField("mucHost", "conf.renrivik.com");
    }

    public StringPrefField chatHost() {
        return stringField("chatHost", "chat.renrivik.com");
    }

    public StringPrefField emoticonPathPrefix() {
        // The default prefix has no trailing slash.
        return stringField("emoticonPathPrefix", "http://www.renrivik.com/img/emoticons");
    }

    public IntPrefField deviceIdVersion() {
        return intField("deviceIdVersion", 0);
    }

    public IntPrefField containerBackgroundColor() {
        return intField("containerBackgroundColor", -1);
    }

    /**
     * The self-typed EditorHelper parameter lets each field's put return RenriVikPrefsEditor_, so
     * writes chain as edit().email().put(...).pw().put(...) before the caller applies the editor.
     */
    public static final class RenriVikPrefsEditor_
        extends EditorHelper<RenriVikPrefsEditor_>
    {

        /**
         * Package-private, so code outside com.renrivik gets an editor only through edit().
         */
        RenriVikPrefsEditor_(SharedPreferences sharedPreferences) {
            // Hands the preferences to EditorHelper, which supplies the editor that the field
            // methods below write into.
            super(sharedPreferences);
        }

        /**
         * No default is passed here: the editor only writes, and the read default lives in the
         * getter of the same name.
         */
        public StringPrefEditorField<RenriVikPrefsEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> pw() {
            return stringField("pw");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> oauth2Token() {
            return stringField("oauth2Token");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> refreshToken() {
            return stringField("refreshToken");
        }

        public IntPrefEditorField<RenriVikPrefsEditor_> groupId() {
            return intField("groupId");
        }

        /**
         * Must stay a long field to match the getter's longField; an int written under this key
         * makes later reads fail.
         */
        public LongPrefEditorField<RenriVikPrefsEditor_> oauth2TokenExpirationTime() {
            return longField("oauth2TokenExpirationTime");
        }

        public LongPrefEditorField<RenriVikPrefsEditor_> timeUserUpdatedToAid() {
            return longField("timeUserUpdatedToAid");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> hasAIDUpgradeDialogBeenShown() {
            return booleanField("hasAIDUpgradeDialogBeenShown");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> stayConnected() {
            return booleanField("stayConnected");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> playSounds() {
            return booleanField("playSounds");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> vibrate() {
            return booleanField("vibrate");
        }

        public IntPrefEditorField<RenriVikPrefsEditor_> maxIdleMinutes() {
            return intField("maxIdleMinutes");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> notifyForAllRoomMessages() {
            return booleanField("notifyForAllRoomMessages");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> pushOtoMessages() {
            return booleanField("pushOtoMessages");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> pushOtoCalls() {
            return booleanField("pushOtoCalls");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> pushRoomMentions() {
            return booleanField("pushRoomMentions");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> pushRoomInvites() {
            return booleanField("pushRoomInvites");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> savePassword() {
            return booleanField("savePassword");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> defaultHideImagePreviews() {
            return booleanField("defaultHideImagePreviews");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> alertUri() {
            return stringField("alertUri");
        }

        /**
         * A write here overrides the host default for every later read through any RenriVikPrefs_
         * instance.
         */
        public StringPrefEditorField<RenriVikPrefsEditor_> connectHost() {
            return stringField("connectHost");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> boshHost() {
            return stringField("boshHost");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> requireCertValidation() {
            return booleanField("requireCertValidation");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> videoRing() {
            return booleanField("videoRing");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> videoRingtoneUri() {
            return stringField("videoRingtoneUri");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> videoVibrate() {
            return booleanField("videoVibrate");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> videoOutgoingRing() {
            return booleanField("videoOutgoingRing");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> dndWhenInCall() {
            return booleanField("dndWhenInCall");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> preferencesMigrated() {
            return booleanField("preferencesMigrated");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> autoLogin() {
            return booleanField("autoLogin");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> registrationId() {
            return stringField("registrationId");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> gcmRegistrationId() {
            return stringField("gcmRegistrationId");
        }

        public BooleanPrefEditorField<RenriVikPrefsEditor_> isReconnection() {
            return booleanField("isReconnection");
        }

        /**
         * Until an index is written here, the getter returns 0.
         */
        public IntPrefEditorField<RenriVikPrefsEditor_> lastSelectedTabIndex() {
            return intField("lastSelectedTabIndex");
        }

        public IntPrefEditorField<RenriVikPrefsEditor_> lastSeenVersion() {
            return intField("lastSeenVersion");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> videoSupport() {
            return stringField("videoSupport");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> jidToFocus() {
            return stringField("jidToFocus");
        }

        /**
         * Write an int here; the getter reads this key with intField and a default of 5223.
         */
        public IntPrefEditorField<RenriVikPrefsEditor_> connectPort() {
            return intField("connectPort");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> webHost() {
            return stringField("webHost");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> apiHost() {
            return stringField("apiHost");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> mucHost() {
            return stringField("mucHost");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> chatHost() {
            return stringField("chatHost");
        }

        public StringPrefEditorField<RenriVikPrefsEditor_> emoticonPathPrefix() {
            return stringField("emoticonPathPrefix");
        }

        public IntPrefEditorField<RenriVikPrefsEditor_> deviceIdVersion() {
            return intField("deviceIdVersion");
        }

        /**
         * Writes an int color; with nothing written, reads return -1.
         */
        public IntPrefEditorField<RenriVikPrefsEditor_> containerBackgroundColor() {
            return intField("containerBackgroundColor");
        }

    }

}
