/*
 * A compound view that collects a phone number and a typed code, and asks the platform to text a
 * code to that number. The layout is inflated into this LinearLayout, and the fields are found by
 * name. Tapping the get-code link posts the trimmed phone and the current code type's enum name to
 * the send-code URL. The result is a toast: either the sent message or the server's own message.
 * The type defaults to BIND_PHONE and is read at each tap, so setVerifyCodeType called after
 * construction still affects later sends.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.VerifyCodeType;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.listener.ClickCallback;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A phone field, a code field and a get-code button that asks the platform to text a code of the set
 * type to the phone.
 */
public class SmsVerifyCodeView extends LinearLayout {
    private EditText phoneView;
    private EditText codeView;
    private VerifyCodeType verifyCodeType = VerifyCodeType.BIND_PHONE;

    public SmsVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become children of this view; the findView
        // lookups below search those children and must come after this inflate.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayout("mpg_view_sms_verify_code"), this, true);
        phoneView = (EditText) ResourceHelper.findView(this, "et_phone");
        codeView = (EditText) ResourceHelper.findView(this, "et_code");
        TextView getCodeView = (TextView) ResourceHelper.findView(this, "tv_get_code");
        getCodeView.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * No check is made here, so an empty or partial phone field is sent as it is; codeType carries
     * the constant's name, for example "LOGIN" or "BIND_PHONE".
     */
    private void sendCode() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", getPhoneNumber());
        params.put("codeType", verifyCodeType.name());
        ConfigLoader.post(ConfigProvider.getInstance().getSendCodeUrl(), params, JsonObject.class, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // The toast uses the view's context at the moment the answer arrives.
                Toast.makeText(getContext(), ResourceHelper.getString("mpg_code_sent"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String message) {
                // The failure code is ignored; only the server's message text is shown.
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setVerifyCodeType(VerifyCodeType type) {
        verifyCodeType = type;
    }

    /**
     * Fills the phone field; a locked one can't be edited.
     */
    public void setPhone(String phone, boolean locked) {
        phoneView.setText(phone);
        // The field is disabled when locked is true; resetPhone clears the text and re-enables it,
        // undoing both effects.
        phoneView.setEnabled(!locked);
    }

    public void resetPhone() {
        phoneView.setText("");
        phoneView.setEnabled(true);
    }

    public void clearInput() {
        codeView.setText("");
    }

    public void setPhoneEditTextHint(String hint) {
        phoneView.setHint(hint);
    }

    public String getPhoneNumber() {
        // Leading and trailing spaces are removed, so a pasted number with spaces around it is
        // sent and checked without them.
        return phoneView.getText().toString().trim();
    }

    public String getVerifyCode() {
        return codeView.getText().toString().trim();
    }
}
