/*
 * Decides how a file, given as a local File or a remote Uri, is shown: natively in the library's
 * image, media or PDF viewers, or after conversion through TicketUploader. Mime types from
 * MimeHelper are matched against five string-array resources loaded once in the constructor.
 * convertFile first reuses a result already in the converted-file directory and otherwise uploads;
 * the upload callbacks store mConvertedFile and may call fileAction, which then opens the
 * converted file or returns false instead of converting again. Instances are made through
 * FileActionsBuilder, and mShowViewer is state the callbacks read when they fire.
 */
package com.atlassian.fileviewerlibrary.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.FileViewerStyles;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.converter.TicketUploader;
import com.atlassian.fileviewerlibrary.converter.TicketUploaderListener;
import com.atlassian.fileviewerlibrary.viewers.ImageViewer;
import com.atlassian.fileviewerlibrary.viewers.MediaPlayer;
import com.atlassian.fileviewerlibrary.viewers.PDFViewer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Decides how to present or convert a file
 */
public class FileActions {

    // Tag
    private static final String TAG = FileActions.class.getSimpleName();

    // Context
    private Context mContext;

    // Helper classes
    private FileHelper mFileHelper;

    private File mFile;
    private Uri mUri;
    private FileViewerStyles mStyles;
    private String mPSPDFKitLicenseKey;
    /**
     * Caller's listener; when set, both upload callbacks forward the result to it, and convertFile
     * also calls it when it reuses an earlier conversion.
     */
    private TicketUploaderListener mConversionCompletedListener;
    /**
     * Result of the last completed conversion; fileAction prefers it over mFile and uses it to
     * stop a second conversion.
     */
    private File mConvertedFile;
    /**
     * Set by convertFile and read later by the upload callbacks, so it holds the value of the most
     * recent convertFile call at the time they fire.
     */
    private boolean mShowViewer;

    /**
     * Mime-type lists from string-array resources; membership decides which viewer opens a file or
     * whether conversion is offered.
     */
    private List<String> mSupportedAudios;
    private List<String> mSupportedVideos;
    private List<String> mSupportedApplications;
    private List<String> mSupportedImages;
    private List<String> mConvertableFiles;

    public FileActions(FileActionsBuilder builder) {
        mContext = builder.context;
        mUri = builder.uri;
        mFile = builder.file;
        mFileHelper = new FileHelper(builder.context);
        mConversionCompletedListener = builder.ticketUploaderListener;
        mStyles = builder.styles;
        mPSPDFKitLicenseKey = builder.PSPDFKitLicenseKey;

        // Check that there is a styles object, otherwise use default
        if (mStyles == null) mStyles = FileViewerStyles.defaultStyles();

        // Load local array resources
        mSupportedImages = Arrays.asList(mContext.getResources().getStringArray(R.array.supported_images));
        mSupportedVideos = Arrays.asList(mContext.getResources().getStringArray(R.array.supported_videos));
        mSupportedAudios = Arrays.asList(mContext.getResources().getStringArray(R.array.supported_audios));
        mSupportedApplications = Arrays.asList(mContext.getResources().getStringArray(R.array.supported_applications));
        mConvertableFiles = Arrays.asList(mContext.getResources().getStringArray(R.array.convertable_files));
    }

    /**
     * Classifies a path without touching the file: only the last path segment is used, e.g.
     * "/docs/report.docx" gives "report.docx", whose lowercased mime type is checked in order.
     * Natively supported types win over the convertable list, and for convertable types
     * MimeHelper.isConvertedToImage picks IMAGE or PDF.
     */
    public FileActionsConversionResult conversionResultForFilename(String filepath) {
        String mimeType = MimeHelper.getMimeType(Uri.parse(filepath).getLastPathSegment()).toLowerCase();
        // Checked first, so an unrecognised type reports that no conversion is possible before any
        // list is consulted.
        if (mimeType.equals("unknown/unknown")) {
            return FileActionsConversionResult.FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE;
        } else if (mSupportedImages.contains(mimeType) ||
                mSupportedVideos.contains(mimeType) ||
                mSupportedApplications.contains(mimeType) ||
                mSupportedAudios.contains(mimeType)) {
            return FileActionsConversionResult.FILE_CONVERSION_RESULT_NO_CONVERSION_NECESSARY;
        } else if (mConvertableFiles.contains(mimeType)) {
            return MimeHelper.isConvertedToImage(mimeType) ?
                    FileActionsConversionResult.FILE_CONVERSION_RESULT_IMAGE :
                    FileActionsConversionResult.FILE_CONVERSION_RESULT_PDF;
        } else {
            return FileActionsConversionResult.FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE;
        }
    }

