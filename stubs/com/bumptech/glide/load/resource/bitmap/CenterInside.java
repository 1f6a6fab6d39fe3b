/*
 * Replacement for Glide 4's CenterInside (not the library; see com/bumptech/glide/Glide.java): a picture that fits
 * the target's size stays as it is, a larger one is scaled down to fit.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class CenterInside extends BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform.getWidth() <= outWidth && toTransform.getHeight() <= outHeight) {
            return toTransform;
        }
        return fit(toTransform, outWidth, outHeight);
    }
}
