/*
 * Replacement for Glide 4's RoundedCorners (not the library; see com/bumptech/glide/Glide.java): the same size, with
 * the pixels outside each corner's arc made transparent. A radius over half the shorter side gives a circle or pill.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

public class RoundedCorners extends BitmapTransformation {
    private final int radius;

    public RoundedCorners(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int r = Math.min(radius, Math.min(width, height) / 2);
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < r; y++) {
            for (int x = 0; x < r; x++) {
                float dx = r - x - 0.5f;
                float dy = r - y - 0.5f;
                if (dx * dx + dy * dy > r * r) {
                    pixels[y * width + x] = Color.TRANSPARENT;
                    pixels[y * width + width - 1 - x] = Color.TRANSPARENT;
                    pixels[(height - 1 - y) * width + x] = Color.TRANSPARENT;
                    pixels[(height - 1 - y) * width + width - 1 - x] = Color.TRANSPARENT;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
