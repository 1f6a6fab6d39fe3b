/*
 * Replacement for Glide 4's FitCenter (not the library; see com/bumptech/glide/Glide.java): scales the whole picture,
 * up or down, to fit inside the target's size.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class FitCenter extends BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        return fit(toTransform, outWidth, outHeight);
    }
}
