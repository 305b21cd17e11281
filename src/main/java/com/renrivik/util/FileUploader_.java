/*
 * Subclass that builds a new FileUploader on each getInstance_ call and keeps the context it was
 * given; rebind replaces that context and runs the empty init_ hook again.
 */
package com.renrivik.util;

import android.content.Context;

public final class FileUploader_
    extends FileUploader
{

    private Context context_;

    private FileUploader_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static FileUploader_ getInstance_(Context context) {
        return new FileUploader_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
