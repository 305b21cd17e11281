/*
 * Logging contract taking a tag and a message at debug, verbose, info, warn and error levels, with
 * varargs overloads and an error overload that carries a Throwable.
 */
package com.atlassian.util;

public interface Logger {
	
	void debug(String tag, String message);
	void debug(String tag, String message, Object... params);
	void error(String tag, String message);
	void error(String tag, String message, Throwable th);
	void info(String tag, String message);
	void info(String tag, String message, Object... params);
	void verbose(String tag, String message);
	void verbose(String tag, String message, Object... params);
	void warn(String tag, String message);
	void warn(String tag, String message, Object... params);
	
}
