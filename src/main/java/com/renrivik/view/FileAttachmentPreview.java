/*
 * A compound view that lets the user attach one file, from a file, video or image picker, the
 * camera or a log dump, and shows it on its upload button as a thumbnail or a file-type icon.
 * Tapping the button opens a popup menu of sources while nothing is picked, and a preview dialog
 * for the pending file once one is. System pickers and the external camera are started through the
 * host's AttachmentSelectionListener, and the host must pass their results back into
 * handleActivityResult. Each chosen file goes through setFileInfo, which checks its size and
 * starts a background FileCopyTask whose callbacks set pendingFile and call refreshUi. The
 * open-menu flag and the camera output path survive recreation through SavedState.
 */
package com.renrivik.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.renrivik.Constants;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.data.FileCopyTask;
import com.renrivik.fragment.FilePreviewDialog;
import com.renrivik.model.ImagePickerAttachmentListener;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.FileInfo;
import com.renrivik.util.FilePreviewUtils;
import com.renrivik.util.LogCatUtils;
import com.renrivik.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

public class FileAttachmentPreview extends RelativeLayout implements FilePreviewDialog.FileClearListener, ImagePickerAttachmentListener {

    /**
     * handleActivityResult tells the sources apart by these codes, so the host must pass back the
     * same request code it was given when starting the intent.
     */
    public static final int EXISTING_IMAGE_REQUESTCODE = 1;
    private static final int IMAGE_CAPTURE_REQUESTCODE = 2;
    private static final int EXISTING_VIDEO_REQUESTCODE = 3;
    private static final int EXISTING_FILE_REQUESTCODE = 4;

    private static final long MEGABYTE = 1024L * 1024L;
    private static final long KILOBYTE = 1024L;
    /**
     * Size limit in bytes; for example a limit of 10 MB gives 10 × 1048576 = 10485760 bytes, and
     * setFileInfo rejects anything larger.
     */
    private static final long MAX_FILE_SIZE = Constants.MAX_FILE_SIZE_IN_MB * MEGABYTE;
    private static final String FILE_PREVIEW_FRAGMENT_TAG = "FILE_PREVIEW_FRAGMENT";

    private ImageView uploadButton;
    private ProgressBar fileCopyProgress;
    private AttachmentSelectionListener attachmentSelectionListener;
    private FileAttachmentListener fileAttachmentListener;
    /**
     * Absolute path of the temp file the external camera writes into; set by createImageFile and
     * read again in handleActivityResult, so it is kept in SavedState in case the activity is
     * recreated while the camera is open.
     */
    private String photoFilePath;
    /**
     * The copied local file, or null when nothing is attached; set by the copy callbacks,
     * setPendingFile and clear.
     */
    private FileInfo pendingFile;

    private static final String TAG = "FileAttachmentPreview";
    /**
     * True while the popup menu is open; saved so onAttachedToWindow can reopen the menu after
     * recreation.
     */
    private boolean showPopUpMenu;
    /**
     * Set as soon as a copy starts, before pendingFile exists, so taps during a copy take the
     * preview branch and return early.
     */
    private boolean filePicked;

    /**
     * Filled by the injection in initialize; read by startImageCapture to choose between the
     * inline and external camera.
     */
    @Inject FeatureManager features;

    public FileAttachmentPreview(Context context) {
        super(context);
        initialize();
    }

