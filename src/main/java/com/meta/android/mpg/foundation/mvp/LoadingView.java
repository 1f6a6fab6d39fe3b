package com.meta.android.mpg.foundation.mvp;

/**
 * A view that shows a loading state while its presenter waits.
 */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
