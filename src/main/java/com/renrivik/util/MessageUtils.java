/*
 * Works out who sent an XMPP message, and which mention name matches a sender, using JIDUtils to
 * tell room JIDs from user JIDs.
 */
package com.renrivik.util;

import android.annotation.SuppressLint;

import com.renrivik.RenriVikApplication;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("DefaultLocale")
public class MessageUtils {
    private static final String TAG = MessageUtils.class.getSimpleName();

    public static String getSenderForMessage(Message message, RenriVikApplication context) {
        RenriVikPrefs prefs = context.prefs;
        UserRepository repository = context.userRepository;
        return getSenderForMessage(message, repository, prefs);
    }

    /**
     * A delay extension's from attribute wins, so a delayed message keeps its original sender.
     * Otherwise a room JID is mapped to a user JID by nickname, blocking until the repository
     * emits. Any other JID is returned as is.
     */
    public static String getSenderForMessage(Message message, UserRepository repository, RenriVikPrefs prefs) {
        String fromJabberId = message.getFrom();
        // Check for timestamp
        DetailedDelayInformation delayExtension = (DetailedDelayInformation) message.getExtension("urn:xmpp:delay");
        if (delayExtension != null && delayExtension.getFrom() != null) {
            fromJabberId = delayExtension.getFrom();

        } else {
            if (JIDUtils.isRoomJid(fromJabberId)) {
                String nickname = StringUtils.parseResource(fromJabberId);
                fromJabberId = repository.getJidForNickname(nickname).toBlocking().first();
            }
        }
        return fromJabberId;
    }

    public static String findMentionName(List<User> users, String senderJabberId) {
        String matchValue;
        boolean matchWithDisplayName;
        if (JIDUtils.isRoomJid(senderJabberId)) {
            matchValue = JIDUtils.resource(senderJabberId);
            matchWithDisplayName = true;
        } else if (JIDUtils.isUserJid(senderJabberId)) {
            matchValue = String.valueOf(JIDUtils.getJidUserId(senderJabberId));
            matchWithDisplayName = false;
        } else {
            return null;
        }
        for (User user : users) {
            String userMatchValue = matchWithDisplayName ? user.displayName : String.valueOf(user.id);
            if (org.apache.commons.lang3.StringUtils.equals(userMatchValue, matchValue)) {
                return user.mentionName;
            }
        }
        return null;
    }

}
