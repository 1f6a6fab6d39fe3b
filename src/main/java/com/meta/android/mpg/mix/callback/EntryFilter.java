/*
 * Decides, per name, whether it is accepted; true means accepted.
 */
package com.meta.android.mpg.mix.callback;

public interface EntryFilter {
    boolean accept(String name);
}
