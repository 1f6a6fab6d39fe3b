/*
 * Replacement for Glide 4's bitmap transition options (not the library; see com/bumptech/glide/Glide.java): a
 * cross-fade from the image shown before (the placeholder) to the loaded bitmap.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

public class BitmapTransitionOptions {
    private final int duration;

    private BitmapTransitionOptions(int duration) {
        this.duration = duration;
    }

    public static BitmapTransitionOptions withCrossFade(int duration) {
        return new BitmapTransitionOptions(duration);
    }

    /**
     * Animates on every load, whereas Glide's cross-fade skips the animation for a result taken
     * from its memory cache.
     */
    public Transition<Bitmap> build() {
        return new Transition<Bitmap>() {
            @Override
            public boolean transition(Bitmap current, ImageView view) {
                Drawable previous = view.getDrawable();
                TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                        previous != null ? previous : new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(view.getResources(), current)});
                fade.setCrossFadeEnabled(true);
                view.setImageDrawable(fade);
                fade.startTransition(duration);
                return true;
            }
        };
    }
}
