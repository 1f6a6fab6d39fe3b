/*
 * Shows a dialog asking the user to confirm giving up a payment. In landscape it sits centered at
 * 396 dp high; otherwise it is anchored to the bottom and fills the parent height. The static show
 * sets the listener and optional content height before the dialog is shown. The cancel button
 * notifies the listener and then dismisses, while the keep-paying button only dismisses.
 * isLandscape stays false until onCreate runs, so any layout method called earlier gets the
 * portrait values.
 */
package com.meta.android.mpg.mix.pay;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.listener.ClickCallback;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.dialog.BaseDialog;

public class PayCancelDialog extends BaseDialog {
    /**
     * Converted from 310 dp once, when the class loads, using the application context rather than
     * the hosting activity.
     */
    public static final int dialogHeight = DimenUtil.dp2px(AppContext.getContext(), 310);

    /**
     * Starts at the 310 dp default; show replaces it only when given a positive height.
     */
    public int contentHeight = dialogHeight;
    private CancelListener cancelListener;
    private boolean isLandscape;

    public static void show(FragmentManager fragmentManager, int height, CancelListener cancelListener) {
        PayCancelDialog payCancelDialog = new PayCancelDialog();
        payCancelDialog.cancelListener = cancelListener;
        // A zero or negative height keeps the default, so callers can pass 0 to mean "use the
        // standard size".
        if (height > 0) {
            payCancelDialog.contentHeight = height;
        }
        payCancelDialog.show(fragmentManager, "PayCancelDialog");
    }


    @Override
    protected int getContentHeight() {
        return contentHeight;
    }

    @Override
    protected int getDialogHeight() {
        // Landscape gets a fixed 396 dp; portrait lets the dialog take the full parent height.
        if (isLandscape) {
            return DimenUtil.dp2px(getActivity(), 396);
        } else {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayout("mpg_pay_cancel_confirm_dialog");
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected String getTagName() {
        return "PayCancelDialog";
    }

    @Override
    protected int getGravity() {
        if (isLandscape) {
            return Gravity.CENTER;
        }
        return Gravity.BOTTOM;
    }

    @Override
    protected void bindViews() {
        // The background matches the placement: all corners rounded when centered in landscape,
        // only the top corners when anchored to the bottom.
        getView().setBackgroundResource(isLandscape
                ? ResourceHelper.getDrawableId("mpg_shape_white_corner_16")
                : ResourceHelper.getDrawableId("mpg_shape_white_top_corner_16"));
        ImageView tvCancelButton = (ImageView) ResourceHelper.findView(getView(), "tv_cancel_button");
        TextView tvKeepPay = (TextView) ResourceHelper.findView(getView(), "tv_keep_pay");

        ClickCallback closeListener = new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        };
        tvCancelButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // A null listener is allowed, and the dialog still closes.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
        tvKeepPay.setOnClickListener(closeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is read once, at creation, and the gravity, height and background all
        // use that value afterwards.
        isLandscape = DimenUtil.isLandscape(getActivity());
    }

    /**
     * Fired only by the cancel button, just before the dialog dismisses.
     */
    interface CancelListener {
        void onCancel();
    }

}
