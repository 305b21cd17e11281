/*
 * Static logging front end over android.util.Log that is also an instance logger for two Logger
 * interfaces, whose methods forward to the static ones. Every output is gated by canLog, which the
 * static block sets to false, so nothing is written and the formatting variants skip String.format
 * as well. Error variants that take a Throwable append its stack trace and pass the text to
 * logChunkedError, which splits it into numbered 1024-character pieces.
 */
package com.renrivik.util;

import android.util.Log;

import com.atlassian.util.Logger;
import com.renrivik.events.Event;
import com.renrivik.events.StickyEvent;

public class DebugLog implements Logger, com.renrivik.http.Logger {
    /**
     * Switch checked by every logging method. It is package-private, so other code in
     * com.renrivik.util can change it.
     */
    static boolean canLog = false;

    static {
        canLog = false;

        if (canLog) {
            // Event handler that logs sticky events at info level and all other events at verbose.
            // It is built only when canLog is true here.
            new Object() {
                @SuppressWarnings("unused")
                public void onEvent(Event event) {
                    if (event instanceof StickyEvent)
                        DebugLog.i("EventLogger", "Event posted (sticky): %s", event);
                    else
                        DebugLog.v("EventLogger", "Event posted: %s", event);
                }
            };
        }
    }

    public static void v(String tag, String msg) {
        if (canLog)
            Log.v(tag, msg);
    }

    /**
     * The format is applied only when logging is on, so calls made while disabled do no formatting
     * work.
     */
    public static void v(String tag, String format, Object... msg) {
        if (canLog)
            Log.v(tag, String.format(format, msg));
    }

    public static void d(String tag, String msg) {
        if (canLog)
            Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... msg) {
        if (canLog)
            Log.d(tag, String.format(format, msg));
    }

    public static void i(String tag, String msg) {
        if (canLog)
            Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... msg) {
        if (canLog)
            Log.i(tag, String.format(format, msg));
    }

    public static void w(String tag, String msg) {
        if (canLog)
            Log.w(tag, msg);
    }

    public static void w(String tag, String format, Object... msg) {
        if (canLog)
            Log.w(tag, String.format(format, msg));
    }

    public static void e(String tag, String msg) {
        if (canLog)
            Log.e(tag, msg);
    }

    /**
     * The message and stack trace are joined as "<msg> Exception: <trace>" and then chunked,
     * because traces often exceed one piece.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (canLog)
            logChunkedError(tag, String.format("%s Exception: %s", msg, Log.getStackTraceString(tr)));

    }

    /**
     * The Throwable comes before the format string so that the format arguments can follow it as
     * varargs.
     */
    public static void e(String tag, Throwable tr, String format, Object... msg) {
        if (canLog)
        {
            String logMessage = String.format("%s Exception: %s", String.format(format, msg), Log.getStackTraceString(tr));
            logChunkedError(tag, logMessage);
        }
    }

    /**
     * Longest piece of the message that a single Log.e call carries.
     */
    static final int DEFAULT_CHUNK_SIZE = 1024;

    private static void logChunkedError(String tag, String msg) {
        // Null or empty text logs nothing. Without this check, the do-while would still emit one
        // empty "{1/0}: " line.
        if (msg == null || msg != null && msg.length() == 0)
            return;

        // Example: a 2500-character message gives ceil(2500/1024) = 3 pieces of 1024, 1024 and 452
        // characters, logged as {1/3}, {2/3} and {3/3}.
        int numChunks = (int)Math.ceil(msg.length() / (double)DEFAULT_CHUNK_SIZE);
        int nextIndex = 0;
        int i = 0;
        do {
            String formatted;
            int endIndex = Math.min(nextIndex + DEFAULT_CHUNK_SIZE, msg.length());
            formatted = msg.substring(nextIndex, endIndex);
            // Advancing by the length of the piece just taken leaves nextIndex equal to endIndex,
            // so the loop stops exactly at the end of the text.
            nextIndex += formatted.length();
            Log.e(tag, String.format("{%d/%d}: %s", ++i, numChunks, formatted));

        } while (nextIndex < msg.length());
    }

    /**
     * The interface methods delegate to the static ones, so canLog gates them too, and error with
     * a Throwable is chunked like e.
     */
    @Override
    public void verbose(String tag, String message) {
        v(tag, message);
    }

    @Override
    public void verbose(String tag, String format, Object... msg) {
        v(tag, format, msg);
    }

    @Override
    public void debug(String tag, String message) {
        d(tag, message);
    }

    @Override
    public void debug(String tag, String format, Object... msg) {
        d(tag, format, msg);
    }

    @Override
    public void info(String tag, String message) {
        i(tag, message);
    }

    @Override
    public void info(String tag, String format, Object... msg) {
        i(tag, format, msg);
    }

    @Override
    public void warn(String tag, String message) {
        w(tag, message);
    }

    @Override
    public void warn(String tag, String format, Object... msg) {
        w(tag, format, msg);
    }

    @Override
    public void error(String tag, String message) {
        e(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable tr) {
        e(tag, message, tr);
    }
}
