/*
 * Stand-in for the PDF renderer SDK (not served): names of the native action types, for log
 * messages.
 */
package com.pspdfkit.framework;

public class ActionTypeNames {

    private static final String[] NAMES = {"NONE", "GOTO", "GOTOR", "GOTOE", "LAUNCH", "THREAD", "URI", "SOUND", "MOVIE",
            "HIDE", "NAMED", "SUBMITFORM", "RESETFORM", "IMPORTDATA", "JAVASCRIPT", "SETOCGSTATE", "RENDITION",
            "TRANS", "GOTO3DVIEW", "RICHMEDIAEXECUTE"};

    public static String name(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type);
    }
}
