/*
 * Reports whether the mobile or the Wi-Fi network is connected, checking mobile first. Other
 * network types are not consulted, and any exception is logged and treated as offline.
 */
package com.renrivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.atlassian.android.core.logging.Sawyer;

public class NetworkUtils {

  private static final String TAG = NetworkUtils.class.getSimpleName();

  public static boolean isNetworkOnline(Context context) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getNetworkInfo can return null for a type the device lacks, hence the null checks.
      NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      // You're on mobile if this isn't null and it's connected
      if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
        return true;
      }

      // Now check for WiFi
      networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;

    } catch (Exception ex) {
      Sawyer.e(TAG, ex, "Error checking network connection");
      return false;
    }
  }
}
