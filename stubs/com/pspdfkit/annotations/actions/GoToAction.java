/*
 * Stand-in for the PDF renderer SDK (not served): an action that moves to a page.
 */
package com.pspdfkit.annotations.actions;

public class GoToAction extends Action {

    private final int pageIndex;

    public GoToAction(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }
}
