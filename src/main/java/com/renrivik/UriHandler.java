/*
 * Turns a link path into a chat to open. The first segment names a resource kind and the second
 * gives its value. A known target's jid is stored as the application's pending chat and posted,
 * with the link's message, as a share event. handleUri returns false when there is no link or the
 * target is unknown, showing a toast in the latter case. It throws MalformedURLException for any
 * path it cannot parse. The other two public methods only test a link's host or its call
 * parameter.
 */
package com.renrivik;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.PendingShare;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UriHandler {
    private static final String TAG = "UriHandler";
    private static final String ROOM_RESOURCE_NAME = "room";
    private static final String USER_RESOURCE_NAME = "user";
    private static final String IDP_RETURN_FROM_BROWSER = "idp_return_from_browser";
    private final RenriVikApplication app;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;
    private final Context context;

    public UriHandler(RenriVikApplication app, RoomRepository roomRepository, UserRepository userRepository, Context context) {
        this.app = app;
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.context = context;
    }

    public boolean handleUri(Uri uri) throws MalformedURLException {
        if (uri == null) return false;

        List<String> segments = uri.getPathSegments();
        // An empty path, such as a bare host, is rejected before any segment is read.
        if (segments.size() < 1) throw new MalformedURLException();

        String resourceName = segments.get(0);

        // The lobby needs only the first segment, matched ignoring case.
        if (StringUtils.equalsIgnoreCase("lobby", resourceName)) {
            app.setPendingChatJid("lobby@lobby.renrivik.com");
            return true;
        }

        if (segments.size() < 2) throw new MalformedURLException();

        String resourceValue = segments.get(1);

        List<String> invalidResourceNames = Arrays.asList(
                UserRepository.FAKE_DORY_USER.mentionName,
                UserRepository.FAKE_ALL_USER.mentionName,
                UserRepository.FAKE_HERE_USER.mentionName
        );

        // The kind must be exactly 'room' or 'user' in lower case. A value that is a reserved
        // mention name, with or without '@' characters, is refused, and a path like /team/5 also
        // throws.
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourceValue)
                || !Arrays.asList(ROOM_RESOURCE_NAME, USER_RESOURCE_NAME).contains(resourceName)
                || invalidResourceNames.contains(StringUtils.replace(resourceValue, "@", ""))) {
            throw new MalformedURLException();
        }

        // Null when the link has no message parameter; it is passed into the share as it is.
        String message = uri.getQueryParameter("message");
        String targetJid = getTargetJid(resourceName, resourceValue);
        if (targetJid == null) {
            String errorMessage = context.getString(R.string.resource_x_doesnt_exist, resourceName, resourceValue);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        app.setPendingChatJid(targetJid);
        new PendingShareRequestedEvent(new PendingShare(null, message, null, targetJid)).post();

        // True only if the pending jid set above reads back as non-null.
        return app.getPendingChatJid() != null;
    }

    /**
     * Compares the host exactly, case included.
     */
    public boolean shouldHandleSAMLUri(Uri uri) {
        return uri != null && uri.getHost() != null && uri.getHost().equals(IDP_RETURN_FROM_BROWSER);
    }

    // a room is looked up by id or name, a user by id, mention name or email
    private String getTargetJid(String resourcePath, String resourceValue) {

        ChatHost chatHost = null;
        // A digit-only value beyond int range, e.g. "12345678901", is not treated as an id and
        // goes straight to the fallbacks.
        boolean isObjectId = StringUtils.isNumeric(resourceValue) && fitsInInt(resourceValue);
        // Each lookup blocks the calling thread until the repository emits its first value, and a
        // null result moves on to the next fallback. For room/42, id 42 is tried first, then the
        // name '42'.
        if (ROOM_RESOURCE_NAME.equalsIgnoreCase(resourcePath)) {
            if (isObjectId)
                chatHost = roomRepository.getById(Integer.parseInt(resourceValue)).toBlocking().first();
            // fall back to the name
            if (chatHost == null)
                chatHost = roomRepository.getByName(resourceValue).toBlocking().first();

        } else if (USER_RESOURCE_NAME.equalsIgnoreCase(resourcePath)) {

            if (isObjectId)
                chatHost = userRepository.getUserByUserId(Integer.valueOf(resourceValue)).toBlocking().first();

            // fall back to the mention name, then the email
            if (chatHost == null)
                chatHost = userRepository.getUserByMentionName(StringUtils.replace(resourceValue, "@", "")).toBlocking().first();

            // The email lookup gets the value with any '@' kept, unlike the mention name lookup.
            if (chatHost == null)
                chatHost = userRepository.getUserByEmail(resourceValue).toBlocking().first();
        }

        return chatHost != null ? chatHost.jid : null;
    }

    private static boolean fitsInInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }



    /**
     * Only the exact lower-case values 'video' and 'voice' count; 'Video' or a missing parameter
     * gives false.
     */
    public boolean uriContainsAudioOrVideo(Uri uri) {
        String callLaunch = uri.getQueryParameter("call");
        return "video".equals(callLaunch) || "voice".equals(callLaunch);
    }
}
