/*
 * Stand-in for the PDF renderer SDK (not served): a named viewer action (next page, print, ...).
 */
package com.pspdfkit.annotations.actions;

public class NamedAction extends Action {

    public enum NamedActionType {
        UNKNOWN, NEXTPAGE, PREVIOUSPAGE, FIRSTPAGE, LASTPAGE, GOBACK, GOFORWARD, GOTOPAGE, FIND, PRINT, OUTLINE, SEARCH, BRIGHTNESS, ZOOMIN, ZOOMOUT, SAVEAS, INFO
    }

    private final NamedActionType namedActionType;
    private final String name;

    public NamedAction(NamedActionType namedActionType, String name) {
        this.namedActionType = namedActionType;
        this.name = name;
    }

    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }
}