    public boolean isNativelySupportedImage(String fileType) {
        return mSupportedImages.contains(fileType);
    }
    public boolean isNativelySupportedVideo(String fileType) {
        return mSupportedVideos.contains(fileType);
    }
    public boolean isNativelySupportedApplication(String fileType) {
        return mSupportedApplications.contains(fileType);
    }

    public boolean isNativelySupportedAudio(String fileType) {
        return mSupportedAudios.contains(fileType);
    }

    /**
     * Opens the best available version of the file and returns false only when a converted file
     * exists yet matches no viewer; in every other case it opens a viewer, starts a conversion or
     * shows the not-supported dialog, and returns true.
     */
    private boolean fileAction() {

        // A converted file takes precedence, so after conversion the viewer is chosen by the
        // converted file's type, e.g. a .pdf result goes to pdfViewer.
        File f = mConvertedFile!=null?mConvertedFile:mFile;

        String fileType = MimeHelper.getMimeType(f.getName());


        String originalFilename = mFile!=null?mFile.getName():null;
        String convertedFilename = mConvertedFile!=null?mConvertedFile.getName():null;



        Log.i("Open File", "Open file with type: " + fileType);
        if (isNativelySupportedImage(fileType)) {
            imageViewer(mUri,originalFilename,convertedFilename);
            return true;
        } else if (isNativelySupportedVideo(fileType)) {
            // Media viewers receive the chosen file's name as originalFile and no converted name.
            mediaPlayer(mUri,f.getName(),null,true);
            return true;
        } else if (isNativelySupportedAudio(fileType)) {
            mediaPlayer(mUri,f.getName(),null,false);
            return true;
        } else if (isNativelySupportedApplication(fileType) && fileType.equals("application/pdf")) {
            pdfViewer(mUri,originalFilename,convertedFilename);
            return true;
        } else {

            // Prevents a loop: this method runs again from the upload callbacks, and a converted
            // file that still matches no viewer must not be uploaded again.
            if (mConvertedFile != null)
                return false;

            // Check if need to convert
            if (mConvertableFiles.contains(fileType)) {
                // convertFile(true) opens the result once conversion finishes; types that are not
                // convertable only get the not-supported dialog.
                convertFile(true);
            } else {
                conversionAlertDialog(true);
            }
            return true;
        }
    }

    public void imageViewer(Uri originalUri, String originalFile, String convertedFile) {
        // Stylish image display

        Intent imageIntent = new Intent(mContext, ImageViewer.class);
        // Either name may be null, e.g. convertedFile is null when an original file is shown.
        imageIntent.putExtra("originalUri",originalUri);
        imageIntent.putExtra("originalFile",originalFile);
        imageIntent.putExtra("convertedFile",convertedFile);

        mContext.startActivity(imageIntent);

    }

    public void mediaPlayer(Uri originalUri, String originalFile, String convertedFile,boolean videoPlayer) {
        Intent mediaIntent = new Intent(mContext, MediaPlayer.class);
        mediaIntent.putExtra("originalUri",originalUri);
        mediaIntent.putExtra("originalFile",originalFile);
        mediaIntent.putExtra("convertedFile",convertedFile);
        mediaIntent.putExtra("videoPlayer",videoPlayer);

        // remoteUri repeats originalUri and is added only when one exists.
        if (originalUri != null)
            mediaIntent.putExtra("remoteUri",originalUri);

        mContext.startActivity(mediaIntent);
    }


    /**
     * Checks by name in FileHelper's original-file directory only.
     */
    public boolean originalFilePresent(String filename) {
        File file = new File(mFileHelper.getOriginalFileDirectory(),filename);
        return file.exists();
    }

