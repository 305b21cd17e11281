/*
 * Stand-in for the PDF renderer SDK (not served): the base of the actions of links and outline
 * entries.
 */
package com.pspdfkit.annotations.actions;

public abstract class Action {

    public abstract ActionType getType();
}
