/*
 * Resolves a name to a size, returned as a long.
 */
package com.meta.android.mpg.mix.callback;

public interface SizeResolver {
    long resolve(String name);
}
