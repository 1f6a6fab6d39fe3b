/*
 * A presenter-backed dialog built on BaseDialogFragment. onCreate applies a title-less style with
 * the subclass's theme and builds the presenter. The layout is inflated in onCreateView. Once the
 * views exist, initListView runs and then loadData. Each onStart applies the subclass's width,
 * height, gravity and window animation to the dialog window.
 */
package com.meta.android.mpg.foundation.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meta.android.mpg.mix.dialog.BaseDialogFragment;

/**
 * A dialog with a presenter: the subclass names its layout, theme, window size, gravity and animation, sets up
 * its list in initListView and loads its data in loadData once the layout is inflated.
 */
public abstract class MvpDialogFragment<P extends BasePresenter<?>> extends BaseDialogFragment {
    protected P presenter;

    protected abstract P createPresenter();

    public abstract int getLayoutId();

    protected abstract String getDialogTag();

    protected abstract int getDialogGravity();

    protected abstract int getThemeStyle();

    protected abstract int getAnimationStyle();

    protected abstract int getDialogWidth();

    protected abstract int getDialogHeight();

    protected abstract void initListView();

    protected abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getThemeStyle());
        // The presenter is built before the views, so loadData can call it.
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is set up first so that loadData has a list ready to fill.
        initListView();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Both values go straight to setLayout, so they may be pixel sizes or
            // MATCH_PARENT/WRAP_CONTENT.
            window.setLayout(getDialogWidth(), getDialogHeight());
            window.setGravity(getDialogGravity());
            window.setWindowAnimations(getAnimationStyle());
        }
    }
}
