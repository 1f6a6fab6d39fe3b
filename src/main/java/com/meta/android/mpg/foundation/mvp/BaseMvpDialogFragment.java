/*
 * Runs a presenter-backed dialog through a fixed lifecycle order. onCreate sets a title-less style
 * with the default theme and builds the presenter. onCreateView inflates the subclass's layout,
 * and onViewCreated then calls initView followed by initData. onStart sets outside-touch
 * cancelling and sizes the window, either full screen or the subclass's width with the height
 * wrapping the content.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.meta.android.mpg.mix.device.DimenUtil;

/**
 * A dialog fragment with a presenter: the subclass names its layout, size and presenter, and finds its views
 * in initView once the layout is inflated.
 */
public abstract class BaseMvpDialogFragment<P extends BasePresenter<?>> extends DialogFragment {
    protected P presenter;

    protected abstract P createPresenter();

    public abstract int getLayoutId();

    protected abstract String getFragmentTag();

    protected abstract boolean isFullScreen();

    protected abstract int getDialogWidth();

    protected abstract boolean isCancelOnTouchOutside();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // The presenter is built here, before any view exists, so it is ready when initData runs
        // in onViewCreated.
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view to its
        // dialog itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so that initData can fill the views that initView has found.
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, on every start, because the dialog and its window exist by then.
        getDialog().setCanceledOnTouchOutside(isCancelOnTouchOutside());
        Window window = getDialog().getWindow();
        if (window != null) {
            // For a full-screen dialog both sides are MATCH_PARENT. Otherwise the width is
            // getDialogWidth() in pixels, for example dp2px(300), and the height wraps its
            // content.
            window.setLayout(isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : getDialogWidth(),
                    isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected int dp2px(float dp) {
        // getActivity() is passed straight through, so this needs the fragment to be attached to
        // an Activity.
        return DimenUtil.dp2px(getActivity(), dp);
    }

    /**
     * Does nothing once the dialog has left its Activity.
     */
    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
