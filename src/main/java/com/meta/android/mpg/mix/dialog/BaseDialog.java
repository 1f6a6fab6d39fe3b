/*
 * onCreateView drops the title bar and inflates getLayoutId, onViewCreated calls bindViews and
 * then onViewReady, and onStart gives the window a transparent background, its size and its
 * gravity. show uses getTagName as the fragment tag.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog built from one layout: subclasses give the layout, the window's size and gravity, and bind the views.
 */
public abstract class BaseDialog extends DialogFragment {

    public abstract int getLayoutId();

    /** The window's height. */
    protected abstract int getContentHeight();

    /** The window's width across the screen (a fixed box, or MATCH_PARENT). */
    protected abstract int getDialogHeight();

    protected abstract int getGravity();

    protected abstract String getTagName();

    protected abstract void bindViews();

    protected abstract void onViewReady();

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, getTagName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so it is done
        // here while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not attached here; the fragment framework adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // Views are bound first, so onViewReady can use them.
        onViewReady();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, once the dialog has its window and content; a null window is skipped.
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent background lets the layout's own shape show in place of the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setLayout takes width then height, so getDialogHeight gives the width and
            // getContentHeight the height.
            window.setLayout(getDialogHeight(), getContentHeight());
            window.setGravity(getGravity());
        }
    }
}
