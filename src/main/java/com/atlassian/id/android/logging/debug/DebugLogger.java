package com.atlassian.id.android.logging.debug;

import android.util.Log;

import com.atlassian.id.android.logging.Logger;

/**
 * <p>
 * DebugLogger enables logging within a given project or module.
 * </p><p>
 * Messages logged by this class are written to the Android log and can be viewed using LogCat
 * within the Android Studio IDE or within a terminal window by running the following on
 * an emulator or connected device.
 * <pre>
 * adb logcat -v time
 * </pre>
 * Messages can be filtered by the tag they were logged with, for example:
 * <pre>
 * adb logcat -v time [tag]:e
 * </pre>
 * Priority   Methods
 * V      	 {@link #verbose(String, String)}
 * D      	 {@link #debug(String, String)}
 * I      	 {@link #info(String, String)}
 * W      	 {@link #warn(String, String)}
 * E      	 {@link #error(String, String)}
 * </p>
 */
@SuppressWarnings({"checkstyle:finalclass","PMD.ClassNamingConventions"})
public class DebugLogger implements Logger {

    /** The default size for a logging chunk. */
    private static final int DEFAULT_CHUNK_SIZE = 1024;

    /** When true logging is enabled within this class. Logging is disabled by default. */
    private boolean canLog = false;

    @Override
    public void setCanLog(final boolean canLog) {
        this.canLog = canLog;
    }

    @Override
    public void verbose(final String tag, final String message) {
        if (canLog) {
            Log.v(tag, message);
        }
    }

    @Override
    public void verbose(final String tag, final String message, final Object... format) {
        if (canLog) {
            Log.v(tag, String.format(message, format));
        }
    }

    @Override
    public void debug(final String tag, final String message) {
        if (canLog) {
            Log.d(tag, message);
        }
    }

    @Override
    public void debug(final String tag, final String message, final Object... format) {
        if (canLog) {
            Log.d(tag, String.format(message, format));
        }
    }

    @Override
    public void info(final String tag, final String message) {
        if (canLog) {
            Log.i(tag, message);
        }
    }

    @Override
    public void info(final String tag, final String message, final Object... format) {
        if (canLog) {
            Log.i(tag, String.format(message, format));
        }
    }

    @Override
    public void warn(final String tag, final String message) {
        if (canLog) {
            Log.w(tag, message);
        }
    }

    @Override
    public void warn(final String tag, final String message, final Object... format) {
        if (canLog) {
            Log.w(tag, String.format(message, format));
        }
    }

    @Override
    public void error(final String tag, final String message) {
        if (canLog) {
            Log.e(tag, message);
        }
    }

    @Override
    public void error(final String tag, final String message, final Throwable throwable) {
        if (canLog) {
            logChunkedError(tag,  String.format("%s Exception: %s", message, Log.getStackTraceString(throwable)));
        }
    }

    @Override
    public void error(final String tag, final Throwable throwable, final String format, final Object... args) {
        if (canLog) {
            logChunkedError(tag, String.format("%s Exception: %s", String.format(format, args),
                    Log.getStackTraceString(throwable)));
        }
    }

    /** When log messages cannot be written to LogCat because of size, they can be chunked into multiple segments. */
    private static void logChunkedError(final String tag, final String logMessage) {
        if (logMessage != null && logMessage.length() != 0) {
            final int chunkSize = DEFAULT_CHUNK_SIZE;
            final int chunkCount = (int) Math.ceil(logMessage.length() / (double) chunkSize);
            int startIndex = 0;
            int chunkCounter = 1;
            do {
                final int endIndex = Math.min(startIndex + chunkSize, logMessage.length());
                final String segment = logMessage.substring(startIndex, endIndex);
                startIndex += segment.length();
                final String chunkMsg = String.format("{%d/%d}: %s", chunkCounter++, chunkCount, segment);
                Log.e(tag, chunkMsg);
            } while (startIndex < logMessage.length());
        }
    }

    @Override
    public boolean canLog() {
        return canLog;
    }
}
