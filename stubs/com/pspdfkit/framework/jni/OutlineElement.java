/*
 * Stand-in for the PDF renderer SDK (not served): an outline entry as the engine reports it.
 */
package com.pspdfkit.framework.jni;

import com.pspdfkit.framework.NativeActionTable;

import java.util.ArrayList;

public class OutlineElement {

    private final String title;
    private final int color;
    private final boolean boldStyle;
    private final boolean italicStyle;
    private final NativeActionTable action;
    private final ArrayList<OutlineElement> children;

    public OutlineElement(String title, int color, boolean boldStyle, boolean italicStyle, NativeActionTable action,
            ArrayList<OutlineElement> children) {
        this.title = title;
        this.color = color;
        this.boldStyle = boldStyle;
        this.italicStyle = italicStyle;
        this.action = action;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public boolean isBoldStyle() {
        return boldStyle;
    }

    public boolean isItalicStyle() {
        return italicStyle;
    }

    public NativeActionTable getAction() {
        return action;
    }

    public ArrayList<OutlineElement> getChildren() {
        return children;
    }
}
