/*
 * Captures logcat output as text and writes it to a uniquely named file in the cache directory,
 * returning the file's Uri. Any failure returns null.
 */
package com.renrivik.util;

import android.content.Context;
import android.net.Uri;

import com.atlassian.android.core.logging.Sawyer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogCatUtils {
  private static final String TAG = LogCatUtils.class.getSimpleName();

  private LogCatUtils() {
  }

  public static Uri dumpLogs(Context context, String name) {
    String logs = getLogs();
    return writeLogs(context, logs, name);
  }

  public static Uri writeLogs(Context context, String logs, String name) {
    try {
      File outputDir = context.getCacheDir();
      // createTempFile adds a generated suffix, so dumps with the same name never overwrite each
      // other. Any exception, including a null logs string from getLogs, returns null.
      File logFile = File.createTempFile(String.format("renrivik_android_%s_%s", "3.31.000", name), ".log", outputDir);

      try (FileOutputStream out = new FileOutputStream(logFile)) {
        out.write(logs.getBytes());
      }

      return Uri.fromFile(logFile);
    } catch (Exception e) {
      return null;
    }
  }

  public static String getLogs() {
    Process process = null;
    try {
      // "-d" makes logcat dump its buffer and exit, so the read loop ends. The finally destroys
      // the process either way, and a read failure returns null.
      process = Runtime.getRuntime().exec("logcat -d");
      try (BufferedReader bufferedReader = new BufferedReader(
              new InputStreamReader(process.getInputStream()))) {

        StringBuilder log = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          log.append(line);
          log.append(System.getProperty("line.separator"));
        }

        return log.toString();
      }
    } catch (IOException e) {
      Sawyer.e(TAG, e, "Failed to read logs");
    } finally {
      if (process != null) {
        process.destroy();
      }
    }

    return null;
  }
}
