/*
 * Sends an archived flag as a query whose is_archived child holds 1 for true or 0 for false.
 */
package com.renrivik.extensions;

import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;

public class RoomArchiveIQ extends IQ {

    private final boolean isArchived;

    public static final String NAMESPACE = "http://renrivik.com";
    public static final String ELEMENT_NAME = "query";

    @Override
    public String getChildElementXML() {
        // Locale.US keeps the %d digit in ASCII whatever the device locale is.
        return String.format(Locale.US, "<%s xmlns='%s'><is_archived>%d</is_archived></%s>",
                ELEMENT_NAME, NAMESPACE, isArchived ? 1 : 0, ELEMENT_NAME);
    }

    public RoomArchiveIQ(boolean isArchived) {
        this.isArchived = isArchived;
    }
}
