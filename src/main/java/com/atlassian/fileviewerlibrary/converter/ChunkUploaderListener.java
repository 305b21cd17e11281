package com.atlassian.fileviewerlibrary.converter;

import java.util.List;

/**
 *  This Listener is for use by the client to determine the status of a file upload to be uploaded
 *  in chunks.
 */

public interface ChunkUploaderListener {
    /**
     * This callback is used to indicate to the client the final filesize determined by ChunkUploader.
     */
    void onFinalFileSizeDetermined(int finalFileSize);
    /**
     * This callback is used to indicate to the client how many bytes have been uploaded.
     * This will be called multiple times as the ChunkUploader uploads chunks.
     */
    void onChunksUploadProgress(int progress);
    /**
     * This callback is used to indicate that a file upload has finished.
     * All chunks have been uploaded.
     */
    void onChunksUploaded(List<String> chunkIds);
    /**
     * This callback is used to indicate that file upload has failed, either through an error or by cancellation.
     */
    void onChunkUploadFailed(boolean isCancelled, String errorString);

}
