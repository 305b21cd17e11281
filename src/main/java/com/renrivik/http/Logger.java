/*
 * Defines a logging contract with five levels (verbose, debug, info, warn and error), each taking
 * a tag plus either a ready message or a format string with arguments. The exception is error,
 * whose second form takes a Throwable instead of arguments. The nested NoOpLogger gives every
 * method an empty body, so it can be passed wherever a Logger is required when all output should
 * be discarded.
 */
package com.renrivik.http;

/**
 * Logging interface used by the library for error/debug logging.
 */
public interface Logger
{
    void verbose(final String tag, final String message);

    /**
     * The format overloads leave formatting to the implementation; NoOpLogger never reads format
     * or args, so with it they may hold anything.
     */
    void verbose(final String tag, final String format, Object... args);

    void debug(final String tag, final String message);

    void debug(final String tag, final String format, Object... args);

    void info(final String tag, final String message);

    void info(final String tag, final String format, Object... args);

    void warn(final String tag, final String message);

    void warn(final String tag, final String format, Object... args);

    void error(final String tag, final String msg);

    /**
     * This is the only overload that carries an exception, and there is no formatted error
     * variant.
     */
    void error(final String tag, final String msg, Throwable tr);

    /**
     * Does nothing.
     */
    public static class NoOpLogger implements Logger
    {
        /**
         * All arguments are ignored, including a null tag or message, so a call costs only the
         * evaluation of its arguments at the call site.
         */
        @Override
        public void verbose(final String tag, final String message)
        {
            // Intentionally blank
        }

        @Override
        public void verbose(final String tag, final String format, Object... args)
        {
            // Intentionally blank
        }

        @Override
        public void debug(final String tag, final String message)
        {
            // Intentionally blank
        }

        @Override
        public void debug(final String tag, final String format, Object... args)
        {
            // Intentionally blank
        }

        @Override
        public void info(final String tag, final String message)
        {
            // Intentionally blank
        }

        @Override
        public void info(final String tag, final String format, Object... args)
        {
            // Intentionally blank
        }

        @Override
        public void warn(final String tag, final String message)
        {
            // Intentionally blank
        }

        @Override
        public void warn(final String tag, final String format, Object... args)
        {
            // Intentionally blank
        }

        @Override
        public void error(final String tag, final String msg)
        {
            // Intentionally blank
        }

        @Override
        public void error(final String tag, final String msg, final Throwable tr)
        {
            // Intentionally blank
        }
    }
}
