/*
 * Takes a whole set of names at once in a single call.
 */
package com.meta.android.mpg.mix.callback;

import java.util.Set;

public interface EntryRegistry {
    void register(Set<String> names);
}
