/*
 * Each static call passes its priority, tag, optional throwable, format and arguments through log
 * to every planted Tree in turn. A tree drops priorities that isLoggable rejects, and it runs
 * String.format only when arguments are given.
 */
package com.atlassian.android.core.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the logging library's Sawyer (not served): static log calls with a format and its arguments, handed
 * to every planted {@link Tree}. With no tree planted nothing is logged.
 */
public final class Sawyer {

  private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

  private Sawyer() {
  }

  public static void plant(Tree tree) {
    if (tree == null) {
      throw new NullPointerException("tree == null");
    }
    TREES.add(tree);
  }

  public static void v(String tag, String format, Object... args) {
    log(LoggingPriority.VERBOSE, tag, null, format, args);
  }

  public static void d(String tag, String format, Object... args) {
    log(LoggingPriority.DEBUG, tag, null, format, args);
  }

  public static void d(String tag, Throwable t, String format, Object... args) {
    log(LoggingPriority.DEBUG, tag, t, format, args);
  }

  public static void i(String tag, String format, Object... args) {
    log(LoggingPriority.INFO, tag, null, format, args);
  }

  public static void w(String tag, String format, Object... args) {
    log(LoggingPriority.WARN, tag, null, format, args);
  }

  public static void w(String tag, Throwable t, String format, Object... args) {
    log(LoggingPriority.WARN, tag, t, format, args);
  }

  public static void e(String tag, String format, Object... args) {
    log(LoggingPriority.ERROR, tag, null, format, args);
  }

  public static void e(String tag, Throwable t, String format, Object... args) {
    log(LoggingPriority.ERROR, tag, t, format, args);
  }

  public static void wtf(String tag, Throwable t, String format, Object... args) {
    log(LoggingPriority.ASSERT, tag, t, format, args);
  }

  private static void log(LoggingPriority priority, String tag, Throwable t, String format, Object... args) {
    for (Tree tree : TREES) {
      tree.prepareLog(priority, tag, t, format, args);
    }
  }

  /** A destination for log lines; a tree sees only the priorities it finds loggable. */
  public abstract static class Tree {

    protected boolean isLoggable(LoggingPriority priority) {
      return true;
    }

    protected abstract void log(LoggingPriority priority, String tag, String message, Throwable t);

    void prepareLog(LoggingPriority priority, String tag, Throwable t, String format, Object... args) {
      if (!isLoggable(priority)) {
        return;
      }
      String message = format;
      if (format != null && args != null && args.length > 0) {
        message = String.format(format, args);
      }
      log(priority, tag, message, t);
    }
  }
}
