/*
 * Splits and compares JID strings shaped node@domain/resource. Room JIDs have a domain starting
 * "conf.", and user JIDs one starting "chat.". Several methods throw when a separator they expect
 * is missing.
 */
package com.renrivik.util;

import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JIDUtils {
  private JIDUtils() {
    // should never be instantiated
  }

  /**
   * Drops the resource, so "n@d/r" becomes "n@d"; null or empty input comes back unchanged.
   */
  public static String bare(String jid) {
    if (StringUtils.isEmpty(jid)) {
      return jid;
    }

    int resourceSeparatorIndex = jid.indexOf("/");
    if (resourceSeparatorIndex != -1) {
      return jid.substring(0, resourceSeparatorIndex);
    } else {
      return jid;
    }
  }

  /**
   * The domain lies between the first '@' and the first '/', so "n@d/r" gives "d"; with no '@' the
   * result is null.
   */
  public static String domain(String jid) {
    int atIndex = jid.indexOf("@");
    int resourceIndex = jid.indexOf("/");
    if (atIndex == -1) {
      return null;
    } else if (resourceIndex == -1) {
      return jid.substring(atIndex + 1);
    } else {
      return jid.substring(atIndex + 1, resourceIndex);
    }
  }

  public static String node(String jid) {
    int atIndex = jid.indexOf("@");
    if (atIndex == -1) {
      return null;
    } else {
      return jid.substring(0, atIndex);
    }
  }

  public static String resource(String jid) {
    int resourceIndex = jid.indexOf("/");
    if (resourceIndex == -1) {
      return null;
    } else {
      return jid.substring(resourceIndex + 1);
    }
  }

  // Get chat's groupId from a one on one jid
  public static String getJidGroupId(String jid) {
    // "12_34@d" gives "12"; a JID with no '_' makes substring throw.
    int atIndex = jid.indexOf("_");
    return jid.substring(0, atIndex);
  }

  // Get user's id within the group from a one on one jid
  public static int getJidUserId(String jid) {
    // "12_34@d" becomes "12_34", then "34", then 34. Without '_' the whole node is parsed, a
    // non-numeric id returns 0, and no '@' throws.
    String jidUserId = jid.substring(0, jid.indexOf('@'));

    // Remove ID of group
    jidUserId = jidUserId.substring(jidUserId.indexOf('_') + 1);

    try {
      return Integer.valueOf(jidUserId);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static boolean isRoomJid(String jid) {
    // A JID with no '@' has a null domain, which startsWithIgnoreCase treats as no match, so it is
    // neither room nor user.
    return jid != null && StringUtils.startsWithIgnoreCase(domain(jid), "conf.");
  }

  public static boolean isUserJid(String jid) {
    return jid != null && StringUtils.startsWithIgnoreCase(domain(jid), "chat.");
  }

  /**
   * Room JIDs must match exactly, nickname included, while user JIDs match on their bare form.
   * Mixed kinds, nulls and other domains are never equal.
   */
  public static boolean equals(String jid1, String jid2) {
    if (isRoomJid(jid1) && isRoomJid(jid2)) {
      return StringUtils.equals(jid1, jid2);
    } else if (isUserJid(jid1) && isUserJid(jid2)) {
      return StringUtils.equals(bare(jid1), bare(jid2));
    } else {
      return false;
    }
  }

  public static int getHashedJid(String fromJid, String toJid) {
    return String.format("%s-%s", fromJid, toJid).hashCode();
  }

  public static List<String> bareJids(List<String> jids) {
    List<String> bareJids = new ArrayList<>();

    for (String jid : jids) {
      bareJids.add(JIDUtils.bare(jid));
    }

    return bareJids;
  }

  /**
   * True when the sender's bare JID is the user's own, or when its resource equals the user's
   * name.
   */
  public static boolean isMessageFromCurrentUser(RenriVikMessage message, RenriVikUser currentUser) {
    return currentUser != null
            && message != null
            && message.getFromJid() != null
            && (StringUtils.equals(bare(message.getFromJid()), currentUser.bareJid)
            || StringUtils.equals(resource(message.getFromJid()), currentUser.name));
  }
}
