/*
 * Holds the signed-in AccountInfo as a single shared instance that any thread may read or replace.
 */
package com.meta.android.mpg.mix.store;

import com.meta.android.mpg.mix.account.AccountInfo;

/**
 * Holds the signed-in account. Before any sign-in it is an empty account.
 */
public class AccountStore {
    /**
     * A new blank AccountInfo, so callers never get null before a sign-in. volatile makes a
     * replacement seen by other threads.
     */
    private volatile AccountInfo accountInfo = new AccountInfo();

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return Holder.INSTANCE;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    private static class Holder {
        private static final AccountStore INSTANCE = new AccountStore();
    }
}
