/*
 * Base for presenters that keep a reference to their view of type V. showLoading and hideLoading
 * act only when that view also implements LoadingView and do nothing otherwise. Toasts go through
 * ToastUtil rather than through the view.
 */
package com.meta.android.mpg.foundation.mvp;

import com.meta.android.mpg.mix.util.ToastUtil;

/**
 * The presenters' base: holds the view that the presenter tells.
 */
public abstract class BasePresenter<V> {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    protected void showToast(String msg) {
        ToastUtil.show(msg);
    }

    protected void showLoading() {
        if (view instanceof LoadingView) {
            ((LoadingView) view).showLoading();
        }
    }

    protected void hideLoading() {
        if (view instanceof LoadingView) {
            ((LoadingView) view).hideLoading();
        }
    }
}
