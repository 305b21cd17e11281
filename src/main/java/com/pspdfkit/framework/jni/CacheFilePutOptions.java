/*
 * Holds one boolean flag, fixed at construction because the field is final, and returned unchanged
 * by its getter.
 */
package com.pspdfkit.framework.jni;

public final class CacheFilePutOptions {

    final boolean mCanMoveFile;

    public CacheFilePutOptions(boolean canMoveFile) {
        mCanMoveFile = canMoveFile;
    }

    public final boolean getCanMoveFile() {
        return mCanMoveFile;
    }

}
