/*
 * Stand-in for Google Play Billing's client (not the real library, which is not served here): only the members
 * that SolrarelIAP calls. It answers unpaid: a launched purchase ends with USER_CANCELED and no purchase, and the
 * player owns nothing, unless a test's own call (the testOnly* methods below) says otherwise. Listeners are
 * answered later on the main looper, as a real service answers asynchronously.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    // The player's purchases on the store, by token: only what a test's own call owns or completes.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<String> toComplete = new HashSet<>();
    private static int lastOrder = 0;

    private final Handler handler;
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test only: the player owns a purchase of this product, as if bought earlier. */
    public static void testOnlyOwn(String sku) {
        own(sku);
    }

    private static Purchase own(String sku) {
        Purchase purchase = new Purchase(sku, "order-" + (++lastOrder), "token-" + lastOrder, Purchase.PurchaseState.PURCHASED);
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** Test only: the next launched purchase of this product is paid and completes. */
    public static void testOnlyCompleteNextPurchase(String sku) {
        toComplete.add(sku);
    }

    /** Test only: back to the unpaid store that owns nothing. */
    public static void testOnlyReset() {
        owned.clear();
        toComplete.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_UNAVAILABLE, null);
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned.values()));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku));
                }
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        final String sku = params.getSkuDetails().getSku();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!toComplete.remove(sku)) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(own(sku));
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String token = params.getPurchaseToken();
                int code = !connected ? BillingResponseCode.SERVICE_UNAVAILABLE
                        : owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE;
                responseListener.onConsumeResponse(result(code), token);
            }
        });
    }
}
