package com.atlassian.id.android.logging;

/**
 * The Logger interface provides a common set of log methods for each log priority,
 * including error logging with exceptions. Implementing this interface
 * allows you to write your own logger.
 */
public interface Logger {
    /**
     * Enable logging within this project or module.
     *
     * @param canLog Modify setting to enable or disable logging.
     */
    void setCanLog(boolean canLog);

    /**
     * Check if logging is enabled or disabled.
     * @return The current state of logging.
     */
    boolean canLog();

    /**
     * Logs a verbose message.
     * @param tag The source of the message.
     * @param message The log message.
     */
    void verbose(String tag, String message);

    /**
     * Logs a verbose message.
     * @param tag The source of the message.
     * @param message The log message.
     * @param format The log message format arguments.
     */
    void verbose(String tag, String message, Object... format);

    /**
     * Logs a debug message.
     * @param tag The source of the message.
     * @param message The log message.
     */
    void debug(String tag, String message);

    /**
     * Logs a debug message.
     * @param tag The source of the message.
     * @param message The log message.
     * @param format The log message format arguments.
     */
    void debug(String tag, String message, Object... format);

    /**
     * Logs an info message.
     * @param tag The source of the message.
     * @param message The log message.
     */
    void info(String tag, String message);

    /**
     * Logs an info message.
     * @param tag The source of the message.
     * @param message The log message.
     * @param format The log message format arguments.
     */
    void info(String tag, String message, Object... format);

    /**
     * Logs a warning message.
     * @param tag The source of the message.
     * @param message The log message.
     */
    void warn(String tag, String message);

    /**
     * Logs a warning message.
     * @param tag The source of the message.
     * @param message The log message.
     * @param format The log message format arguments.
     */
    void warn(String tag, String message, Object... format);

    /**
     * Logs an error message.
     * @param tag The source of the error.
     * @param message The log message.
     */
    void error(String tag, String message);

    /**
     * Logs an error message with an exception.
     * @param tag The source of the exception.
     * @param throwable The exception.
     * @param format The log message format.
     * @param args The log message format arguments.
     */
    void error(String tag, Throwable throwable, String format, Object... args);

    /**
     * Logs an error message with an exception.
     * @param tag The source of the exception.
     * @param message The log message.
     * @param throwable The exception.
     */
    void error(String tag, String message, Throwable throwable);
}