    public FileAttachmentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FileAttachmentPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FileAttachmentPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Injection runs first so features is set before any click can reach startImageCapture.
     */
    void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        LayoutInflater from = LayoutInflater.from(getContext());
        from.inflate(R.layout.file_attachment_preview, this, true);
        uploadButton = (ImageView) findViewById(R.id.upload_file_button);
        fileCopyProgress = (ProgressBar) findViewById(R.id.file_copy_progress);
        final FileAttachmentPreview preview = this;
        uploadButton.setOnClickListener(view -> {
            // A tap while a copy is still running (picked but no pendingFile yet) is ignored.
            if (preview.filePicked) {
                if (preview.getPendingFile() == null) {
                    return;
                }
                final FilePreviewDialog dialog = new FilePreviewDialog();
                // The URI's path is used as a file path, which points at the local copy made by
                // FileCopyTask.
                dialog.setFile(new File(preview.getPendingFile().getUri().getPath()), preview, preview.getPendingFile().getCanShowPreview());
                // This cast requires the view's context to be an AppCompatActivity.
                dialog.show(((AppCompatActivity) preview.getContext()).getSupportFragmentManager(), FILE_PREVIEW_FRAGMENT_TAG);
            } else {
                preview.onUploadClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reopens the menu that was showing when the state was saved.
        if (showPopUpMenu) {
            onUploadClicked();
        }
    }

    /**
     * Called when the user clicks the upload button.
     * Shows a pop up menu with file upload
     * options.
     */
    private void onUploadClicked() {
        PopupMenu menu = new PopupMenu(getContext(), uploadButton);
        menu.inflate(R.menu.upload_file_menu);

        if ("beta".equals("ga")) {
            MenuItem item = menu.getMenu().findItem(R.id.attach_log);
            item.setVisible(true);
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int resId = item.getItemId();
                if (resId == R.id.upload_capture_photo) {
                    startImageCapture();
                } else if (resId == R.id.upload_select_image) {
                    startImageSelection();
                } else if (resId == R.id.upload_select_video) {
                    startVideoSelection();
                } else if (resId == R.id.upload_select_file) {
                    startFileSelection();
                } else if (resId == R.id.attach_log) {
                    attachLogs();
                }
                return true;
            }
        });

        // The flag is set before show and cleared on dismiss, so a save in between records the
        // menu as open.
        menu.setOnDismissListener(popupMenu -> showPopUpMenu = false);
        showPopUpMenu = true;
        menu.show();
    }

    /**
     * No null check here, so fileAttachmentListener must be set before any menu item is chosen.
     */
    private void hideAttachmentViewsIfShowing() {
        fileAttachmentListener.onCameraHide();
        fileAttachmentListener.onImagePickerHide();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Only the menu flag and photo path are persisted. The pending file and copy state are not.
        final FileAttachmentPreview.SavedState ss = new FileAttachmentPreview.SavedState(superState);
        ss.showPopUpMenu = this.showPopUpMenu;
        ss.photoFilePath = this.photoFilePath;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.showPopUpMenu = ss.showPopUpMenu;
        this.photoFilePath = ss.photoFilePath;
    }

    /**
     * Dumps logs to a file and attaches it through the same size check and copy as any other file,
     * with preview off; a null URI only shows a toast.
     */
    private void attachLogs() {
        hideAttachmentViewsIfShowing();
        final Uri uri = LogCatUtils.dumpLogs(getContext(), "user");
        if (uri == null) {
            Toast.makeText(getContext(), "Unable to read log file", Toast.LENGTH_LONG).show();
            return;
        }
        setFileInfo(new FileInfo(uri, getContext(), false));
    }

    private void startFileSelection() {
        hideAttachmentViewsIfShowing();
        startChooser("*/*", R.string.choose_file_from, EXISTING_FILE_REQUESTCODE);
    }

    private void startVideoSelection() {
        hideAttachmentViewsIfShowing();
        startChooser("video/*", R.string.choose_video_from, EXISTING_VIDEO_REQUESTCODE);
    }

    /**
     * Unlike the other sources this hides only the camera and asks the host to show its image
     * picker, which answers through onImagePicked.
     */
    private void startImageSelection() {
        fileAttachmentListener.onCameraHide();
        fileAttachmentListener.onImagePickerRequest();
    }

    /**
     * Starts a document picker activity with the given params
     *  @param mimeType The mime type to filter the file selection by
     * @param titleId  The localized string id of the title
     */
    @SuppressLint("InlinedApi")
    private void startChooser(final String mimeType, final int titleId, final int requestCodeId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The persistable grant flag is added only on KitKat and later; older versions get the
        // read grant alone.
        if (VersionUtils.isBuildVersionKitKatOrLater()) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        // The chooser is titled with the given string and launched by the host, which gets the
        // request code to route the result back here.
        intent = Intent.createChooser(intent, getContext().getString(titleId));
        attachmentSelectionListener.startFileIntent(intent, requestCodeId);
    }

