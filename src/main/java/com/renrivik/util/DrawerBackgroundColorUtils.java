/*
 * Picks a background color for an account's container. An account id is hashed with CRC32 into a
 * slot from 0 to 7, and that slot is then looked up as one of eight color resources.
 */
package com.renrivik.util;

import android.content.res.Resources;

import com.renrivik.R;

import java.util.zip.CRC32;

import org.apache.commons.lang3.StringUtils;

public class DrawerBackgroundColorUtils {

    private Resources resources;
    private static final int NUMBER_OF_COLORS = 8;

    public DrawerBackgroundColorUtils(Resources resources) {
        this.resources = resources;
    }

    /**
     * Slots 0 to 7 map to container colors 1 to 8, and any other value falls back to the eighth
     * color.
     */
    public int getColorForHashValue(int hash) {
        switch(hash) {
            case 0:
                return resources.getColor(R.color.container_color_1);
            case 1:
                return resources.getColor(R.color.container_color_2);
            case 2:
                return resources.getColor(R.color.container_color_3);
            case 3:
                return resources.getColor(R.color.container_color_4);
            case 4:
                return resources.getColor(R.color.container_color_5);
            case 5:
                return resources.getColor(R.color.container_color_6);
            case 6:
                return resources.getColor(R.color.container_color_7);
            case 7:
                return resources.getColor(R.color.container_color_8);
            default:
                return resources.getColor(R.color.container_color_8);
        }
    }

    public static int computeContainerColorHash(String accountId) {
        if (StringUtils.isNotEmpty(accountId)) {
            CRC32 crc = new CRC32();
            crc.update(accountId.getBytes());
            // The CRC is cast to int before the remainder, so a negative int gives a negative
            // remainder that abs folds back into range: an int of -13 gives -5, which becomes slot
            // 5.
            return Math.abs((int) crc.getValue() % NUMBER_OF_COLORS);
        }
        return 0; //all non-hashable strings are the first color
    }
}
