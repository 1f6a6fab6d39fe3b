package com.solrarel.DeadAheadTactics.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/***********************************************************/
/**
 * Class to work with Google Play Billing
 */
/***********************************************************/
public class SolrarelIAP implements PurchasesUpdatedListener {
	
	private static final String TAG = "SolrarelIAP";
	// Singleton
	static private SolrarelIAP mInstance = null;
	private IBillingCallbackHandler callbackHandler;
	// Billing
	private BillingClient mBillingClient;
	private Map<String, SkuDetails> availSkuList = null;
	// States
	private boolean isBillingInited = false;
	private boolean isConnected = false;
	private boolean isDestroyed = false;
	// Activity
	private Activity mActivity;
	// List of owned SKU
	private Map<String,Purchase> owned = null;
	// SKUs whose purchase flow was launched and not yet completed
	private HashSet<String> awaitingPurchases = null; 
	private Object lockUpdate = new Object();

	private SolrarelIAP()
	{
		Log.d(TAG, "new SolrarelIAP()");	
	}

	/**
	 * Run a request on the billing service, connecting first if needed
	 * @param onSuccess Action to run when the service is connected
	 * @param onFailed	Action to call when the service is unavailable or connection failed
	 */
	private void executeServiceRequest(Runnable onSuccess, Runnable onFailed) {
		if (isDestroyed) {
			Log.w(TAG, "Billing service is destroyed");
		} else if (mBillingClient == null || !isBillingInited) {
			// There is no in-app billing available...
			// report it...
			Log.w(TAG, "Billing service is not inited");
			if (onFailed != null) {
				onFailed.run();
			}
		} else if (isConnected) {
			onSuccess.run();
		} else {
			startServiceConnection(onSuccess, onFailed);
		}
	}
	
	/**
	 * SolrarelIAP instance
	 * @return Instance of SolrarelIAP
	 */
	public static SolrarelIAP getInstance()
	{
		if (mInstance == null || mInstance.isDestroyed) {
			mInstance = new SolrarelIAP();
		}
		return mInstance;
	}

