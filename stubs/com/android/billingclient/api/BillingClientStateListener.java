/*
 * Stand-in for Google Play Billing (not the real library): the connection listener that SolrarelIAP implements.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
