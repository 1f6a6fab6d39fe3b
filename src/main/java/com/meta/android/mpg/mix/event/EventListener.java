/*
 * Callback that receives, on the main thread, each Event dispatched for a code it registered.
 */
package com.meta.android.mpg.mix.event;

public interface EventListener {
    void onEvent(Event event);
}
