/*
 * An empty interface with no methods, used only as a type.
 */
package com.meta.android.mpg.mix.callback;

public interface ReadableDecoder {
}
