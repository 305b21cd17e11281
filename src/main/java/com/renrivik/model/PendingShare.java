/*
 * Holds the text, subject and stream Uri of content shared into the app. It is filled either
 * directly or from an incoming Intent's standard share extras. The target JID can be set later,
 * once a destination is chosen.
 */
package com.renrivik.model;

import android.content.Intent;
import android.net.Uri;

/**
 * Representation of data for a pending share.
 */
public class PendingShare {

    private final String text;
    private final String subject;
    private final Uri streamUri;
    private String targetJid;

    public PendingShare(final Uri streamUri, final String text, final String subject, final String jidToShareTo) {
        this.streamUri = streamUri;
        this.text = text;
        this.subject = subject;
        this.targetJid = jidToShareTo;
    }

    /**
     * Each extra that the Intent lacks stays null, and targetJid is not set here. It stays null
     * until setTargetJid is called.
     */
    public PendingShare(final Intent intent) {
        this.text = intent.getStringExtra(Intent.EXTRA_TEXT);
        this.subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        this.streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    public String getTargetJid() {
        return targetJid;
    }

    public void setTargetJid(final String targetJid) {
        this.targetJid = targetJid;
    }

    public Uri getStreamUri() {
        return streamUri;
    }

    public String getText() {
        return text;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * True whenever a stream Uri exists, even if text or subject are also set.
     */
    public boolean isStream() {
        return streamUri != null;
    }
}