    /**
     * Prompts the user to take a photo
     */
    @SuppressLint("InlinedApi")
    private void startImageCapture() {
        // The inline camera is handled by the host through the listener; otherwise an external
        // camera app writes into a temp file through a content URI.
        if (features.useInlineCamera()) {
            hideAttachmentViewsIfShowing();
            fileAttachmentListener.onCameraRequest();
        } else {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // notify user
                ex.printStackTrace();
                Toast.makeText(getContext(), "Unable to create photo file", Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getContext(), getContext().getPackageName(), photoFile));
                attachmentSelectionListener.startCameraIntent(takePictureIntent, IMAGE_CAPTURE_REQUESTCODE);
            }
        }
    }

    /**
     * Creates an empty file named JPEG_, a yyyyMMdd_HHmmss timestamp, an underscore, a random part
     * and .jpg in the app's external pictures folder, and records its path in photoFilePath as a
     * side effect.
     */
    private File createImageFile() throws IOException {
        final File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String imageFileName = "JPEG_" + timeStamp + "_";
        final File image = File.createTempFile(
                                                      imageFileName,
                                                      ".jpg",
                                                      storageDir
        );
        photoFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Creates the file and its parent folders if missing so the returned URI points at an existing
     * file; an IOException is only logged and the URI is still returned.
     */
    private Uri getPhotoFileUri(final String photoFilePath) {
        //ensure the file exists.
        final File photo = new File(photoFilePath);
        try {
            if (!photo.exists()) {
                photo.getParentFile().mkdirs();
                photo.createNewFile();
            }
        } catch (IOException ioe) {
            Sawyer.e(TAG, ioe, "Could not create file.");
        }
        return Uri.fromFile(photo);
    }

    /**
     * Drops the attachment; refreshUi then resets the icon and notifies onAttachmentCleared.
     */
    public void clear() {
        pendingFile = null;
        refreshUi();
    }

    public void setFileInfo(final FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // An oversized file only shows a snackbar; the current attachment and flags stay as they
        // were.
        if (fileInfo.getSize() > MAX_FILE_SIZE) {
            getContext().getString(R.string.file_size_error_title);
            final Snackbar snackbar = Snackbar.make(this, getContext().getString(R.string.file_size_error_message, Constants.MAX_FILE_SIZE_IN_MB), Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.ok, view -> snackbar.dismiss()).setActionTextColor(getResources().getColor(R.color.lime_green));
            snackbar.show();
        } else {
            // The preview shows the source file at once, while the progress bar stays
            // indeterminate until the first onProgress report.
            filePicked = true;
            setAttachmentPreviewAsset(fileInfo);
            fileCopyProgress.setVisibility(VISIBLE);
            fileCopyProgress.setProgress(0);
            fileCopyProgress.setIndeterminate(true);
            FileCopyTask fileCopyTask = new FileCopyTask(getContext(), fileInfo, new FileCopyTask.CompletionListener() {
                @Override
                public void onSuccess(final FileInfo fileWithPath) {
                    // The copied file, carrying its local path, replaces whatever was pending.
                    pendingFile = fileWithPath;
                    refreshUi();
                }

                @Override
                public void onProgress(int percent) {
                    // The bar switches to determinate on the first progress report and stays so.
                    if (fileCopyProgress.isIndeterminate()) {
                        fileCopyProgress.setIndeterminate(false);
                    }
                    fileCopyProgress.setProgress(percent);
                }

                @Override
                public void onFailure(Throwable error) {
                    // A failed copy clears the attachment entirely, including one that was pending
                    // before this pick.
                    pendingFile = null;
                    refreshUi();
                }
            });
            // The thread pool executor lets the copy run alongside other AsyncTasks rather than
            // queueing on the serial default.
            fileCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setAttachmentPreviewAsset(FileInfo fileInfo) {
        if (fileInfo.getCanShowPreview()) {
            // The signature from the current time gives each load a new cache key, so a changed
            // file at the same URI is not shown from Glide's cache.
            Glide.with(getContext())
                    .load(fileInfo.getUri())
                    .animate(android.R.anim.fade_in)
                    .fitCenter()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(uploadButton);
        } else {
            final int fileTypeRes = DrawableUtils.getFileTypeResource(fileInfo.getName());
            uploadButton.setImageResource(fileTypeRes);
        }
    }

    /**
     * Hides the progress bar, makes filePicked match pendingFile, notifies the listener when one
     * is set, and shows either the clip icon or the attachment's preview.
     */
    void refreshUi() {
        fileCopyProgress.setVisibility(GONE);
        if (pendingFile == null) {
            filePicked = false;
            if (fileAttachmentListener != null) {
                fileAttachmentListener.onAttachmentCleared();
            }
            Glide.with(getContext()).load(R.drawable.ic_attachment_clip).crossFade(500).into(uploadButton);
        } else {
            // Whether a preview can be shown is recomputed from the copied URI rather than taken
            // from the stored flag.
            setAttachmentPreviewAsset(new FileInfo(pendingFile.getUri(), getContext(), FilePreviewUtils.canUriShowPreview(pendingFile.getUri(), getContext())));
            filePicked = true;
            if (fileAttachmentListener != null) {
                fileAttachmentListener.onAttachmentAdded();
            }
        }
    }

    /**
     * A copy counts as running while the progress bar is visible, which is from setFileInfo until
     * refreshUi hides it.
     */
    public boolean isCopyInProgress() {
        return fileCopyProgress.getVisibility() == VISIBLE;
    }

    public void setAttachmentSelectionListener(final AttachmentSelectionListener attachmentSelectionListener) {
        this.attachmentSelectionListener = attachmentSelectionListener;
    }

    public void setFileAttachmentListener(FileAttachmentListener fileAttachmentListener) {
        this.fileAttachmentListener = fileAttachmentListener;
    }

    public void setPendingFile(FileInfo pendingFile) {
        this.pendingFile = pendingFile;
        refreshUi();
    }

    /**
     * Returns false only for a non-OK result; any OK result returns true, and an unknown code or a
     * missing intent leaves fileInfo null, which setFileInfo ignores.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        FileInfo fileInfo = null;
        if (isRequestForExistingFile(requestCode) && data != null) {
            // Only results from the image picker are marked as previewable.
            fileInfo = (requestCode == EXISTING_IMAGE_REQUESTCODE) ? new FileInfo(data.getData(), getContext(), true) : new FileInfo(data.getData(), getContext(), false);
        } else if (requestCode == IMAGE_CAPTURE_REQUESTCODE) {
            // The camera result comes from the saved path, since the photo was written to the
            // EXTRA_OUTPUT file and no data intent is read.
            fileInfo = new FileInfo(getPhotoFileUri(photoFilePath), getContext(), true);
        }
        setFileInfo(fileInfo);
        return true;
    }

    public FileInfo getPendingFile() {
        return pendingFile;
    }

    @Override
    public void onImagePicked(String photoPath) {
        fileAttachmentListener.onImagePickerHide();
        setFileInfo(new FileInfo(getPhotoFileUri(photoPath), getContext(), true));
    }

    @Override
    public void onFileCleared() {
        clear();
    }

    private boolean isRequestForExistingFile(int requestCode) {
        return requestCode == EXISTING_IMAGE_REQUESTCODE
                || requestCode == EXISTING_VIDEO_REQUESTCODE
                || requestCode == EXISTING_FILE_REQUESTCODE;
    }

    public interface AttachmentSelectionListener {
        void startCameraIntent(Intent intent, int requestCode);
        void startFileIntent(Intent intent, int requestCode);
    }

    public interface FileAttachmentListener {
        void onAttachmentAdded();
        void onAttachmentCleared();
        void onCameraRequest();
        void onImagePickerRequest();
        void onImagePickerHide();
        void onCameraHide();
    }

    /**
     * Parcelable state holding only the menu flag and the camera photo path.
     */
    public static class SavedState extends BaseSavedState {

        private boolean showPopUpMenu;
        private String photoFilePath;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: super state first, then the flag as an
         * int, then the photo path.
         */
        private SavedState(Parcel in) {
            super(in);
            // The flag is written as 1 or 0, so any other value reads as false.
            showPopUpMenu = in.readInt() == 1;
            photoFilePath = in.readString();
        }

        /**
         * The Parcelable creator the framework uses to rebuild this state from a parcel.
         */
        public static final Parcelable.Creator<FileAttachmentPreview.SavedState> CREATOR
                = new Parcelable.Creator<FileAttachmentPreview.SavedState>() {
            public FileAttachmentPreview.SavedState createFromParcel(Parcel in) {
                return new FileAttachmentPreview.SavedState(in);
            }
            public FileAttachmentPreview.SavedState[] newArray(int size) {
                return new FileAttachmentPreview.SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(showPopUpMenu ? 1 : 0);
            out.writeString(photoFilePath);
        }
    }
}