    /**
     * Resolves the file on disk, then opens it with any external app that handles ACTION_VIEW for
     * its mime type when mPSPDFKitLicenseKey is null, or with the library's PDFViewer activity,
     * which receives the path, title, names, key and styles.
     */
    public void pdfViewer(Uri originalUri, String originalFile, String convertedFile) {

        // Looks in the converted-file directory under the converted name or, when there is none,
        // in the original-file directory under the original name.
        File file = convertedFile!=null ? new File(mFileHelper.getConvertedFileDirectory(),convertedFile) : new File(mFileHelper.getOriginalFileDirectory(),originalFile);
        String filePath = file.getAbsolutePath();

        if (mPSPDFKitLicenseKey == null) {
            String mimeType = MimeHelper.getMimeType(file.getName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),mimeType);
            mContext.startActivity(intent);
        } else {

            Intent i = new Intent(mContext, PDFViewer.class);

            i.putExtra("originalUri",originalUri);
            i.putExtra("originalFile",originalFile);
            i.putExtra("convertedFile",convertedFile);

            i.putExtra("pspdfLicenseKey",mPSPDFKitLicenseKey);

            // PDFViewer gets the absolute path computed above; the title is the original name even
            // when a converted file is shown.
            i.putExtra("com.doctape.android.viewers.EXTRA_PATH",filePath);

            i.putExtra("com.doctape.android.viewers.EXTRA_TITLE", originalFile);

            i.putExtra("styles", mStyles);

            mContext.startActivity(i);
        }
    }

    /**
     * Suffix of the converted name for mFile: .jpg when MimeHelper.isConvertedToImage accepts its
     * mime type, else .pdf. Requires mFile to be non-null.
     */
    private String resultingExtension() {
        String mimeType = MimeHelper.getMimeType(mFile.getName());

        // check the mime type to get the correct extension
        String convertedExtension = (MimeHelper.isConvertedToImage(mimeType) ? ".jpg" : ".pdf");

        return convertedExtension;

    }

    /**
     * Converts a file with or without displaying file information
     * @param showViewer <b>true</b> loads the file after conversion to a viewer based on mime type <br><b>false</b> does not load a viewer, instead only calls the mConversionCompletedListener
     */
    public void convertFile(boolean showViewer) {

        // store a reference to this for anon classes
        mShowViewer = showViewer;

        // The name looked up in the converted directory depends on the source: for a Uri it is the
        // last path segment unchanged, for a File it is the name plus resultingExtension, e.g.
        // report.docx becomes report.docx.pdf when the type is not converted to an image.
        String tempFilename = null;
        if (mUri != null) {
            // only filename is used for tempfile
            String pathLastSegment = mUri.getLastPathSegment();
            tempFilename = pathLastSegment;
        } else if (mFile != null) {
            tempFilename = mFile.getName() + resultingExtension();
        }


        File file = new File(mFileHelper.getConvertedFileDirectory(), tempFilename);

        // An earlier conversion is reused without uploading, and the listener gets a null error
        // together with that file.
        if (file.exists()) {
            String originalFileName = mFile!=null?mFile.getName():null;
            if (mShowViewer) presentConvertedFile(mUri,originalFileName,tempFilename);
            if (mConversionCompletedListener != null) {
                mConversionCompletedListener.onConversionCompleted(null,
                        file,
                        MimeHelper.getMimeType(file.getName()));
            }
        }
        else {
            // A Uri source takes precedence over mFile when both are set.
            if (mUri != null) {
                ticketUploadPull();
            }
            else
            {
                ticketUpload(mFile);
            }
        }
    }


    /**
     * Chooses the viewer by the converted name's mime type: types accepted by isConvertedToImage
     * open in imageViewer, all others in pdfViewer.
     */
    private void presentConvertedFile(Uri remotePath, String originalFileName, String convertedFileName) {
        String mimeType = MimeHelper.getMimeType(convertedFileName);

        // Converted file
        if (MimeHelper.isConvertedToImage(mimeType)) {
            imageViewer(remotePath,originalFileName,convertedFileName);
        }
        else {
            pdfViewer(remotePath,originalFileName,convertedFileName);
        }
    }

    public void presentOriginalFile(Uri remotePath, String savedFilePath) {
        // The mime type is taken from the whole remote URI string, not from savedFilePath; types
        // that are neither media nor image fall through to pdfViewer.
        String mimeType = MimeHelper.getMimeType(remotePath.toString());

        // Original file
        if (mSupportedVideos.contains(mimeType) || mSupportedAudios.contains(mimeType)) {
            // videoPlayer is true only for video types, so audio opens the media player with that
            // flag false.
            mediaPlayer(remotePath,savedFilePath,null,mSupportedVideos.contains(mimeType));
        }
        else if (MimeHelper.isConvertedToImage(mimeType)) {
            imageViewer(remotePath,savedFilePath,null);
        }
        else {
            pdfViewer(remotePath,savedFilePath,null);
        }
    }


    /**
     * Uploads the given file for conversion
     */
    public void ticketUpload(File originalFile) {
        // Instantiate the ticket uploader, with a listener for when the upload is complete
        TicketUploader ticketUploader = new TicketUploader(originalFile,mContext,new TicketUploaderListener() {
            // Records the result; with a caller listener it presents the converted file itself
            // when a viewer is wanted and then forwards the result, and without a listener it
            // falls back to fileAction, which opens mConvertedFile. Only a null convertedFile is
            // checked here, not conversionError.
            @Override
            public void onConversionCompleted(FileViewerError conversionError, File convertedFile,String mimeType) {

                mConvertedFile = convertedFile;

                if (mShowViewer && convertedFile != null && mConversionCompletedListener != null) {
                    String originalFileName = mFile!=null?mFile.getName():null;
                    presentConvertedFile(mUri, originalFileName, convertedFile.getName());
                }
                if (mConversionCompletedListener != null) {
                    mConversionCompletedListener.onConversionCompleted(conversionError,convertedFile,mimeType);
                } else if (mShowViewer && convertedFile != null) {
                    fileAction();
                }

            }
        });

        ticketUploader.execute();
    }


    /**
     * Upload file based on mUri
     */
    public void ticketUploadPull() {

        // Instantiate the ticket uploader, with a listener for when the upload is complete
        TicketUploader ticketUploader = new TicketUploader(mUri,mContext,new TicketUploaderListener() {
            @Override
            public void onConversionCompleted(FileViewerError conversionError,File convertedFile, String mimeType) {
                // On error no viewer is shown; the listener is still notified.
                if (conversionError != null) {
                    Log.e(TAG, "Conversion error. Not proceeding to show file: " + conversionError);
                }

                mConvertedFile = convertedFile;

                // The viewer is shown only when a converted file was returned without error.
                if (mShowViewer && conversionError == null && convertedFile != null) {
                    // fileAction runs before the listener is notified, so the viewer is started
                    // first; on error mConvertedFile is still overwritten with whatever was
                    // returned.
                    fileAction();
                }

                if (mConversionCompletedListener != null) {
                    mConversionCompletedListener.onConversionCompleted(conversionError,convertedFile,mimeType);
                } else {
                    Log.d("FileActions", "onConversionCompleted not called! Conversion completion notification might got lost.");
                }
            }
        });

        ticketUploader.execute();
    }



    /**
     * Asks the user if they want to convert a file, then uploads the file for conversion
     * @param notSupported <b>true</b> does nothing but display a notification that the file is not supported
     *                     <b>false</b> allows the user to ask to convert to an image/pdf or not
     */
    public void conversionAlertDialog (boolean notSupported) {

        // mContext must be an Activity context for show() to display the dialog.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);

        dlgBuilder.setTitle(R.string.note);

        // Check if file is convertable
        if (notSupported) {
            dlgBuilder.setMessage(R.string.convert_not_supported);
            dlgBuilder.setPositiveButton(R.string.ok, null);
        } else {

            dlgBuilder.setMessage(R.string.convert_note);
            // Only this OK button starts work: it uploads mFile directly, skipping the lookup of
            // an earlier result that convertFile does.
            dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Convert the file
                    ticketUpload(mFile);
                }
            });

            dlgBuilder.setNegativeButton(R.string.cancel, null);

        }

        dlgBuilder.show();
    }

    /**
     * Removes the converted copy if present, then the original; the return value reflects only the
     * original's deletion.
     */
    public boolean deleteFile(String originalFilename) {

        // Detect image or document conversion by mime type
        String mimeType = MimeHelper.getMimeType(originalFilename);
        // The converted name is rebuilt from the original, e.g. a.png gives a.png.jpg and a.docx
        // gives a.docx.pdf, assuming MimeHelper maps those to image and non-image types.
        String convertedFilename = originalFilename + (mimeType.contains("image/") ? ".jpg" : ".pdf");

        File f = new File(mFileHelper.getConvertedFileDirectory(),convertedFilename);
        if (f.exists()) {
            f.delete();
        }

        File file = new File(mFileHelper.getOriginalFileDirectory(),originalFilename);
        return file.delete();
    }

    /**
     * Only the context is required; file or uri selects the source, and unset fields stay null,
     * which FileActions reads as no listener, default styles or viewing PDFs in an external app.
     */
    public static class FileActionsBuilder {

        private Context context;
        private File file;
        private Uri uri;
        private TicketUploaderListener ticketUploaderListener;
        private FileViewerStyles styles;
        private String PSPDFKitLicenseKey;

        public FileActionsBuilder(Context context) {
            this.context = context;
        }

        public FileActionsBuilder file(File file) {
            this.file = file;
            return this;
        }

        public FileActionsBuilder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public FileActionsBuilder ticketUploaderListener(TicketUploaderListener ticketUploaderListener) {
            this.ticketUploaderListener = ticketUploaderListener;
            return this;
        }

        public FileActionsBuilder styles(FileViewerStyles styles) {
            this.styles = styles;
            return this;
        }

        public FileActionsBuilder PSPDFKitLicenseKey(String PSPDFKitLicenseKey) {
            this.PSPDFKitLicenseKey = PSPDFKitLicenseKey;
            return this;
        }

        public FileActions build() {
            return new FileActions(this);
        }

    }

}
