package com.meta.android.mpg.mix.download;

/**
 * INIT runs from 0 to 1 while the tail and the central directory arrive, EXT while the chosen entries are
 * written and rebuilt.
 */
public interface ProgressListener {
    void update(Stage stage, double progress);

    enum Stage {
        INIT, EXT
    }
}
