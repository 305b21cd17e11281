/*
 * Works out a device id, gives it to the XMPP service, and later fetches a GCM registration id on
 * connection when none is stored. register starts the flow: getDeviceId requests phone-state
 * permission, and the granted or denied callback builds a string of the form "ga;<id>". register's
 * callback then sets that string on the service, subscribes this object to the event bus and
 * notifies the caller. Connection events reach onEventBackgroundThread only after that
 * subscription.
 */
package com.renrivik;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.gcm.GCMManager;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

public class DeviceRegistrar
{
  private final RenriVikXmppService api;
  private final RenriVikPrefs prefs;
  private final ContentResolver contentResolver;
  private final Resources resources;
  private final TelephonyManager telephonyManager;
  private final GCMManager gcmManager;
  private final PermissionRequestManager permissionRequestManager;

  public DeviceRegistrar(final RenriVikXmppService api,
      final RenriVikPrefs prefs,
      final RenriVikApplication application,
      final TelephonyManager telephonyManager,
      final GCMManager gcmManager,
      final PermissionRequestManager permissionRequestManager)
  {
    this.api = api;
    this.prefs = prefs;
    this.contentResolver = application.getContentResolver();
    this.resources = application.getResources();
    this.telephonyManager = telephonyManager;
    this.gcmManager = gcmManager;
    this.permissionRequestManager = permissionRequestManager;
  }

  public void register(final OnDeviceRegisteredListener listener)
  {
    getDeviceId(deviceId -> {
      // Falls back to the stub id on a null or empty value, so the service always receives a "ga;"
      // string.
      api.setDeviceId(deviceId == null || deviceId.isEmpty() ? generateStubDeviceID() : deviceId);
      // The isRegistered check keeps repeated register calls from subscribing the same object
      // twice.
      if (!Event.eventBus.isRegistered(this))
        Event.eventBus.register(this);
      listener.onDeviceRegistered();
    });
  }

  public void onEventBackgroundThread(final XMPPConnectionEstablishedEvent event)
  {
    // An empty stored registration id means none has been fetched yet; once one is stored, later
    // connections skip the fetch.
    if (prefs.gcmRegistrationId().get().length() == 0)
      gcmManager.fetchRegistrationID();
  }

  public void getDeviceId(final OnDeviceIdAvailableListener listener)
  {

    generateDeviceId(listener);
  }

  private void generateDeviceId(final OnDeviceIdAvailableListener listener)
  {
    permissionRequestManager.requestPhoneStatePermission(new PermissionRequestManager.PermissionCallback()
    {
      @Override
      public void onPermissionGranted()
      {
        final String deviceId = telephonyManager.getDeviceId();
        // Example: a telephony id of 12345 gives "ga;12345"; a null id uses the Android id with a
        // "tab-" prefix instead, the same form generateStubDeviceID builds.
        String deviceIdAndPlatform = String.format("%s;%s", "ga",
            deviceId == null ? "tab-" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) : deviceId);
        listener.onDeviceIdAvailable(deviceIdAndPlatform);
      }

      @Override
      public void onPermissionDenied()
      {
        // A denied permission still completes the flow with the stub id, so register's listener
        // runs in either case.
        listener.onDeviceIdAvailable(generateStubDeviceID());
      }
    }, resources.getString(R.string.read_phone_state_permission_rationale));
  }

  // Fallback id built from the Android id when no telephony device id is available
  private String generateStubDeviceID()
  {
    String deviceID = "tab-" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    return String.format("%s;%s", "ga", deviceID);
  }

  public interface OnDeviceIdAvailableListener
  {
    void onDeviceIdAvailable(String deviceId);
  }

  public interface OnDeviceRegisteredListener
  {
    void onDeviceRegistered();
  }
}
