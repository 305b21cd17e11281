/*
 * Applies sed-style corrections of the form s/old/new/, sent as a chat message, to an earlier
 * message. correct accepts the edit only when it is a single line, arrives within a minute of the
 * original and matches the pattern. It then returns a new message, built from the edit, that
 * replaces the original and has the first match substituted; in every other case it returns the
 * original unchanged.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.MessageData;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RenriVikNinjaEdit {
    /**
     * Matches s/old/new with an optional trailing slash, where old must be non-empty and neither
     * part may contain a slash; for example "s/teh/the/" gives groups "teh" and "the".
     */
    private static final Pattern NINJA_EDIT_PATTERN = Pattern.compile("^s/([^/]+)/([^/]*)/?$");
    private static final int EDIT_WINDOW = 60000;

    public static MessageData correct(RenriVikMessage editMessage, MessageData originalMessage) {
        if (editMessage.messageBody.contains("\n")) {
            return originalMessage;
        }

        long originalTimestamp = EpochTimeUtility.getMillisEpoch(originalMessage.microsEpoch);
        long editTimestamp = editMessage.getMillisEpoch();

        // A zero timestamp counts as unknown and rejects the edit; an edit 60001 ms after the
        // original is rejected, while one at exactly 60000 ms is accepted.
        if (originalTimestamp == 0 || editTimestamp == 0 || editTimestamp - originalTimestamp > EDIT_WINDOW) {
            return originalMessage;
        }

        Matcher matcher = NINJA_EDIT_PATTERN.matcher(editMessage.messageBody);
        if (!matcher.find()) {
            return originalMessage;
        }

        // Quoting makes both parts literal, so "s/1.5/$2/" replaces the first literal "1.5" with
        // "$2" instead of treating either part as regex syntax.
        final String textToReplace = Pattern.quote(matcher.group(1));
        String replacementText = matcher.group(2) != null ? Matcher.quoteReplacement(matcher.group(2)) : "";
        String newBody = originalMessage.body.replaceFirst(textToReplace, replacementText);

        return MessageData.newBuilder(MessageDataMapper.toData(editMessage))
                .replacesMid(originalMessage.mid)
                .body(newBody)
                .status(RenriVikMessageStatus.CONFIRMED.getValue())
                .type(RenriVikMessageType.CHAT.getValue())
                .build();
    }

    /**
     * Callers of the two getters below should check isNinjaEdit first, because a message that does
     * not match throws IllegalArgumentException.
     */
    private static Matcher checkNinjaEdit(String message) {
        Matcher matcher = NINJA_EDIT_PATTERN.matcher(message);
        if (!matcher.find()) {
            throw new IllegalArgumentException("not a ninja edit");
        }
        return matcher;
    }

    public static String getTextToReplace(String message) {
        return checkNinjaEdit(message).group(1);
    }

    public static String getReplacementText(String message) {
        return checkNinjaEdit(message).group(2);
    }

    public static boolean isNinjaEdit(RenriVikMessage chatMessage) {
        return chatMessage != null && isNinjaEdit(chatMessage.messageBody);
    }

    public static boolean isNinjaEdit(String message) {
        return StringUtils.isNotEmpty(message) && NINJA_EDIT_PATTERN.matcher(message).find();
    }
}