	/**
	 * Setup connection to Google Play
	 * @param onSuccess Callback to call when connection successfully setup
	 * @param onFailed Callback to call when connection failed
	 */
	private void startServiceConnection(final Runnable onSuccess, final Runnable onFailed)
	{
		if (mBillingClient == null)
		{
			return;
		}
		Log.d(TAG, "Try to setup connection");
		// try to setup connection
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override			
			public void onBillingServiceDisconnected() {
				Log.d(TAG, "Billing service disconnected.");
				isConnected = false;
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.d(TAG, "Setup connection finished. ResultCode: " + billingResult.getResponseCode());
				if (isDestroyed) {
					Log.w(TAG, "Billing service is destroyed");
					return;
				}
				// Run user callbacks
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					isConnected = true;
					if (onSuccess != null) {
						onSuccess.run();
					}
				} else {
					Log.w(TAG, "Billing service failed to connect");
					if (onFailed != null) {
						onFailed.run();
					}					
				}
			}
		});
	}

	
	/**
	 * Start to consume product in library.
	 * @param sku Product id to consume
	 */
	public void consume(final String sku)
	{
		// Consume rule:
		// 1. Check is product registered in owned
		// 2. Setup connection to Google Play
		// 3. Consume via billingClient
		if (!isPurchasesAvailable()) {
			return;
		}

		Log.d(TAG, "Consume start");
		
		if (!owned.containsKey(sku))
		{
			Log.w(TAG, "Try to consume not owned product!");
		}

		executeServiceRequest(new Runnable(){
			@Override
			public void run() {
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(owned.get(sku).getPurchaseToken())
								.build();
				mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							owned.remove(sku);
						} else {
							Log.d(TAG, billingResult.getDebugMessage());
						}
						Log.d(TAG, "Consume complete with code: " + billingResult.getResponseCode());
						callbackHandler.onConsumeComplete(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
					}
				});
			}
		}, new Runnable() {
			@Override
			public void run() {
				callbackHandler.onConsumeComplete(false);
			}
		});
	}

	/**
	 * Destroy IAP instance
	 */
	public void destroy()
	{
		Log.d(TAG, "SolrarelIAP.destroy...");
		if (!isBillingInited)
		{
			Log.d(TAG, "SolrarelIAP is not init");
			return;
		}
		if (isDestroyed) {
			Log.d(TAG, "SolrarelIAP is already destroyed");
			return;
		}

		mBillingClient.endConnection();
		mBillingClient = null;
		isDestroyed = true;
		Log.d(TAG, "SolrarelIAP.destroy done");
	}

	/**
	 * Init IAP
	 * @param sConnectionUrl Connection string
	 * @param isServer Server where to process purchases or not
	 * @param callbackHandler Callback for process async requests
	 */
	public void init(String sConnectionUrl, final boolean isServer, final IBillingCallbackHandler callbackHandler)
	{
		this.callbackHandler = callbackHandler;

		// Do nothing in case if already init
		if (isBillingInited) {
			return;
		}

		Log.d(TAG, "Start init");
		
		availSkuList = new HashMap<>();
		owned = new HashMap<String, Purchase>();
		awaitingPurchases = new HashSet<>();
		mActivity = UnityPlayer.currentActivity;

		// Create new billing manager		
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
		
		// begin setup connection
		startServiceConnection(new Runnable() {			
			@Override
			public void run() {
				isBillingInited = true;
				Log.d(TAG, "Init finished");
				queryPurchases();
			}
		}, new Runnable() {
			@Override
			public void run() {
					Log.d(TAG, "Init failed");
			}
		});		
	}

	/**
	 * Is google play billing available
	 * @return Google play billing is available or not
	 */
	public boolean isPurchasesAvailable() {
		return (mBillingClient != null && isBillingInited && !isDestroyed);
	}

	/**
	 * Handle purchase response from Google Billing Client library.
	 * Each newly purchased product is stored as owned and reported to the callback handler;
	 * on failure all awaiting purchases are reported as failed.
	 * @param billingResult Response code of purchase
	 * @param purchases Result of purchase
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (!isPurchasesAvailable()) {
			// Do nothing in case if purchases unavailable
			return;
		}
		synchronized (lockUpdate) {
			if (purchases != null) {
				Log.d(TAG, "Purchases updated. ResultCode:" + billingResult.getResponseCode() + "; Count=" + purchases.size());
			} else {
				Log.d(TAG, "Purchases updated. ResultCode:" + billingResult.getResponseCode() + "; No purchase list");
			}
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				for(Purchase purchase : purchases) {
					if (!owned.containsKey(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)	{

						awaitingPurchases.remove(purchase.getSku());
						Log.d(TAG, "Purchase received: ID=" + purchase.getOrderId() + "; Sku=" + purchase.getSku());
						owned.put(purchase.getSku(), purchase);
						callbackHandler.onPurchase(purchase);
					}
				}
			} else {
				Log.d(TAG, "Cancel all awating transactions. Count=" + awaitingPurchases.size());
				for (String sku: awaitingPurchases) {
					Log.d(TAG, "Awaiting purchase failed: SKU=" + sku);
					callbackHandler.onPurchaseFailed(billingResult, sku);
				}
				awaitingPurchases.clear();
			}
		}
	}

	/**
	 * Query purchases to get recovery purchase list
	 */
	public void queryPurchases() {
		if (!isPurchasesAvailable()) {
			return;
		}
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				Purchase.PurchasesResult purchasesResult;
				long st = System.currentTimeMillis();
				purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				Log.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - st) + "ms");
				if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.w(TAG, "Result code (" + purchasesResult.getResponseCode() + ") was bad");
					return;
				}
				onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchasesResult.getPurchasesList());
			}
		}, null);
	}

	/**
	 * Request prices from store. Should be called before requestPurchase
	 * @return Is method complete success
	 */
	public boolean requestPrices(final String[] ids) {
		// Check is purchases available
		if (!isPurchasesAvailable()) {
			return false;
		}
		Log.d(TAG, "Request prices start");
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				// Create sku params
				SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(Arrays.asList(ids)).build();
				// Get sku info async
				mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							availSkuList.clear();
							for (final SkuDetails details: skuDetailsList) {
								Log.d(TAG, "Sku info received: " + details.getSku());
								availSkuList.put(details.getSku(), details);
								callbackHandler.onSkuReceived(details);
							}
						}
					}
				});
			}
		}, null);
		return true;
	}

	/**
	 * Request purchase of products. requestPrices should be called before
	 * @param sku Product id to purchase
	 */
	public void requestPurchase(final String sku) {
		Log.d(TAG, "Request purchase. Sku: " + sku);
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				// Check is product avail for purchase
				if (!availSkuList.containsKey(sku)) {
					Log.w(TAG, "Invalid Sku (has no details)");
					// Throw event on client
					callbackHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Invalid sku").build(), sku);
				} else if (awaitingPurchases.contains(sku)) {
					Log.w(TAG, "Purchase of " + sku + " is in progress already");
					// Do not call the same purchase several times
					callbackHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Duplicate sku purchase").build(), sku);
				} else {
					// Prepare sku details
					SkuDetails skuDetails = availSkuList.get(sku);
					// Create flow params using sku details
					BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
					// Save purchase in awating list
					awaitingPurchases.add(sku);
					// Launch purchase
					mBillingClient.launchBillingFlow(mActivity, flowParams);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				callbackHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).build(), sku);
			}
		});
	}	
}
