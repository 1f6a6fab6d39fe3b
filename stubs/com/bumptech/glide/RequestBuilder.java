/*
 * Replacement for Glide 4's request builder (not the library; see Glide.java): one load of a URL into a target.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest request per view: a late answer for an older one is dropped. */
    private static final Map<ImageView, RequestBuilder> CURRENT = new WeakHashMap<>();

    private final Context context;
    private String url;
    private RequestOptions options = new RequestOptions();
    private BitmapTransitionOptions transition;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder asBitmap() {
        return this;
    }

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Replaces any options set before, whereas Glide's apply merges the given options into those
     * already held.
     */
    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder transition(BitmapTransitionOptions transition) {
        this.transition = transition;
        return this;
    }

    /**
     * No main-thread check is made here, while Glide's into throws when called off the main
     * thread.
     */
    public BitmapImageViewTarget into(final BitmapImageViewTarget target) {
        final ImageView view = target.getView();
        CURRENT.put(view, this);
        target.onLoadStarted(drawable(options.getPlaceholderId()));
        // The size is read at once, without waiting for layout as Glide does when the view has no
        // size yet; a side that is still 0 here keeps the picture's own size on that side.
        final int width = side(view.getWidth(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().width);
        final int height = side(view.getHeight(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().height);
        Glide.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(width, height);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CURRENT.get(view) != RequestBuilder.this) {
                            return;
                        }
                        CURRENT.remove(view);
                        if (bitmap == null) {
                            target.onLoadFailed(drawable(options.getErrorId()));
                        } else {
                            target.onResourceReady(bitmap, transition == null ? null : transition.build());
                        }
                    }
                });
            }
        });
        return target;
    }

    /** Fetches and decodes the picture in the background, so that a later load finds it cached. */
    public void preload(final int width, final int height) {
        Glide.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                decode(width, height);
            }
        });
    }

    /** The view's laid-out size, else its layout size; 0 keeps the picture's own size on that side. */
    private static int side(int laidOut, int layout) {
        return laidOut > 0 ? laidOut : Math.max(layout, 0);
    }

    private Bitmap decode(int width, int height) {
        try {
            byte[] data = Glide.fetch(url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            for (BitmapTransformation t : options.getTransformations()) {
                bitmap = t.transform(bitmap, width > 0 ? width : bitmap.getWidth(),
                        height > 0 ? height : bitmap.getHeight());
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private Drawable drawable(int id) {
        return id == 0 ? null : context.getDrawable(id);
    }
}
