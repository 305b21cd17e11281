/*
 * Flattens a FileExtension into a FileItem by copying its fields into the FileItem builder, using
 * the short name, the date's getTime value and the hasThumbnail check.
 */
package com.renrivik.model;

import com.renrivik.extensions.FileExtension;

public class FileExtensionMapper {
    private FileExtensionMapper() { }

    public static FileItem toFileItem(final FileExtension ext) {
        // ext and ext.date must be non-null, as both are dereferenced here.
        return FileItem.newBuilder()
                .url(ext.url)
                .description(ext.description)
                .date(ext.date.getTime())
                .name(ext.getShortName())
                .thumbUrl(ext.thumbUrl)
                .size(ext.size)
                .userId(ext.userId)
                .hasSignedThumbnail(ext.hasThumbnail())
                .id(ext.getId())
                .build();
    }
}
