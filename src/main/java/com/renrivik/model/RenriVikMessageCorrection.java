/*
 * Applies sed-style "s/old/new/" chat edits to an earlier message. from turns a message whose body
 * matches the typo pattern into a correction that keeps its body, time and id. correct then
 * applies that correction to a target message and returns a rewritten copy, or null when the
 * command spans lines, either time is zero, the time gap exceeds the window or the old text is
 * absent.
 */
package com.renrivik.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RenriVikMessageCorrection
{
    /**
     * Accepts "s/teh/the/" or "s/teh/the" with optional trailing whitespace, giving group 1 "teh"
     * and group 2 "the". Neither part may be empty or contain a slash.
     */
    private static final Pattern TYPO_PATTERN = Pattern.compile("^s/([^/]+)/([^/]+)/?\\s*$");

    /**
     * Sixty seconds in milliseconds, compared against the difference between the two epoch times.
     */
    private static final int EDIT_WINDOW = 60 * 1000;

    private final String _correctionString;

    private final String _correctionMid;

    private final long _correctionTime;

    private RenriVikMessageCorrection(final String correctionString, final long origMillisEpoch, final String origMid)
    {
        _correctionString = correctionString;
        _correctionTime = origMillisEpoch;
        _correctionMid = origMid;
    }

    // Note: returned message keeps the timestamp of the given message, but takes
    // the mid of this correction when one is set
    public RenriVikMessage correct(final RenriVikMessage msg)
    {
        RenriVikMessage corrected = null;

        //command must be single-line
        if (!_correctionString.contains("\n"))
        {
            final Matcher replaceMatches = TYPO_PATTERN.matcher(_correctionString);
            if (replaceMatches.find() && msg != null)
            {
                // Quoting makes regex metacharacters literal, so "s/a.b/x/" matches only the text
                // a.b, and any $ or \ in the replacement is inserted as-is.
                final String match = Pattern.quote(replaceMatches.group(1));
                final String replacement = Matcher.quoteReplacement(replaceMatches.group(2));

                final long lastSentTime = msg.getMillisEpoch();
                final long messageTime = _correctionTime;

                // If the correction came within 60 seconds of the last chat
                if (lastSentTime != 0 && messageTime != 0 && (messageTime - lastSentTime) <= EDIT_WINDOW)
                {
                    // and if the last chat contained a match
                    if (msg.getRawBody().matches("(?s).*" + match + ".*"))
                    {
                        final String messageId = (_correctionMid == null ? msg.getMessageId() : _correctionMid);

                        corrected = RenriVikMessage.newBuilder(msg)
                                                  .messageId(messageId)
                                                  .rawBody(msg.getRawBody().replaceFirst(match, replacement))
                                                  .build();
                    }
                }
            }
        }

        return corrected;
    }

    public static RenriVikMessageCorrection from(final RenriVikMessage message)
    {
        RenriVikMessageCorrection correction = null;

        if (message != null && isTypo(message))
        {
            correction = new RenriVikMessageCorrection(message.getRawBody(), message.getMillisEpoch(), message.getMessageId());
        }

        return correction;
    }

    public static boolean isTypo(final RenriVikMessage msg)
    {
        boolean matches = false;

        // message body must match typo pattern
        if (msg != null && StringUtils.isNotEmpty(msg.getRawBody()))
        {
            final Matcher replaceMatches = TYPO_PATTERN.matcher(msg.getRawBody());
            if (replaceMatches.find())
            {
                matches = true;
            }
        }

        return matches;
    }
}
