package com.renrivik.controls;

public interface DualPaneCallback
{
    /**
     * Callback for when a user is selected from the person list.
     */
    public void onPersonSelected();
}
