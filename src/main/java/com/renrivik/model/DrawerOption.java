/*
 * A mutable pair of an icon id and a title, with public fields and no behavior.
 */
package com.renrivik.model;

public class DrawerOption {
    public int iconId;
    public String title;
}
