package com.atlassian.fileviewerlibrary.converter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.atlassian.fileviewerlibrary.helper.Preferences;

import java.util.UUID;

/**
 * Generates UUIDs for the app
 */
public class UUIDGenerator {

    /**
     * Held for the object's lifetime; generateUuid and getUuid both need it to be non-null.
     */
    private Context mContext;
    private UUID mUuid;

    /**
     * Constructor
     * @param context Context
     */
    public UUIDGenerator(Context context) {
        mContext = context;
    }

    /**
     * Generates a new UUID, based on WiFi MAC or ANDROID_ID
     * @return New UUID
     */
    @Deprecated
    public UUID generateUuid() {
        // Use the MAC address or ANDROID_ID to generate a (hopefully) unique UUID

        // Get the WiFi info
        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        // Get the MAC address
        String macAddress = wifiInf.getMacAddress();

        // Get the ANDROID_ID
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        UUID deviceUuid;

        // When both are present, ANDROID_ID and MAC are combined. If both are null, the same fixed string is used,
        // so every such device gets the same UUID.
        if (macAddress != null && androidId == null) {

            // Name-based UUID from the MAC
            new UUID(macAddress.hashCode(), macAddress.hashCode());
            // nameUUIDFromBytes is deterministic, so the same input always gives the same
            // name-based UUID. getBytes uses the platform default charset.
            deviceUuid = UUID.nameUUIDFromBytes(macAddress.getBytes());

        } else if (macAddress == null && androidId != null) {

            // Name-based UUID from the ANDROID_ID
            new UUID(androidId.hashCode(), androidId.hashCode());
            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes());

        } else if (macAddress != null && androidId != null) {

            // Both present: name-based UUID from the ANDROID_ID and MAC
            new UUID(androidId.hashCode(), macAddress.hashCode());
            deviceUuid = UUID.nameUUIDFromBytes((androidId + macAddress).getBytes());

        } else {

            // Fall back to a fixed value
            new UUID("affeaffeaffeaffe".hashCode(), "affeaffeaffeaffe".hashCode());
            deviceUuid = UUID.nameUUIDFromBytes("affeaffeaffeaffe".getBytes());

        }

        return deviceUuid;
    }

    /**
     * Gets the stored UUID
     * @return Stored UUID
     */
    public UUID getUuid() {
        // Read from preferences once and cached. If preferences return null, the next call tries
        // again.
        if (mUuid == null) {
            Preferences prefs = new Preferences(mContext);
            mUuid = prefs.getUuid();
        }

        return mUuid;
    }

    /**
     * Generate UUID
     * @return String of UUID
     */
    public static String getRandomRequestTag() {
        // Random and new on every call, unrelated to the device UUID.
        return UUID.randomUUID().toString();
    }

}
