/*
 * Holds two shared maximum values, one for room names and one for topics.
 */
package com.renrivik.http.util;

public class HttpConstants {

    public static final int ROOM_NAME_MAX = 50;
    public static final int TOPIC_MAX = 400;
}
