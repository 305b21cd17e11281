/*
 * Describes one document to view, given either as a remote URL or as a named file, and lays out
 * its cache folders: a base directory keyed by a file ID, with "original" and "converted"
 * subfolders. The constructor derives the filename (from the URL when none is given), the MIME
 * type and both target file paths. downloadOriginal later fills the original path, and the path
 * getters prefer the converted copy, then the original, before falling back to the URL. The state
 * can be written to and read from a Parcel, and remoteUrlAccessible probes the URL with an
 * asynchronous HEAD request whose result goes to a FileViewerDocumentListener.
 */
package com.atlassian.fileviewerlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.converter.Downloader;
import com.atlassian.fileviewerlibrary.converter.DownloaderListener;
import com.atlassian.fileviewerlibrary.converter.util.ConverterUtils;
import com.atlassian.fileviewerlibrary.factories.OkHttpFactory;
import com.atlassian.fileviewerlibrary.model.MimeType;
import com.atlassian.fileviewerlibrary.util.Assert;
import com.atlassian.fileviewerlibrary.util.FileUtils;
import com.atlassian.fileviewerlibrary.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileViewerDocument implements Parcelable {
    private static final String TAG = FileViewerDocument.class.getSimpleName();

    /**
     * Target path of the original copy inside originalDir; replaced by whatever file the
     * downloader reports on completion.
     */
    private File file;
    /**
     * Expected path of the conversion result inside convertedDir; it counts only once it exists on
     * disk.
     */
    private File convertedFile;
    private String filename;
    private Uri url;
    private Uri externalUri;
    /**
     * MD5 of filename, computed on first request and carried through the Parcel so it is not
     * recomputed.
     */
    private String hashedFilename;
    private File baseDir;
    private File originalDir;
    private File convertedDir;
    private String mimeType;
    private Context context;

    /**
     * When no filename can be found, the directories, file paths and mimeType all stay null, so
     * fileExists and convertedFileExists return false and no folders are created.
     */
    private FileViewerDocument(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.filename = builder.filename;

        if (builder.url != null && builder.filename == null) {
            this.filename = builder.url.getLastPathSegment();
            if (this.filename != null) {
                // getLastPathSegment returns a decoded segment that may contain separators, so
                // getName keeps only the final part; "", "." and ".." are rejected so that file
                // names an entry directly under originalDir.
                this.filename = new File(this.filename).getName();
                if (this.filename.isEmpty() || ".".equals(this.filename) || "..".equals(this.filename)) {
                    this.filename = null;
                }
            }
        }

        if (filename != null) {
            String cachePrefix = "com.atlassian.mediaviewer";
            File cacheRoot = FileUtils.getMountedCacheDirectory(builder.context);
            // The folder is cache root, then a fixed prefix, then fileId; a URL builder's fileId
            // is the SHA-256 of the URL string, so the same URL maps to the same folder each time.
            baseDir = new File(cacheRoot, cachePrefix + "/" + builder.fileId);
            originalDir = new File(baseDir, "original");
            convertedDir = new File(baseDir, "converted");
            // Both folders are created eagerly here, before any download or conversion writes into
            // them.
            FileUtils.createDirectories(originalDir);
            FileUtils.createDirectories(convertedDir);
            Sawyer.d(TAG, "Original path: %s", originalDir.getAbsolutePath());
            Sawyer.d(TAG, "Converted path: %s", convertedDir.getAbsolutePath());

            file = new File(getOriginalFileDirectory(), filename);

            // An explicit MIME type wins; otherwise it is looked up from the filename. Both are
            // lowercased, so comparisons such as "application/ogg" in the player match.
            if (builder.mimeType != null) {
                this.mimeType = builder.mimeType.toLowerCase();
            } else {
                this.mimeType = MimeType.getMimeType(context, filename).toLowerCase();
            }

            convertedFile = new File(getConvertedFileDirectory(), ConverterUtils.getConversionResultingFilename(filename, mimeType));
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one method
     * needs the same change in the other.
     */
    protected FileViewerDocument(Parcel in) {
        file = (File) in.readSerializable();
        convertedFile = (File) in.readSerializable();
        filename = in.readString();
        url = in.readParcelable(Uri.class.getClassLoader());
        externalUri = in.readParcelable(Uri.class.getClassLoader());
        hashedFilename = in.readString();
        baseDir = (File) in.readSerializable();
        originalDir = (File) in.readSerializable();
        convertedDir = (File) in.readSerializable();
        mimeType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeSerializable(convertedFile);
        dest.writeString(filename);
        dest.writeParcelable(url, 0);
        dest.writeParcelable(externalUri, 0);
        dest.writeString(hashedFilename);
        dest.writeSerializable(baseDir);
        dest.writeSerializable(originalDir);
        dest.writeSerializable(convertedDir);
        dest.writeString(mimeType);
    }

    public static final Creator<FileViewerDocument> CREATOR = new Creator<FileViewerDocument>() {
        @Override
        public FileViewerDocument createFromParcel(Parcel in) {
            return new FileViewerDocument(in);
        }

        @Override
        public FileViewerDocument[] newArray(int size) {
            return new FileViewerDocument[size];
        }
    };

    public File getOriginalFileDirectory() {
        return originalDir;
    }

    public File getConvertedFileDirectory() {
        return convertedDir;
    }

    /**
     * Returns null when there is no filename; otherwise computes the hash once and caches it.
     */
    public String getHashedFilename() throws NoSuchAlgorithmException {
        if (filename == null) {
            return null;
        }

        if (hashedFilename == null) {
            hashedFilename = HashUtils.getMd5Hash(filename);
        }

        return hashedFilename;
    }

    public Uri getExternalUri() {
        return externalUri;
    }

    public void setExternalUri(Uri externalUri) {
        this.externalUri = externalUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * True only for a document built without a URL whose original file is on disk; a downloaded
     * remote document still reports false.
     */
    public boolean isLocalFile() {
        return fileExists() && url == null;
    }

    /**
     * Requires a URL with a non-empty path; downloadOriginal checks this before starting.
     */
    public boolean canDownload() {
        return url != null && url.getPath().length() > 0;
    }

    /**
     * When the URL can't be downloaded, DOWNLOAD_ERROR is reported at once on the calling thread.
     * Otherwise the caller's listener is wrapped so that completion first updates file. Each
     * callback tolerates a null listener.
     */
    public void downloadOriginal(OkHttpClient okHttpClient, final DownloaderListener listener) {
        if (!canDownload()) {
            if (listener != null) {
                listener.onDownloadError(FileViewerError.DOWNLOAD_ERROR);
            }
        } else {
            DownloaderListener downloaderListener = new DownloaderListener() {
                @Override
                public void onDownloadPrepared() {
                    if (listener != null) {
                        listener.onDownloadPrepared();
                    }
                }

                @Override
                public void onDownloadProgress(int progress) {
                    if (listener != null) {
                        listener.onDownloadProgress(progress);
                    }
                }

                @Override
                public void onDownloadCompleted(File downloadedFile) {
                    // Stored before forwarding, so a listener calling getLocalPath or fileExists
                    // already sees the downloaded file.
                    file = downloadedFile;

                    if (listener != null) {
                        listener.onDownloadCompleted(downloadedFile);
                    }
                }

                @Override
                public void onDownloadError(FileViewerError downloadError) {
                    if (listener != null) {
                        listener.onDownloadError(downloadError);
                    }
                }
            };

            Downloader downloader = new Downloader.Builder(context).downloaderListener(downloaderListener).okHttpClient(okHttpClient).build();
            // Downloads into the original path computed by the constructor.
            downloader.download(url, file);
        }
    }

    public void deleteFiles() {
        // Removes the whole base folder, so the original and converted copies go together.
        FileUtils.deleteDirectories(baseDir);
    }

    @Nullable
    public String getPath() {
        // Order: converted copy, then original copy, then the URL string; null only when none of
        // them is available.
        String path = getLocalPath();

        if (url != null && path == null) {
            path = url.toString();
        }

        return path;
    }

    @Nullable
    public String getLocalPath() {
        // The converted copy takes precedence over the original whenever both exist.
        return convertedFileExists() ? convertedFile.getAbsolutePath() : fileExists() ? file.getPath() : null;
    }

    /**
     * URL-decodes the filename as UTF-8, e.g. "My%20Report+v2.pdf" becomes "My Report v2.pdf". A
     * malformed escape such as "50%.txt" throws IllegalArgumentException, and the raw filename is
     * returned instead.
     */
    public String getViewerTitle() {
        String title;
        try {
            title = filename == null ? null : URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            title = filename;
        }
        return title;
    }

    @Nullable
    public Uri getLocalContentUri() {
        // Same precedence as getLocalPath, returned as a file Uri.
        return convertedFileExists() ? Uri.fromFile(convertedFile) : fileExists() ? Uri.fromFile(file) : null;
    }

    public File getFile() {
        return file;
    }

    public boolean fileExists() {
        return file != null && file.exists();
    }

    public boolean convertedFileExists() {
        return convertedFile != null && convertedFile.exists();
    }

    public File getConvertedFile() {
        return convertedFile;
    }

    protected void setConvertedFile(File convertedFile) {
        this.convertedFile = convertedFile;
    }

    public String getFilename() {
        return filename;
    }

    public Uri getUrl() {
        return url;
    }

    protected void setUrl(Uri url) {
        this.url = url;
    }

    /**
     * Sends a HEAD request, so no body is downloaded. A null client falls back to the one from
     * OkHttpFactory. The listener is called on OkHttp's callback thread, not the caller's.
     */
    public void remoteUrlAccessible(@Nullable OkHttpClient okHttpClient, final FileViewerDocumentListener listener) {
        Request request = new Request.Builder()
                .url(url.toString())
                .head()
                .build();

        OkHttpClient httpClient = (okHttpClient == null) ? OkHttpFactory.getOkHttpClient() : okHttpClient;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports unsuccessful, code 0 and no URI.
                listener.onRemoteUrlAccessibleCompleted(false, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // response.request() is the last request made, so the reported URI reflects
                    // any redirects followed.
                    listener.onRemoteUrlAccessibleCompleted(response.isSuccessful(), response.code(), response.request().url().uri());
                } finally {
                    // Closed in finally so the connection is released even when the listener
                    // throws.
                    response.close();
                }
            }
        });
    }

    /**
     * Offers two entry points: a URL constructor, which derives fileId from the URL, and a
     * filename constructor, which needs an explicit fileId. The setters can override either value
     * before build.
     */
    public static class Builder {
        private Context context;

        private Uri url;
        private String filename;
        private String fileId;
        private String mimeType;

        public Builder(Context context, Uri url) throws UnsupportedEncodingException, NoSuchAlgorithmException {
            this.context = context;
            this.url = url;
            // Hashing the full URL string gives each distinct URL, including its query, its own
            // cache folder.
            this.fileId = HashUtils.getSHA256Hash(url.toString());

            Assert.notNull(context, "A Context is mandatory to construct FileViewerDocument.");
            Assert.notNull(url, "An URL is mandatory to construct FileViewerDocument.");
        }

        public Builder(Context context, String filename, @NonNull String fileId) {
            this.context = context;
            this.filename = filename;
            this.fileId = fileId;

            Assert.notNull(context, "A Context is mandatory to construct FileViewerDocument.");
            Assert.notNull(filename, "A filename is mandatory to construct FileViewerDocument.");
            Assert.notNull(fileId, "A file ID is mandatory to construct FileViewerDocument.");
        }

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Logs the file ID in use, then hands this builder to the private constructor, which reads
         * its fields directly.
         */
        public FileViewerDocument build() throws IllegalArgumentException {
            Sawyer.d(TAG, "Generated FileID %s", fileId);
            return new FileViewerDocument(this);
        }
    }
}
