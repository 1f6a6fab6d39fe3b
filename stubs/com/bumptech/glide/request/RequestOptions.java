/*
 * Replacement for Glide 4's request options (not the library; see com/bumptech/glide/Glide.java): the
 * transformations in order, and the placeholder and error images by resource id.
 */
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RequestOptions {
    private List<BitmapTransformation> transformations = Collections.emptyList();
    private int placeholderId;
    private int errorId;

    public RequestOptions transform(BitmapTransformation transformation) {
        return transforms(transformation);
    }

    public RequestOptions transforms(BitmapTransformation... transformations) {
        this.transformations = Arrays.asList(transformations);
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /** The replacement caches fetched bytes in memory whatever the strategy. */
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public List<BitmapTransformation> getTransformations() {
        return transformations;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }
}
