package com.renrivik.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements a background task to copy a file into the app's temporary uploads directory.
 */
public class FileCopyTask extends AsyncTask<Void, Integer, FileInfo> {
    private static final String TAG = "FileCopyTask";

    private static final int BUF_SIZE = 4096;

    private CompletionListener listener;
    private Context context;
    private FileInfo fileInfo;
    private Throwable savedException;

    /**
     * Get the directory where we put the temporary uploads.
     *
     * @param context
     * @return the temporary upload directory
     */
    private static File getTempUploadsDir(Context context) {
        File tempUploadsDir = new File(context.getFilesDir(), "temp_uploads");
        if (!tempUploadsDir.exists()) {
            tempUploadsDir.mkdirs();
        }
        return tempUploadsDir;
    }

    /**
     * Wipe temp uploads directory.
     *
     * @param context
     */
    public static void wipeStaleTempUploads(Context context) {
        // listFiles returns null when the directory cannot be listed. Only direct children are
        // deleted, and a failed delete is ignored.
        File[] tempUploadsFiles = getTempUploadsDir(context).listFiles();
        if (tempUploadsFiles != null) {
            for (File f : tempUploadsFiles) {
                f.delete();
            }
        }
    }

    /**
     * Create a new file copy task
     *
     * @param context    application context
     * @param fileInfo   the file to copy
     * @param completion listener callback
     */
    public FileCopyTask(Context context, FileInfo fileInfo, CompletionListener completion) {
        this.context = context;
        this.fileInfo = fileInfo;
        this.listener = completion;
    }

    @Override
    protected FileInfo doInBackground(Void... params) {
        // Create the temp file
        File copyTo = openTempFile();

        InputStream in = null;
        OutputStream out = null;
        FileInfo fileInfoResult = null;

        try {
            // Null means the name does not resolve directly inside the temp uploads directory.
            if (copyTo == null) {
                throw new IOException("File name does not resolve inside the temp uploads directory");
            }

            // the source already is the temp file, so there is nothing to copy
            if (fileInfo.getUri().equals(Uri.fromFile(copyTo))) {
                fileInfoResult = fileInfo;
            } else {

                in = context.getContentResolver().openInputStream(fileInfo.getUri());
                out = new FileOutputStream(copyTo);

                byte[] buffer = new byte[BUF_SIZE];
                int lastPctDone = 0;
                int totalRead = 0;

                while (true) {
                    int count = in.read(buffer, 0, buffer.length);
                    if (count == -1) {
                        break;
                    }

                    out.write(buffer, 0, count);

                    totalRead += count;
                    // Progress is a percentage of the declared size, e.g. 2048 of 8192 bytes gives
                    // 25. It is published only when it rises, so there is at most one callback per
                    // whole percent.
                    int pctDone = (int) (((double) totalRead * 100) / fileInfo.getSize());
                    if (pctDone > lastPctDone) {
                        lastPctDone = pctDone;
                        publishProgress(pctDone);
                    }
                }
                fileInfoResult = new FileInfo(Uri.fromFile(copyTo), context, fileInfo.getCanShowPreview());
            }

        } catch (RuntimeException | Error e) {
            Sawyer.e(TAG, e, "RuntimeException copying file");
            throw e;

        } catch (Throwable t) {
            Sawyer.e(TAG, t, "Other exception copying file, calling onFailure()");
            savedException = t;

        } finally {
            closeStreams(in, out);
        }

        return fileInfoResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(FileInfo result) {
        // A null result means the copy failed and savedException holds the cause.
        if (result == null) {
            listener.onFailure(savedException);
        } else {
            listener.onSuccess(result);
        }
    }

    /**
     * Close the two I/O streams.  If something goes wrong, there's not a lot
     * we can do about it.
     *
     * @param in  the input stream
     * @param out the output stream
     */
    private void closeStreams(InputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                /* ignored */
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                /* ignored */
            }
        }
    }

    /**
     * Open the temp file for creation by this process.  Creates any missing
     * directories.  If the file already exists for some reason, don't complain,
     * just use it.
     *
     * @return the file to create, or null if the name does not resolve to a
     * file directly inside the temp uploads directory.
     */
    private File openTempFile() {
        File tempUploadsDir = getTempUploadsDir(context);
        File copyTo = new File(tempUploadsDir, fileInfo.getName());
        try {
            // Canonicalizing resolves ".." and symbolic links, so a name like "../x" has a
            // different parent and cannot put the copy outside temp_uploads.
            File parent = copyTo.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(tempUploadsDir.getCanonicalFile())) {
                return null;
            }
            // An existing file is reused; opening the output stream later truncates it.
            if (!copyTo.exists()) {
                copyTo.createNewFile();
            }
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Could not create file.");
        }
        return copyTo;
    }

    /**
     * Simple interface used to notify the completion of the task.
     */
    public interface CompletionListener {

        /**
         * Called when the file has been copied
         *
         * @param fileInfo info on the new copy
         */
        void onSuccess(FileInfo fileInfo);

        /**
         * Called when the file could not be copied
         *
         * @param e the error that caused the failure.
         */
        void onFailure(Throwable e);

        /**
         * Called on the UI thread with a whole percentage that rises between calls.
         */
        void onProgress(int done);
    }
}
