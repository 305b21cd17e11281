package com.renrivik;

/**
 * Feature flags; each returns true when that feature is on.
 */
public interface RenriVikFeatures {
    boolean useInlineCamera();
    boolean badStartupIQ();

    //Editing of messages
    boolean messageEditing();

    /**
     * Returns true if the client should force the use of signed files.
     *
     * @return true to force the use of signed files
     */
    boolean forceSignedFiles();
}
