/*
 * Replacement for Glide 4's CenterCrop (not the library; see com/bumptech/glide/Glide.java): fills the target's
 * size, keeping proportions, and cuts off what lies outside it.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class CenterCrop extends BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        int width = Math.max(outWidth, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(outHeight, Math.round(toTransform.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        return Bitmap.createBitmap(scaled, (width - outWidth) / 2, (height - outHeight) / 2, outWidth, outHeight);
    }
}
