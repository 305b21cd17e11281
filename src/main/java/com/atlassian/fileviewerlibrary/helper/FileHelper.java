/*
 * Manages the on-device folders where viewed files are kept and offers static file utilities. A
 * new FileHelper picks a base directory, which is the app's external files directory when external
 * storage is mounted and the app data directory otherwise. It creates an originals folder and a
 * converted folder there, and fileFromInputStream writes incoming streams into the originals
 * folder. The static helpers copy files, compute MD5 hex strings, share a file and strip
 * extensions. Copying goes through copyStreams and closeQuietly, so errors are logged rather than
 * thrown.
 */
package com.atlassian.fileviewerlibrary.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.atlassian.fileviewerlibrary.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHelper {
    private static final String TAG = FileHelper.class.getSimpleName();

    private Context localContext;
    private File saveFolder;
    private File convertFolder;

    public FileHelper(Context context) {
        this.localContext = context;
        String fileDirectory = ".viewer_files";
        String convertDirectory = ".viewer_converted";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            saveFolder = new File(this.localContext.getExternalFilesDir(null), fileDirectory);
            convertFolder = new File(this.localContext.getExternalFilesDir(null), convertDirectory);
        } else {
            // appDirectory may return null, and new File(null, name) then resolves each folder
            // relative to the working directory.
            String appDirectory = appDirectory();
            saveFolder = new File(appDirectory, fileDirectory);
            convertFolder = new File(appDirectory, convertDirectory);
        }
        saveFolder.mkdirs();
        convertFolder.mkdirs();
    }

    /**
     * Reads dataDir from this app's own PackageInfo and returns null, after logging, if the
     * package lookup fails.
     */
    private String appDirectory() {
        String appDirectory = null;
        PackageManager manager = localContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.localContext.getPackageName(), 0);
            ApplicationInfo application = info.applicationInfo;

            appDirectory = application.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error fetching app directory", e);
        }
        return appDirectory;
    }

    /**
     * FileOutputStream truncates, so an existing file with this name in saveFolder is overwritten.
     * The input stream is closed here as well. On an IOException the partly written File is still
     * returned, not null.
     */
    public File fileFromInputStream(InputStream inputStream, String fileName) {
        File newFile = null;
        OutputStream outputStream = null;
        try {
            newFile = new File(saveFolder, fileName);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            outputStream = new FileOutputStream(newFile);
            copyStreams(inputStream, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "error copying file", e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return newFile;
    }

    public File getOriginalFileDirectory() {
        return saveFolder;
    }

    public File getConvertedFileDirectory() {
        return convertFolder;
    }

    /**
     * Sends the file through a system chooser with an ACTION_SEND intent. The content URI comes
     * from a FileProvider whose authority is the app's package name, so the file must lie under a
     * path that provider exposes. The receiving app is granted read access to that URI.
     */
    public static void shareFile(Context context, String filename) {
        String mimeType = MimeHelper.getMimeType(filename);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType(mimeType);
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName(), new File(filename));
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(share, context.getText(R.string.share_via)));
    }

    /**
     * Returns false on any exception, including a missing source; dstFile may already be created
     * or truncated when that happens.
     */
    public static boolean copy(File srcFile, File dstFile) {
        boolean success = true;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(dstFile);
            copyStreams(inputStream, outputStream);
        } catch (Exception e) {
            success = false;
            Log.e(TAG, "Error copying file", e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return success;
    }

    public static String getMd5(File file) {
        return getMd5(file.getAbsolutePath());
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns the 16-byte digest as 32 lowercase
     * hex characters. An unreadable file yields an empty string.
     */
    public static String getMd5(String filename) {
        String absoluteMd5 = "";
        InputStream inputStream = null;
        try {
            byte[] buff = new byte[1024];
            int n;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(filename);
            while ((n = inputStream.read(buff)) != -1) {
                digest.update(buff, 0, n);
            }

            for (byte b : digest.digest()) {
                // Masking with 0xFF maps a negative byte to 0–255, so -1 becomes 255 and "ff". A
                // value below 16 gives one digit, such as 10 giving "a", which is padded to "0a"
                // so each byte takes two characters.
                String hex = Integer.toString((int) (b & 0xFF), 16);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                absoluteMd5 = absoluteMd5.concat(hex);
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.e(TAG, "error computing MD5 hash", e);
        } finally {
            closeQuietly(inputStream);
        }
        return absoluteMd5;
    }

    /**
     * Every caller uses this in a finally block, where the result is already decided, so close
     * errors are dropped.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * @param inputStream  the source stream
     * @param outputStream the target stream
     * @throws IOException Caller is required to close the streams.
     */
    private static void copyStreams(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buf = new byte[4096];
        int readCount;
        while ((readCount = inputStream.read(buf, 0, buf.length)) != -1) {
            outputStream.write(buf, 0, readCount);
        }
    }

    /**
     * Cuts at the last dot, but only when the first dot is not at index 0. "report.v2.pdf" gives
     * "report.v2", while ".hidden" and a name with no dot come back unchanged.
     */
    public static String filenameAfterStrippingExtension(String path) {
        String fileName = path;
        if (path.indexOf(".") > 0) {
            fileName = path.substring(0, path.lastIndexOf("."));
        }
        return fileName;
    }
}
