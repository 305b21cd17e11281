/*
 * Builds analytics events for the file viewer. Each public factory method starts from the shared
 * property map made by defaultEvent, adds the keys for its own interaction, and wraps the map with
 * one of the Interactions names in a new FileViewerAnalyticsEvent. Every method is static and no
 * state is kept between calls. Because defaultEvent declares NoSuchAlgorithmException, each
 * factory catches it, prints the stack trace and returns null instead of an event, so callers must
 * be ready for a null result.
 */
package com.atlassian.fileviewerlibrary.analytics;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class AnalyticsFactory {

    /**
     * Log tag for the debug message written in defaultEvent.
     */
    private static final String TAG = AnalyticsFactory.class.getSimpleName();

    /*
        This is the default structure of an event with the properties which are shared between all events
     */
    private static HashMap<String, Object> defaultEvent(FileViewerDocument document, String state) throws NoSuchAlgorithmException {
        Sawyer.d(TAG, "Creating Analytics event");
        HashMap<String, Object> properties = new HashMap<>();
        // When document is null nothing is added, so the returned map is empty and the event
        // carries only the keys its factory adds. The map is a new mutable HashMap on each call,
        // so factories can add to it freely.
        if (document != null) {
            properties.put(FileViewerAnalyticsEvent.Properties.TYPE, document.getMimeType());
            properties.put(FileViewerAnalyticsEvent.Properties.ID, document.getHashedFilename());
            properties.put(FileViewerAnalyticsEvent.Properties.STATE, state);
            // The library version is a fixed string written into every event built from a non-null
            // document.
            properties.put(FileViewerAnalyticsEvent.Properties.LIBRARY_VERSION, "5.4.9");
        }
        return properties;
    }

    /*
        One of these is sent every time someone closes a file in FileViewer
     */
    public static FileViewerAnalyticsEvent closeEvent(FileViewerDocument document){
        FileViewerAnalyticsEvent event = null;
        try {
            // Close events report the SUCCESS state whatever the document's condition.
            HashMap<String, Object> properties = defaultEvent(document, FileViewerAnalyticsEvent.State.SUCCESS);
            event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.CLOSE, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return event;
    }

    /*
        One of these is sent every time a user opens a file
     */
    public static FileViewerAnalyticsEvent showEvent(FileViewerDocument document, String state){
        FileViewerAnalyticsEvent event = null;
        try {
            HashMap<String, Object> properties = defaultEvent(document, state);
            // converted is stored as the text "true" or "false" from convertedFileExists. With a
            // null document the map stays empty, because both defaultEvent and this check skip it.
            if (document != null) {
                properties.put(FileViewerAnalyticsEvent.Properties.CONVERTED, String.valueOf(document.convertedFileExists()));
            }
            event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.SHOW, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return event;
    }

    /*
        One of these is sent every time a user shares a file
     */
    public static FileViewerAnalyticsEvent shareEvent(FileViewerDocument document, boolean converted) {
        FileViewerAnalyticsEvent event = null;
        try {
            HashMap<String, Object> properties = defaultEvent(document, FileViewerAnalyticsEvent.State.SUCCESS);
            // actionType records which file was shared: "converted" when the converted copy was
            // used, otherwise "original".
            if (converted) {
                properties.put(FileViewerAnalyticsEvent.Properties.ACTIONTYPE, FileViewerAnalyticsEvent.ActionType.CONVERTED);
            } else {
                properties.put(FileViewerAnalyticsEvent.Properties.ACTIONTYPE, FileViewerAnalyticsEvent.ActionType.ORIGINAL);
            }
                event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.SHARE, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return event;
    }

    /*
        One of these is sent every time a file cannot be viewed
     */
    public static FileViewerAnalyticsEvent notViewableEvent(FileViewerDocument document, int appCount) {
        FileViewerAnalyticsEvent event = null;
        try {
            HashMap<String, Object> properties = defaultEvent(document, FileViewerAnalyticsEvent.State.SUCCESS);
            // appCount is stored as a string, so 3 becomes "3", matching the string form used for
            // converted.
            properties.put(FileViewerAnalyticsEvent.Properties.APPCOUNT, String.valueOf(appCount));
            // source is "local" when isLocalFile returns true and "remote" otherwise.
            if (document.isLocalFile()){
                properties.put(FileViewerAnalyticsEvent.Properties.SOURCE, FileViewerAnalyticsEvent.Source.LOCAL);
            } else {
                properties.put(FileViewerAnalyticsEvent.Properties.SOURCE, FileViewerAnalyticsEvent.Source.REMOTE);
            }
            event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.NOT_VIEWABLE, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return event;
    }

    /**
     * Shared base for zoomInEvent and zoomOutEvent: the default SUCCESS properties plus actionType
     * "touch". The two zoom events differ only in their interaction name.
     */
    private static HashMap<String, Object> defaultZoomEvent(FileViewerDocument document) throws NoSuchAlgorithmException {
        HashMap<String, Object> properties = defaultEvent(document, FileViewerAnalyticsEvent.State.SUCCESS);
        properties.put(FileViewerAnalyticsEvent.Properties.ACTIONTYPE, FileViewerAnalyticsEvent.ActionType.TOUCH);
        return properties;
    }

    /*
        One of these is sent every time a user changes the view of a document by zooming in
     */
    public static FileViewerAnalyticsEvent zoomInEvent(FileViewerDocument document) {
        FileViewerAnalyticsEvent event = null;
        try {
            // A NoSuchAlgorithmException from the shared base propagates to the catch below, which
            // leaves the event null.
            HashMap<String, Object> properties = defaultZoomEvent(document);
            event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.ZOOM_IN, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return event;
    }

    /*
        One of these is sent every time a user changes the view of a document by zooming out
     */
    public static FileViewerAnalyticsEvent zoomOutEvent(FileViewerDocument document) {
        FileViewerAnalyticsEvent event = null;
        try {
            HashMap<String, Object> properties = defaultZoomEvent(document);
            event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.ZOOM_OUT, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return event;
    }

    /*
        One of these is sent every time a user cancels download of the original file
        or conversion to another file type
     */
    public static FileViewerAnalyticsEvent cancelEvent(FileViewerDocument document, boolean isConversion) {
        FileViewerAnalyticsEvent event = null;
        try {
            // The state is LOADING rather than SUCCESS, and target tells whether the conversion or
            // the download of the original was cancelled.
            HashMap<String, Object> properties = defaultEvent(document, FileViewerAnalyticsEvent.State.LOADING);
            if (isConversion) {
                properties.put(FileViewerAnalyticsEvent.Properties.TARGET, FileViewerAnalyticsEvent.Target.CONVERSION);
            } else {
                properties.put(FileViewerAnalyticsEvent.Properties.TARGET, FileViewerAnalyticsEvent.Target.DOWNLOAD);
            }
            event = new FileViewerAnalyticsEvent(FileViewerAnalyticsEvent.Interactions.CANCELLED, properties);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return event;
    }


}
