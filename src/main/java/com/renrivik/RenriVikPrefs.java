/*
 * Declares the keys, value types and defaults of the app's shared preference store. RenriVikPrefs_
 * mirrors each method as a typed field whose stored key is the method name.
 */
package com.renrivik;

import android.graphics.Color;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * With UNIQUE scope the file is named after the interface, which is why RenriVikPrefs_ opens
 * "RenriVikPrefs".
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface RenriVikPrefs {
	
	/**
	 * Methods without a Default annotation read as "" for strings and 0 for int and long, as
	 * RenriVikPrefs_ shows. Renaming any method changes its stored key, so values saved under the
	 * old name stop being read.
	 */
	String email();
    String pw();

    String oauth2Token();
    String refreshToken();

    int groupId();
    long oauth2TokenExpirationTime();
    
    /**
     * 0L here gives the same result as leaving the annotation off; it only makes the default
     * visible.
     */
    @DefaultLong(0L)
    long timeUserUpdatedToAid();
    @DefaultBoolean(false)
    boolean hasAIDUpgradeDialogBeenShown();
    
    @DefaultBoolean(false)
    boolean stayConnected();
    
    @DefaultBoolean(true)
    boolean playSounds();

    @DefaultBoolean(true)
    boolean vibrate();
    
    @DefaultInt(3)
    int maxIdleMinutes();

    
    @DefaultBoolean(true)
    boolean notifyForAllRoomMessages();
    
    @DefaultBoolean(true)
    boolean pushOtoMessages();

    @DefaultBoolean(true)
    boolean pushOtoCalls();
    
    @DefaultBoolean(true)
    boolean pushRoomMentions();

    @DefaultBoolean(true)
    boolean pushRoomInvites();
    
    @DefaultBoolean(false)
    boolean savePassword();
    
    String alertUri();

    @DefaultBoolean(false)
    boolean defaultHideImagePreviews();

    @DefaultString("chat-main.renrivik.com")
    String connectHost();

    @DefaultString("likeabosh.renrivik.com")
    String boshHost();
    
    @DefaultBoolean(true)
    boolean requireCertValidation();

    
    @DefaultBoolean(true)
    boolean videoRing();
    
    String videoRingtoneUri();

    @DefaultBoolean(true)
    boolean videoVibrate();
    
    @DefaultBoolean(true)
    boolean videoOutgoingRing();
    
    @DefaultBoolean(true)
    boolean dndWhenInCall();
    
    @DefaultBoolean(false)
    boolean preferencesMigrated();

    @DefaultBoolean(true)
    boolean autoLogin();

    /**
     * registrationId and gcmRegistrationId are separate keys, so writing one leaves the other as
     * it was.
     */
    String registrationId();

    String gcmRegistrationId();

    @DefaultBoolean(false)
    boolean isReconnection();

    @DefaultInt(0)
    int lastSelectedTabIndex();

    int lastSeenVersion();

    String videoSupport();

    String jidToFocus();

    /**
     * Stored and read as an int, so writes to this key must go through an int field.
     */
    @DefaultInt(5223)
    int connectPort();

    @DefaultString("www.renrivik.com")
    String webHost();

    @DefaultString("api.renrivik.com")
    String apiHost();

    @DefaultString("conf.renrivik.com")
    String mucHost();

    @DefaultString("chat.renrivik.com")
    String chatHost();

    @DefaultString("http://www.renrivik.com/img/emoticons")
    String emoticonPathPrefix();

    /**
     * Unset reads 0, the same value an unannotated int would get.
     */
    @DefaultInt(0)
    int deviceIdVersion();

    /**
     * Color.WHITE is the int -1, which is the default RenriVikPrefs_ returns.
     */
    @DefaultInt(Color.WHITE)
    int containerBackgroundColor();

}
