/*
 * Models notification preferences read from JSON through Gson's SerializedName mapping: each
 * Notifications field lists client tokens for one notification type, and isEnabled reports whether
 * the mobile token is among them. The static map turns a local push setting key into the server
 * type name, which can then be passed to isEnabled. INVALID stands for preferences that carry no
 * Notifications at all.
 */
package com.renrivik.api;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegacyPreferences {
  /**
   * Its notifications field is null, so code must check for this instance before calling isEnabled
   * through it.
   */
  public static LegacyPreferences INVALID = new LegacyPreferences(null);

  public static final String NOTIFICATION_MENTION = "mention";
  public static final String NOTIFICATION_OTO_MESSAGE = "oto_message";
  public static final String NOTIFICATION_ROOM_INVITE = "room_invite";
  public static final String NOTIFICATION_CLIENT_EMAIL = "email";
  /**
   * isEnabled looks only for this token, so the mobile entry of each list alone decides the
   * result.
   */
  public static final String NOTIFICATION_CLIENT_MOBILE = "ios";
  public static final String NOTIFICATION_OTO_CALL = "oto_call";

  private static final Map<String, String> SHARED_PREF_TO_SERVER_KEY;

  static {
    Map<String, String> sharedPrefToServerKeyInit = new HashMap<String, String>();
    sharedPrefToServerKeyInit.put("pushRoomMentions", NOTIFICATION_MENTION);
    sharedPrefToServerKeyInit.put("pushOtoCalls", NOTIFICATION_OTO_CALL);
    sharedPrefToServerKeyInit.put("pushOtoMessages", NOTIFICATION_OTO_MESSAGE);
    sharedPrefToServerKeyInit.put("pushRoomInvites", NOTIFICATION_ROOM_INVITE);
    SHARED_PREF_TO_SERVER_KEY = Collections.unmodifiableMap(sharedPrefToServerKeyInit);
  }

  /**
   * Returns null for any key outside the four mapped ones; for example pushOtoCalls gives
   * oto_call.
   */
  public static String getServerKeyForSharedPrefKey(String key) {
    return SHARED_PREF_TO_SERVER_KEY.get(key);
  }

  public final Notifications notifications;

  public LegacyPreferences(Notifications notifications) {
    this.notifications = notifications;
  }

  @Override
  public String toString() {
    return "LegacyPreferences{"
        + "notifications=" + notifications
        + '}';
  }

  public static class Notifications {
    @SerializedName(NOTIFICATION_MENTION)
    private final List<String> mention;
    @SerializedName(NOTIFICATION_OTO_CALL)
    private final List<String> otoCall;
    @SerializedName(NOTIFICATION_OTO_MESSAGE)
    private final List<String> otoMessage;
    @SerializedName(NOTIFICATION_ROOM_INVITE)
    private final List<String> roomInvite;

    Notifications(List<String> mention,
        List<String> otoCall,
        List<String> otoMessage,
        List<String> roomInvite) {
      this.mention = mention;
      this.otoCall = otoCall;
      this.otoMessage = otoMessage;
      this.roomInvite = roomInvite;
    }

    /**
     * Throws for any name other than the four type constants, and a null name fails in the switch
     * itself. The list consulted must be non-null; Gson leaves a field null when its key is absent
     * from the JSON.
     */
    public boolean isEnabled(String preferenceName) {
      switch (preferenceName) {
        case NOTIFICATION_MENTION:
          return mention.contains(NOTIFICATION_CLIENT_MOBILE);
        case NOTIFICATION_OTO_MESSAGE:
          return otoMessage.contains(NOTIFICATION_CLIENT_MOBILE);
        case NOTIFICATION_ROOM_INVITE:
          return roomInvite.contains(NOTIFICATION_CLIENT_MOBILE);
        case NOTIFICATION_OTO_CALL:
          return otoCall.contains(NOTIFICATION_CLIENT_MOBILE);
        default:
          throw new RuntimeException("invalid notification pref " + preferenceName);
      }
    }

    @Override
    public String toString() {
      return "Notifications{"
          + "mention=" + mention
          + ", otoCall=" + otoCall
          + ", otoMessage=" + otoMessage
          + ", roomInvite=" + roomInvite
          + '}';
    }
  }
}
