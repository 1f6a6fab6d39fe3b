/*
 * Shows the current account from AccountStore: the uid or a not-logged-in text, the bound phone or
 * a no-phone text, and a bind button. Tapping the button opens BindPhoneDialog, in modify mode
 * when a phone is already bound. The dialog's result callback redraws the account. The root field
 * holds the inflated view from onCreateView until onDestroyView, and showAccount finds its views
 * through it.
 */
package com.meta.android.mpg.mix.usercenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.store.AccountStore;

/**
 * The user centre: the account's id and bound phone, and a button to bind a phone or change the bound one.
 */
public class UserCenterFragment extends Fragment {
    /**
     * The inflated layout, kept so that showAccount can look up its views; null once the view is
     * destroyed.
     */
    private View root;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(ResourceHelper.getLayout("mpg_fragment_user_center"), container, false);
        ResourceHelper.findView(root, "tv_bind_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-null bound phone opens the dialog to change it instead of binding a
                // first one.
                boolean modify = AccountStore.getInstance().getAccountInfo().phone != null;
                BindPhoneDialog.show(getActivity().getFragmentManager(), modify, "user_center", true,
                        new BindPhoneDialog.ResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                // The dialog can answer after onDestroyView has cleared root;
                                // skipping the redraw then keeps showAccount from looking up views
                                // in a null root.
                                if (root != null) {
                                    showAccount();
                                }
                            }
                        }, null);
            }
        });
        showAccount();
        return root;
    }

    @Override
    public void onDestroyView() {
        root = null;
        super.onDestroyView();
    }

    private void showAccount() {
        AccountInfo account = AccountStore.getInstance().getAccountInfo();
        boolean bound = account.phone != null;
        ((TextView) ResourceHelper.findView(root, "tv_uid")).setText(account.uid == null
                ? ResourceHelper.getString("mpg_user_center_not_logged_in")
                : getString(ResourceHelper.getStringId("mpg_user_center_uid"), account.uid));
        ((TextView) ResourceHelper.findView(root, "tv_phone")).setText(bound
                ? getString(ResourceHelper.getStringId("mpg_user_center_phone"), account.phone)
                : ResourceHelper.getString("mpg_user_center_no_phone"));
        TextView bindView = (TextView) ResourceHelper.findView(root, "tv_bind_phone");
        bindView.setText(ResourceHelper.getString(bound ? "mpg_modify_phone" : "mpg_bind_phone"));
        // A missing uid hides the button; any uid shows it, labelled to modify or bind depending
        // on whether a phone is bound.
        bindView.setVisibility(account.uid == null ? View.GONE : View.VISIBLE);
    }
}
