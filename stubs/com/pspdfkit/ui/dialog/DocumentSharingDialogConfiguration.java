/*
 * Stand-in for the PDF renderer SDK (not served): the texts and pages of the document sharing
 * dialog; made by the in-tree AutoParcel_DocumentSharingDialogConfiguration.
 */
package com.pspdfkit.ui.dialog;

import android.os.Parcelable;

public abstract class DocumentSharingDialogConfiguration implements Parcelable {

    public abstract String getDialogTitle();

    public abstract String getPositiveButtonText();

    public abstract int getCurrentPage();

    public abstract int getDocumentPages();

    public abstract String getInitialDocumentName();
}
