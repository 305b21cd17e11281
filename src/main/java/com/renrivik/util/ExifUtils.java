package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExifUtils {
    private static final String TAG = ExifUtils.class.getSimpleName();

    /**
     * The TIFF byte-order bytes follow this header, "MM" meaning big-endian.
     */
    private static final byte[] START_OF_EXIF = {'E', 'x', 'i', 'f', 0x00, 0x00};
    private static final byte BIG_ENDIAN_MARKER = 'M';

    private static final byte[] ORIENTATION_TAG_BIG_ENDIAN = { 0x01, 0x12 }; // \x0112
    private static final byte[] ORIENTATION_TAG_LITTLE_ENDIAN = { 0x12, 0x01 };// \x1201

    // Maps EXIF orientation values to the rotation amount in degrees.
    private static final int[] ROTATION_AMOUNTS = {0, 0, 0, 180, 0, 0, 90, 0, 270, 0};

    /** Determine EXIF orientation from image data, and return value indicated in the EXIF spec.
     * The transformation matrix dictated by the value is relative to the top-left (0,0).
     * @param data the JPG image data.
     * @return integer orientation value; if no EXIF data (or orientation) is present, returns 0.
     */
    public static int getOrientation(byte[] data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

            // lets confirm we have EXIF data
            boolean exifFound = search(inputStream, START_OF_EXIF);
            if (!exifFound) return 0;

            byte[] tagSearchTerm;
            // Reads one byte past the header; anything other than 'M' is treated as little-endian.
            if (inputStream.read() == BIG_ENDIAN_MARKER) {
                tagSearchTerm = ORIENTATION_TAG_BIG_ENDIAN;
            } else { tagSearchTerm = ORIENTATION_TAG_LITTLE_ENDIAN; }

            // confirms we can find the orientation tag
            boolean orientationFound = search(inputStream, tagSearchTerm);
            if (!orientationFound) return 0;

            int result;
            // The entry's type and count (6 bytes) follow the tag; the first two value bytes are
            // combined in the file's byte order: 0x00 0x06 big-endian gives 6.
            inputStream.skip(6);
            if (tagSearchTerm == ORIENTATION_TAG_BIG_ENDIAN) {
                result = (inputStream.read() << 8) | inputStream.read();
            } else {
                result = inputStream.read() | (inputStream.read() << 8);
            }

            return result;
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Error reading EXIF information from image");
            return 0;
        }
    }

    /**
     * Valid for 0 to 9 only; 3, 6 and 8 give 180, 90 and 270, other values 0, and anything outside
     * the table throws.
     */
    public static int getCorrectionAngle(int orientation) {
        return ROTATION_AMOUNTS[orientation];
    }

    /**
     * Consumes the stream, leaving it just past the match, and returns false at end of data. After
     * a mismatch the scan resumes with the next byte, not the mismatched one.
     */
    private static boolean search(InputStream in, byte[] searchBytes) throws IOException {
        outerloop: while(true) {
            for (byte searchByte : searchBytes) {
                int b = in.read();
                if (b != searchByte) {
                    if (b < 0) {
                        return false;
                    }
                    continue outerloop;
                }
            }
            return true;
        }
    }
}
