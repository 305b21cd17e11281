package com.atlassian.fileviewerlibrary.tasks;

import android.os.AsyncTask;

import com.atlassian.fileviewerlibrary.listener.CopyListener;
import com.atlassian.fileviewerlibrary.util.FileUtils;

import java.io.File;

/**
 * Copies one file to another off the main thread with FileUtils.copyFile; the listener is called
 * from the background thread as the copy goes.
 */
public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {

    private final File sourceLocation;
    private final File targetLocation;
    private final CopyListener listener;

    public FileCopyTask(File sourceLocation, File targetLocation, CopyListener listener) {
        this.sourceLocation = sourceLocation;
        this.targetLocation = targetLocation;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return FileUtils.copyFile(sourceLocation, targetLocation, listener);
    }
}
