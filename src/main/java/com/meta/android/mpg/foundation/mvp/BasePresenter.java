package com.meta.android.mpg.foundation.mvp;

/**
 * The presenters' base: holds the view that the presenter tells.
 */
public abstract class BasePresenter<V> {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }
}
