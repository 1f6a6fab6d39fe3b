package com.meta.android.mpg.mix.account;

/**
 * What a text-message code is asked for: binding a new phone, or proving the bound one (as at sign-in).
 */
public enum VerifyCodeType {
    BIND_PHONE, LOGIN
}
