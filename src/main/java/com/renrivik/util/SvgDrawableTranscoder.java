/*
 * transcode takes the parsed SVG out of its resource, records it into a Picture and wraps that in
 * a PictureDrawable inside a SimpleResource. getId returns a fixed string for Glide's cache keys.
 */
package com.renrivik.util;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * Turns a parsed SVG into a drawable by recording it into a Picture.
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        return new SimpleResource<>(new PictureDrawable(svg.renderToPicture()));
    }

    @Override
    public String getId() {
        // This constant is the same for every instance, so all instances share one key.
        return "SvgDrawableTranscoder.com.renrivik.util";
    }
}
