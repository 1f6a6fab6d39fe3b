package com.meta.android.mpg.mix.account;

/**
 * The signed-in account: its id on the platform and the phone bound to it (null when none).
 */
public class AccountInfo {
    public String uid;
    public String phone;
}
