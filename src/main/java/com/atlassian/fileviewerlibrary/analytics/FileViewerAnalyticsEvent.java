/*
 * Holds an analytics event as an interaction name plus a map of string keys to values. Nested
 * interfaces supply the constant names and values that the factory writes. The class implements
 * Parcelable so an event can pass through an Android Parcel: writeToParcel writes the name and
 * then the map, and the Parcel constructor reads them back in the same order.
 */
package com.atlassian.fileviewerlibrary.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class FileViewerAnalyticsEvent implements Parcelable {

    /**
     * Event names stored in the name field, one for each interaction the factory builds.
     */
    public interface Interactions {
        String CLOSE= "files.fileviewer-android.file.closed";
        String SHOW = "files.fileviewer-android.file.opened";
        String NOT_VIEWABLE = "files.fileviewer-android.file.notviewable";
        String ZOOM_IN = "files.fileviewer-android.file.zoomin";
        String ZOOM_OUT = "files.fileviewer-android.file.zoomout";
        String CANCELLED = "files.fileviewer-android.file.cancelled";
        String SHARE = "files.fileviewer-android.file.share";
    }

    /**
     * Keys of the properties map. Source, Target, State and ActionType hold the values stored
     * under some of these keys.
     */
    public interface Properties {
        String TYPE = "fileType";
        String ID = "fileId";
        String SOURCE = "source";
        String TARGET = "target";
        String STATE = "fileState";
        String LIBRARY_VERSION = "libraryVersion";
        String ACTIONTYPE = "actionType";
        String CONVERTED = "converted";
        String APPCOUNT = "appCount";
    }

    public interface Source {
        String LOCAL = "local";
        String REMOTE = "remote";
    }

    public interface Target {
        String DOWNLOAD = "download";
        String CONVERSION = "conversion";
    }

    public interface State {
        String SUCCESS = "success";
        String FILE_NOT_FOUND = "fileNotFound";
        String LOADING = "loading";
        String VIEWER_ERROR = "viewerError";
    }

    public interface ActionType {
        String ORIGINAL = "original";
        String CONVERTED = "converted";
        String TOUCH = "touch";
    }
    
    private final String name;
    /**
     * The map passed to the constructor is kept as is, and getProperties returns that same
     * instance, so a change made through either reference shows in the event.
     */
    private final HashMap<String, Object> properties;

    public FileViewerAnalyticsEvent(String name, HashMap<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    protected FileViewerAnalyticsEvent(Parcel in) {
        name = in.readString();
        // Reads must mirror the order in writeToParcel. readHashMap uses HashMap's class loader to
        // rebuild the map's values.
        properties = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<FileViewerAnalyticsEvent> CREATOR = new Creator<FileViewerAnalyticsEvent>() {
        @Override
        public FileViewerAnalyticsEvent createFromParcel(Parcel in) {
            return new FileViewerAnalyticsEvent(in);
        }

        @Override
        public FileViewerAnalyticsEvent[] newArray(int size) {
            return new FileViewerAnalyticsEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel contents include no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeMap(properties);
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }
}
