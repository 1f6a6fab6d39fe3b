/*
 * Replacement for Glide 4's Transition (not the library; see com/bumptech/glide/Glide.java): shows a loaded
 * resource on the view with an animation.
 */
package com.bumptech.glide.request.transition;

import android.widget.ImageView;

public interface Transition<R> {

    /** Returns false when it did not set the resource, so the target sets it plainly. */
    boolean transition(R current, ImageView view);
}
