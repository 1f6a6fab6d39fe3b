/*
 * Replacement for Glide 4's cache strategy (not the library; see com/bumptech/glide/Glide.java).
 */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL
}
