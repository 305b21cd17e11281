/*
 * Stand-in for the PDF renderer SDK (not served): the HUDViewMode values.
 */
package com.pspdfkit.configuration.activity;

public enum HUDViewMode {
    HUD_VIEW_MODE_AUTOMATIC, HUD_VIEW_MODE_VISIBLE, HUD_VIEW_MODE_HIDDEN
}
