/*
 * Encodes the last segment of a URL, or extracts it as a file name.
 */
package com.renrivik.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PathUtils {

  /**
   * URLEncoder turns spaces into '+', swapped here for "%20", so "a/b c.pdf" becomes
   * "a/b%20c.pdf". With no slash the whole string is encoded.
   */
  public static String escapeFileUrl(final String uri) {
    final int lastSlashPosition = uri.lastIndexOf("/") + 1;

    final String escapedEncodedUri;
    String uriWithEncodedFileName;
    final String uriWithoutFile = uri.substring(0, lastSlashPosition);
    final String fileName = uri.substring(lastSlashPosition, uri.length());

    try {
      uriWithEncodedFileName = uriWithoutFile + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      uriWithEncodedFileName = "";
    }

    escapedEncodedUri = uriWithEncodedFileName;
    return escapedEncodedUri;
  }

  public static String getFileNameFromPath(String uri) {
    if (uri == null) {
      return "";
    }
    int index = uri.lastIndexOf("/");
    // A path ending in '/' returns the whole input.
    return (index >= 0 && index < uri.length() - 1) ? uri.substring(index + 1) : uri;
  }
}
