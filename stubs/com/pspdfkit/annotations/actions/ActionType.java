/*
 * Stand-in for the PDF renderer SDK (not served): the ActionType values.
 */
package com.pspdfkit.annotations.actions;

public enum ActionType {
    GOTO, URI, NAMED
}
