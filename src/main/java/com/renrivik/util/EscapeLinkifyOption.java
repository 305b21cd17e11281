/*
 * Names the escaping and linkifying steps that a text conversion can apply.
 */
package com.renrivik.util;

public enum EscapeLinkifyOption {
    ESCAPE_SPACES,
    ESCAPE_FOR_HTML,
    ESCAPE_NEWLINES,
    DO_EMOTICONS,
    DO_MENTIONS,
    DO_LINKIFY;
}
