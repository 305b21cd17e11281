package com.atlassian.android.core.logging;

/**
 * Stands in for the logging library's priority (not served): the levels of {@link Sawyer}'s calls, lowest first.
 */
public enum LoggingPriority {
  VERBOSE,
  DEBUG,
  INFO,
  WARN,
  ERROR,
  ASSERT
}
