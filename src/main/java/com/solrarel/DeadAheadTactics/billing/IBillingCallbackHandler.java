/*
 * Callbacks through which the billing class reports asynchronous results: purchases, failed
 * purchases, received product details and consume outcomes.
 */
package com.solrarel.DeadAheadTactics.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/*********************************************/
/**
 * Interface for callback's billing operations
 */
/*********************************************/
public interface IBillingCallbackHandler{
    void onPurchase(Purchase purchase);
    /**
     * Also called with a built result for a product without details, a duplicate request or an
     * unavailable service.
     */
    void onPurchaseFailed(BillingResult resultCode, String sku);
    void onSkuReceived(SkuDetails info);
    void onConsumeComplete(boolean success);
}
