/*
 * Replacement for Glide 4's BitmapImageViewTarget (not the library; see com/bumptech/glide/Glide.java): shows the
 * placeholder, the loaded bitmap or the error image on its ImageView. The callbacks run on the main thread.
 */
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

public class BitmapImageViewTarget {
    protected final ImageView view;

    public BitmapImageViewTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public void onLoadStarted(Drawable placeholderDrawable) {
        view.setImageDrawable(placeholderDrawable);
    }

    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (transition == null || !transition.transition(resource, view)) {
            view.setImageBitmap(resource);
        }
    }
}
