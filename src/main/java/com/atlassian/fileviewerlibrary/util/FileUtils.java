/*
 * File helpers for the viewer: copying files (on a worker thread with a progress notification, or
 * synchronously), parsing names and extensions, FileProvider URIs, choosing a storage directory
 * and recursive deletion. The download path runs copyOriginal/ConvertedFileToDownloads, then
 * copyFileToDownloads, then copyFileInBackground, then FileCopyTask. The listener built in
 * copyFileToDownloads maps each copy callback onto a single notification. copyFile and copyStreams
 * hold the copy loop itself; they call the listener with prepared first, then progress for each
 * block, then completed or failed.
 */
package com.atlassian.fileviewerlibrary.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.listener.CopyListener;
import com.atlassian.fileviewerlibrary.model.MimeType;
import com.atlassian.fileviewerlibrary.tasks.FileCopyTask;
import com.atlassian.fileviewerlibrary.view.FileViewerNotification;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static void copyOriginalFileToDownloads(final Context context, FileViewerDocument document) {
        // The original is saved under the document's own filename in the public Downloads
        // directory, typed with the document's MIME type.
        File originalFile = new File(getDownloadDirectory(), document.getFilename());
        copyFileToDownloads(context, document.getFile(), originalFile, document.getMimeType());
    }

    public static void copyConvertedFileToDownloads(final Context context, FileViewerDocument document) {
        // The converted file keeps its on-disk name, and its MIME type is looked up from that name
        // rather than taken from the document.
        File convertedFile = new File(getDownloadDirectory(), document.getConvertedFile().getName());
        String mimeType = MimeType.getMimeType(context, document.getConvertedFile().getName());
        copyFileToDownloads(context, document.getConvertedFile(), convertedFile, mimeType);
    }

    private static void copyFileToDownloads(final Context context, final File sourceFile,
                                            File destinationFile, final String mimeType) {
        copyFileInBackground(sourceFile, destinationFile, new CopyListener() {
            // The anonymous listener's fields are created once per copy, so all four callbacks
            // update the same notification.
            FileViewerNotification notification = new FileViewerNotification(context);
            // The source file's hash code keys the notification, so two copies of the same source
            // share one notification id.
            int notificationId = sourceFile.hashCode();

            @Override
            public void onCopyPrepared(String filename) {
                notification.createProgressNotification(notificationId, filename,
                        context.getString(R.string.download_converted_file));
            }

            @Override
            public void onCopyProgress(int progress) {
                notification.updateProgressNotification(notificationId, progress);
            }

            @Override
            public void onCopyFailed(Exception e) {
                notification.failedProgressNotification(
                        notificationId, context.getString(R.string.download_failed));
            }

            @Override
            public void onCopyCompleted(File destinationFile) {
                // The success notification is handed the saved file and its MIME type.
                notification.successProgressNotification(
                        notificationId,
                        context.getString(R.string.download_complete),
                        destinationFile,
                        mimeType);
            }
        });
    }

    public static void copyFileInBackground(@NonNull File sourceLocation, @NonNull File targetLocation,
                                            @NonNull CopyListener listener) {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so
        // several copies can run at once.
        new FileCopyTask(sourceLocation, targetLocation, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true on success. Any exception, including one thrown by a listener callback inside
     * the try, is reported once through onCopyFailed, is logged and yields false. Both streams are
     * closed in every case.
     */
    public static boolean copyFile(@NonNull File sourceLocation,
                                   @NonNull File targetLocation, @Nullable CopyListener copyListener) {
        boolean success = true;
        InputStream inStream = null;
        OutputStream outStream = null;

        if (copyListener != null) {
            // Prepared fires before any file is opened, so it runs even when opening the source
            // then fails.
            copyListener.onCopyPrepared(targetLocation.getName());
        }

        try {
            inStream = new FileInputStream(sourceLocation);
            outStream = new FileOutputStream(targetLocation);
            // onCopyCompleted is reached only after every byte has been written.
            copyStreams(inStream, outStream, copyListener);

            if (copyListener != null) {
                copyListener.onCopyCompleted(targetLocation);
            }
        } catch (Exception e) {
            if (copyListener != null) {
                copyListener.onCopyFailed(e);
            }
            Sawyer.e(TAG, "Error copying file %s", e.getMessage());
            success = false;
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }

        return success;
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Method for copying an input stream to an output stream.
     *
     * @param in           the InputStream to read from
     * @param out          the OutputStream to write to
     * @param copyListener : the copyListener to caller
     * @throws IOException in case of any I/O errors.
     */
    public static void copyStreams(@NonNull InputStream in, @NonNull OutputStream out,
                                   @Nullable CopyListener copyListener) throws IOException {

        // Data moves in 4096-byte blocks; progress is reported once per block read, before that
        // block is written.
        byte[] buf = new byte[4096];
        int readCount;
        long totalReadBytes = 0;
        // The total for the percentage is the count that available() gives once, before the loop;
        // it is not re-read for each block.
        int size = in.available();
        while ((readCount = in.read(buf)) != -1) {
            if (copyListener != null) {
                totalReadBytes += readCount;
                // This is long integer division, so the percent is already whole before the float
                // conversion: 3000 of 8192 bytes gives 300000 / 8192 = 36.
                float mProgress = totalReadBytes * 100 / size;
                copyListener.onCopyProgress(Math.round(mProgress));
            }
            out.write(buf, 0, readCount);
        }
    }

    /**
     * Returns the text from the last dot on, dot included and lowercased: "Report.Final.PDF" gives
     * ".pdf", and "README" gives "".
     */
    public static String getExtension(String input) {
        int lastPeriodIndex = input.lastIndexOf('.');
        String toReturn = "";

        if (lastPeriodIndex != -1) {
            toReturn = input.substring(lastPeriodIndex);
        }

        return toReturn.toLowerCase();
    }

    public static String getExtensionWithoutLeadingDot(String input) {
        String toReturn = getExtension(input);

        if (!toReturn.isEmpty()) {
            // Drops the leading dot, so ".pdf" becomes "pdf".
            toReturn = toReturn.substring(1, toReturn.length()).toLowerCase();
        }

        return toReturn;
    }

    /**
     * "File.txt" -> "File",
     * ".nomedia" -> ".nomedia"
     *
     * @param input : the file name with extension
     * @return the file name without its extension
     */
    public static String removeExtension(String input) {
        // Tests the first dot but cuts at the last: "a.tar.gz" gives "a.tar". A name whose first
        // dot is at index 0, such as ".config.json", is returned whole.
        return input.indexOf(".") > 0 ? input.substring(0, input.lastIndexOf(".")) : input;
    }

    /**
     * Create a Uri that can be used for sharing
     *
     * @param file The file that we want to share
     * @return File Uri from FileProvider
     */
    public static Uri getFileProviderUri(Context context, File file) {
        // The FileProvider authority is the app's package name, so the manifest provider must use
        // that authority and expose the file's directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName(),
                file);
        Sawyer.d(TAG, "FileProvider URI: %s", uri.toString());
        return uri;
    }

    private static File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getMountedCacheDirectory(Context context) {
        // Uses the external cache only while external storage is mounted, and otherwise falls back
        // to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    public static boolean deleteFile(File file) {
        // Returns false for null or missing files without calling delete.
        return FileUtils.fileExists(file) && file.delete();
    }

    /**
     * Works depth-first and clears children first, since File.delete removes only empty
     * directories. Only the top directory's delete result is returned, and false if it does not
     * exist.
     */
    public static boolean deleteDirectories(File directory) {
        boolean isDirectoryDeleted = false;
        if (directory.exists()) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectories(file);
                    } else {
                        deleteFile(file);
                    }
                }
            }

            isDirectoryDeleted = directory.delete();
        }

        return isDirectoryDeleted;
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static void createDirectories(File file) {
        if (file != null) {
            file.mkdirs();
        }
    }

    public static boolean createFile(File file) {
        boolean success = false;

        // Returns true when the file already exists or was newly created; an IOException is
        // printed and gives false.
        if (!fileExists(file)) {
            try {
                success = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            success = true;
        }

        return success;
    }
}
