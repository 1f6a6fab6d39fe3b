/*
 * Shows a dialog, closed by touching outside only if the base class allows it, that binds a phone
 * number to the current account or replaces one already bound. show() puts the flags in the
 * fragment arguments and sets the two callbacks straight on the instance. onCreate reads the
 * arguments and takes the account info, and initView finds the views, wires the buttons and picks
 * the first BindMode. The modify flow takes two steps: MODIFY_BIND_PHONE_CONFIRM checks the old
 * number, then onOldPhoneVerified moves to MODIFY_BIND_HONE_BIND for the new one. onNextClicked
 * sends the request that matches the current mode, and the dialog moves on only when
 * onOldPhoneVerified or onBindSuccess is called.
 */
package com.meta.android.mpg.mix.bindphone;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.account.VerifyCodeType;
import com.meta.android.mpg.mix.analytics.AnalyticsTracker;
import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.event.EventCenter;
import com.meta.android.mpg.mix.login.LoginCallback;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.store.AccountStore;
import com.meta.android.mpg.mix.switcher.AccountSwitcher;
import com.meta.android.mpg.mix.listener.ClickCallback;

/***
 * 绑定/修改绑定手机号码弹窗
 */
public class BindPhoneDialog extends BaseMvpDialogFragment<BindPhonePresenter> implements BindPhoneView {
    /**
     * Used both as the FragmentManager tag in show() and as the value of getFragmentTag().
     */
    public static final String TAG = BindPhoneDialog.class.getSimpleName();

    /**
     * Read from the arguments in onCreate and used only to choose the starting mode in initView.
     */
    private boolean isModify = false; // true 为修改手机号
    /**
     * Defaults to true when the argument is missing and only sets whether the close button is
     * shown.
     */
    private boolean canClose;
    /**
     * Source label sent with the analytics event and the bind request; a value other than
     * "after_login" also hides the switch-account link.
     */
    private String from;
    private ResultCallback resultCallback;
    private TextView titleView;
    private TextView descView;
    /**
     * Current step, which onNextClicked reads to choose which request to send.
     */
    private BindMode mode;
    private ImageView closeButton;
    private LoginCallback verifyCallback;
    private TextView switchAccountView;
    private SmsVerifyCodeView smsCodeView;
    private TextView nextView;
    private AccountInfo accountInfo;

    /**
     * Any one of the three checks hides the switch-account link: standalone mode, a session
     * loginStatus other than 2, or an opening source other than "after_login".
     */
    private boolean isAccountSwitchDisabled() {
        return EnvDetector.getInstance().isStandaloneMode()
                || GameSessionManager.getInstance().getCurrentSession().loginStatus != 2
                || !"after_login".equals(from);
    }


    /**
     * 显示弹窗
     */
    public static void show(FragmentManager fragmentManager, boolean isModify, String dotFrom) {
        // Short form: the dialog can be closed and no result or verify callback is set.
        show(fragmentManager, isModify, dotFrom, true, null, null);
    }

    /**
     * 显示弹窗
     */
    public static void show(FragmentManager fragmentManager, boolean isModify, String dotFrom, boolean canClose, ResultCallback callback, LoginCallback verifyCallback) {
        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_MODIFY", isModify);
        bundle.putBoolean("EXTRA_CAN_CLOSE", canClose);
        bundle.putString("EXTRA_FROM", dotFrom);
        // Only the flags go in the arguments; the callbacks are kept in fields of this instance.
        bindPhoneDialog.setArguments(bundle);
        bindPhoneDialog.setResultCallback(callback);
        bindPhoneDialog.setVerifyCallback(verifyCallback);
        bindPhoneDialog.show(fragmentManager, TAG);
    }

    /**
     * The views are updated before the field is assigned, so mode only shows the new step once its
     * UI is in place.
     */
    private void setMode(BindMode mode) {
        setTitle(mode);
        setDesc(mode);
        updateForMode(mode);
        this.mode = mode;
    }

    private void updateForMode(BindMode mode) {
        // Checking the old number uses the LOGIN code type, while both bind steps use BIND_PHONE.
        smsCodeView.setVerifyCodeType(mode == BindMode.MODIFY_BIND_PHONE_CONFIRM ? VerifyCodeType.LOGIN : VerifyCodeType.BIND_PHONE);
        if (mode == BindMode.MODIFY_BIND_PHONE_CONFIRM) {
            // Fills in the number already bound, taken from the accountInfo that onCreate loaded.
            smsCodeView.setPhone(accountInfo.phone, true);
        } else {
            // Moving to a bind step clears the typed code and number so the old number's entries
            // are not sent as the new binding.
            smsCodeView.clearInput();
            smsCodeView.resetPhone();
        }
        smsCodeView.setPhoneEditTextHint(ResourceHelper.getString(mode == BindMode.MODIFY_BIND_PHONE_CONFIRM ? "mpg_hint_phone_to_unbind" : "mpg_hint_phone_new_to_bind"));
    }


