/*
 * Associates groups of file extensions with an icon, given both as an asset file name and as a
 * drawable resource. Each constant holds one compiled pattern for its extensions alongside its two
 * icon references.
 */
package com.renrivik.util;

import com.renrivik.R;

import java.util.regex.Pattern;

enum FileType {
    /**
     * The patterns are compiled without a case-insensitive flag, so they match only lowercase
     * text. Each one is anchored only at the end by $ and has no leading dot.
     */
    AUDIO("ic_audio.png", R.drawable.ic_audio,
            Pattern.compile("(mp3|ogg|aiff|wma|ra|wav|mid|midi|m4a|m4r)$")),
    ILLUSTRATOR("ic_illustrator.png", R.drawable.ic_illustrator,
            Pattern.compile("ai$")),
    /**
     * Matches doc, docx and odf.
     */
    DOCUMENT("ic_document.png", R.drawable.ic_document,
            Pattern.compile("(doc|docx?|odf)$")),
    IMAGE("ic_image.png", R.drawable.ic_image,
            Pattern.compile("(png|jpg|jpeg|gif)$")),
    PHOTOSHOP("ic_photoshop.png", R.drawable.ic_photoshop,
            Pattern.compile("psd$")),
    PDF("ic_pdf.png", R.drawable.ic_pdf,
            Pattern.compile("pdf$")),
    PRESENTATION("ic_presentation.png", R.drawable.ic_presentation,
            Pattern.compile("(gsslides|key|ppt)$")),
    /**
     * Matches xls, xlsx, xlt, xltx and csv.
     */
    SPREADSHEET("ic_spreadsheet.png", R.drawable.ic_spreadsheet,
            Pattern.compile("(xl(?:s|t)x?|csv)$")),
    TEXT("ic_text.png", R.drawable.ic_text,
            Pattern.compile("(txt|rtf)$")),
    VIDEO("ic_video.png", R.drawable.ic_video,
            Pattern.compile("(avi|wmv|mp4|mpg|mpeg|mkv|asf|divs|flv|mov|qt|rm|xvid|fla|swf)$")),
    VECTOR("ic_vector.png", R.drawable.ic_vector,
            Pattern.compile("(svg|eps)$")),
    CODE("ic_code.png", R.drawable.ic_code,
            Pattern.compile("(py|c|cpp|as|vb|pl|pm|java|jsp|asp|html|xml|php|css)$")),
    ZIP("ic_zip.png", R.drawable.ic_zip,
            Pattern.compile("(zip|tgz|7z|tar|rar)$"));

    /**
     * These are exposed as public final fields rather than through getters, and their values are
     * fixed for each constant.
     */
    public final String iconFile;
    public final int iconResource;
    public final Pattern pattern;

    private FileType(String filename, int iconResource, Pattern extensionPattern) {
        this.iconFile = filename;
        this.iconResource = iconResource;
        this.pattern = extensionPattern;
    }
}
