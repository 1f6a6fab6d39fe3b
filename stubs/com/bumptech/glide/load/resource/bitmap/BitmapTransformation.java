/*
 * Replacement for Glide 4's bitmap transformation (not the library; see com/bumptech/glide/Glide.java): turns the
 * decoded bitmap into the one shown, given the target's size.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {

    public abstract Bitmap transform(Bitmap toTransform, int outWidth, int outHeight);

    /** Scales the whole source to fit inside outWidth x outHeight, keeping its proportions. */
    static Bitmap fit(Bitmap source, int outWidth, int outHeight) {
        float scale = Math.min((float) outWidth / source.getWidth(), (float) outHeight / source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        if (width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