    private void onNextClicked() {
        // Both bind steps call the same request, and the first argument is true only in the second
        // step of the modify flow.
        if (mode == BindMode.BIND_PHONE || mode == BindMode.MODIFY_BIND_HONE_BIND) {
            BindPhoneRequester.bindPhone(mode == BindMode.MODIFY_BIND_HONE_BIND, smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode(),from);
        } else if (mode == BindMode.MODIFY_BIND_PHONE_CONFIRM) {
            BindPhoneRequester.verifyOldPhone(smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode());
        }
    }


    /**
     * Title and description come from the resource names kept in each BindMode.
     */
    private void setTitle(BindMode mode) {
        titleView.setText(ResourceHelper.getString(mode.titleStrResName));
    }

    private void setDesc(BindMode mode) {
        descView.setText(ResourceHelper.getString(mode.descStrResName));
    }


    public void setVerifyCallback(LoginCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }


    @Override
    public void onOldPhoneVerified() {
        // The old number is verified, so the form switches to entering and binding a new number.
        setMode(BindMode.MODIFY_BIND_HONE_BIND);
    }


    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getDialogWidth() {
        // Fixed width of 340 dp, converted to pixels.
        return dp2px(340);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayout("mpg_account_bind_phone");
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initView() {
        // View ids are looked up by name through ResourceHelper, not through generated R fields.
        titleView = getView().findViewById(ResourceHelper.getViewId("tv_title"));
        descView = getView().findViewById(ResourceHelper.getViewId("tv_desc"));
        smsCodeView = getView().findViewById(ResourceHelper.getViewId("sms_code_view"));
        nextView = getView().findViewById(ResourceHelper.getViewId("tv_next"));
        closeButton = getView().findViewById(ResourceHelper.getViewId("iv_close"));
        switchAccountView = getView().findViewById(ResourceHelper.getViewId("tvSwitchAccount"));

        nextView.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                onNextClicked();
            }
        });

        // Closing reports false to the result callback before the dialog is dismissed.
        closeButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                dismiss();
            }
        });

        switchAccountView.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // The dialog is dismissed first, then the account switch starts with getActivity()
                // and the stored verifyCallback.
                dismiss();
                AccountSwitcher.getInstance().switchAccount(getActivity(), 3, false, verifyCallback);
            }
        });
        closeButton.setVisibility(canClose ? View.VISIBLE : View.GONE);
        switchAccountView.setVisibility(isAccountSwitchDisabled() ? View.GONE : View.VISIBLE);
        // A modify starts by confirming the old number, and a first binding goes straight to the
        // bind step.
        setMode(isModify ? BindMode.MODIFY_BIND_PHONE_CONFIRM : BindMode.BIND_PHONE);
    }

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this);
    }


    @Override
    public void onBindSuccess() {
        // The caller is told of success first, then event 1004 is dispatched, a toast is shown and
        // the dialog is dismissed.
        if (resultCallback != null) {
            resultCallback.onResult(true);
        }
        EventCenter.getInstance().dispatch(1004);
        showToast("成功绑定手机号");
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments fall back to a new binding, a closable dialog and the source
            // "user_center".
            isModify = getArguments().getBoolean("EXTRA_IS_MODIFY", false);
            canClose = getArguments().getBoolean("EXTRA_CAN_CLOSE", true);
            from = getArguments().getString("EXTRA_FROM", "user_center");
        }
        // The account info is read once here, and the confirm step later shows its phone.
        accountInfo = AccountStore.getInstance().getAccountInfo();
        AnalyticsTracker.onBindPhoneShow(isModify, from);
    }

    @Override
    protected boolean isCancelOnTouchOutside() {
        return false;
    }

    @Override
    protected void initData() {

    }

    public interface ResultCallback {

        /**
         * 绑定结果
         */
        void onResult(boolean success);
    }

    /**
     * Each mode holds a key from 1 to 3 and the resource names of its title and description, and
     * both modify steps share the same title.
     */
    public enum BindMode {
        BIND_PHONE(1, "mpg_bind_phone", "mpg_bind_phone_desc"),
        MODIFY_BIND_PHONE_CONFIRM(2, "mpg_modify_phone", "mpg_input_phone_has_bind"),
        MODIFY_BIND_HONE_BIND(3, "mpg_modify_phone", "mpg_input_phone_new_to_bind");
        private int key;
        private String titleStrResName;
        private String descStrResName;

        BindMode(int key, String titleStrResName, String descStrResName) {
            this.key = key;
            this.titleStrResName = titleStrResName;
            this.descStrResName = descStrResName;
        }

        /**
         * Linear search over the values; an unknown key, such as 4, returns null.
         */
        public static BindMode getByKey(int key) {
            for (BindMode mode : BindMode.values()) {
                if (mode.key == key) {
                    return mode;
                }
            }
            return null;
        }

        public String getDescStrResName() {
            return descStrResName;
        }

        public int getKey() {
            return key;
        }

        public String getTitleStrResName() {
            return titleStrResName;
        }
    }
}
