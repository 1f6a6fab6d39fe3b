/*
 * Drives SolrarelIAP through BillingClient's test-only hooks and records every callback as one
 * string in calls, so each test compares the exact sequence its requests produced. Results posted
 * to the main looper arrive only after idle, which lets a test check that nothing was reported
 * before it drains the looper. setUp gives UnityPlayer an activity before the singleton is taken.
 * tearDown destroys the singleton and resets BillingClient, so no owned item or pending purchase
 * carries into the next test.
 */
package com.solrarel.DeadAheadTactics.billing;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SolrarelIAPTest {
    /**
     * Each callback adds one line; onPurchaseFailed joins SKU, code and debug message with spaces,
     * so an empty message leaves a trailing space, as the expected strings below show.
     */
    private final List<String> calls = new ArrayList<>();
    private final IBillingCallbackHandler handler = new IBillingCallbackHandler() {
        public void onPurchase(Purchase purchase) { calls.add("purchase " + purchase.getSku()); }
        public void onPurchaseFailed(BillingResult r, String sku) { calls.add("failed " + sku + " " + r.getResponseCode() + " " + r.getDebugMessage()); }
        public void onSkuReceived(SkuDetails info) { calls.add("sku " + info.getSku()); }
        public void onConsumeComplete(boolean success) { calls.add("consumed " + success); }
    };
    private SolrarelIAP iap;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        iap = SolrarelIAP.getInstance();
    }

    @After
    public void tearDown() {
        iap.destroy();
        BillingClient.testOnlyReset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inits with an empty key and false, loads the given SKUs, then clears calls so the SKU
     * callbacks from loading don't count in the test's own checks.
     */
    private void initWithPrices(String... skus) {
        iap.init("", false, handler);
        idle();
        assertTrue(iap.requestPrices(skus));
        idle();
        calls.clear();
    }

    @Test
    public void initRestoresOwnedPurchase() {
        BillingClient.testOnlyOwn("gold");
        iap.init("", false, handler);
        idle();
        assertEquals(Arrays.asList("purchase gold"), calls);
    }

    @Test
    public void unpaidPurchaseFailsEveryAwaitingProduct() {
        initWithPrices("a", "b");
        iap.requestPurchase("a");
        iap.requestPurchase("b");
        // Both purchase requests are pending at this point; nothing is reported until the looper
        // runs.
        assertTrue(calls.isEmpty());
        idle();
        int code = BillingClient.BillingResponseCode.USER_CANCELED;
        assertEquals(2, calls.size());
        // containsAll is used because the test does not fix the order of the two failures.
        assertTrue(calls.containsAll(Arrays.asList("failed a " + code + " ", "failed b " + code + " ")));
    }

    @Test
    public void completedPurchaseIsOwnedAndReported() {
        initWithPrices("a");
        // Primes the client to complete the next purchase flow for "a".
        BillingClient.testOnlyCompleteNextPurchase("a");
        iap.requestPurchase("a");
        idle();
        assertEquals(Arrays.asList("purchase a"), calls);
        iap.queryPurchases();
        // No second report appears for the already reported item; no idle runs before this size
        // check.
        assertEquals(1, calls.size());
    }

    @Test
    public void unknownAndDuplicatePurchasesFail() {
        initWithPrices("a");
        int code = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        iap.requestPurchase("x");
        // These failures arrive without idling: "x" was never priced, and the second "a" comes
        // while the first is still awaiting, so its failure is at index 1, after the one for "x".
        assertEquals(Arrays.asList("failed x " + code + " Invalid sku"), calls);
        iap.requestPurchase("a");
        iap.requestPurchase("a");
        assertEquals("failed a " + code + " Duplicate sku purchase", calls.get(1));
    }

    @Test
    public void consumeRemovesOwnedPurchase() {
        BillingClient.testOnlyOwn("gold");
        iap.init("", false, handler);
        idle();
        iap.consume("gold");
        idle();
        assertEquals(Arrays.asList("purchase gold", "consumed true"), calls);
        // Owning gold again after consumption shows a fresh query reporting it as a new purchase
        // at index 2.
        BillingClient.testOnlyOwn("gold");
        iap.queryPurchases();
        assertEquals("purchase gold", calls.get(2));
    }

    @Test
    public void requestPricesBeforeInitIsFalse() {
        // No init runs in this test, so the price request is refused.
        assertFalse(iap.requestPrices(new String[]{"a"}));
    }
}
