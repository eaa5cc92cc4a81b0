/*
 * Connects a Unity game to Google Play in-app billing through IabHelper and to AppsFlyer event
 * tracking, sending every result back to Unity as a JSON string with an "act" code and an "err"
 * code. Unity first calls initSDK to register the receiving game object and method, then
 * initProductList, which sets up the helper and leads through syncProductPrice to queryInventory.
 * Purchases from the purchase flow or the inventory are held in the static purchases map keyed by
 * SKU and reported to Unity by consumeAll. Each one leaves the map only after Unity asks
 * consumeProduct to consume it and the consume succeeds. Most entry points post their work to the
 * activity's UI thread, and all of them share the static helper, the billingSupported flag and the
 * map.
 */
package com.brarotra;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.brarotra.googleplatform.GoogleConnector;
import com.brarotra.googleplatform.GooglePromoCodeReceiver;
import com.brarotra.payments.checkout3v.IabHelper;
import com.brarotra.payments.checkout3v.IabResult;
import com.brarotra.payments.checkout3v.Inventory;
import com.brarotra.payments.checkout3v.Purchase;
import com.brarotra.payments.checkout3v.SkuDetails;
import com.fireflygames.tdf.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBridge {
	/**
	 * Game object and method that UnitySendMessage targets; both stay null until
	 * changeUnityListener runs, and unity3dSendMessage uses them without checking.
	 */
	private static String U3DNotifyClass = null;
	private static String U3DNotifyMethod = null;
	/**
	 * Created in initProductList; set back to null when setup fails or quit disposes it.
	 */
	static IabHelper mHelper;
	private static GooglePromoCodeReceiver promoReceiver;
	/**
	 * Becomes true only in a successful setup callback; pay, syncProductPrice and
	 * handleActivityResult refuse to work while it is false.
	 */
	static boolean billingSupported;

	/**
	 * On success the purchase leaves the map, so consumeAll stops reporting it; after a failed
	 * consume it stays and is reported again.
	 */
	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) 
				removePurchase(purchase);
		}
	};

	/**
	 * On success every pending purchase is reported, not only the new one; on failure Unity gets
	 * act 4 with err -200 and the billing message.
	 */
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isSuccess())
			{
				addPurchase(purchase);
				consumeAll();
			}
			else
			{
				JSONObject json = new JSONObject();
				try {
					json.put("act", 4);
					json.put("err", -200);
					json.put("ext", result.getMessage());
					unity3dSendMessage(json.toString());
				} catch (JSONException e) {					
				}				
			}	
		}
	};

	public static void initSDK(String gameObj, String method)
	{
		// The listener is set before any message is built, so the act 1 reply has a target.
		changeUnityListener(gameObj, method);
		JSONObject json = new JSONObject();
		try {
			json.put("act", 1);
			json.put("err", 1);
			boolean supportedGP = GoogleConnector.instance.isGooglePlayAvailable();
			json.put("supportGP", supportedGP);
			if (supportedGP)
				getGoogleAdID();
			unity3dSendMessage(json.toString());
		} catch (JSONException e) {		
		}
	}

	public static void changeUnityListener(String gameObj, String method)
	{
		U3DNotifyClass = gameObj;
		U3DNotifyMethod = method;		
		// Flushes a refer source that may have arrived before any listener existed.
		sendReferSource();
	}

	private static String referSource = null;
	public static void setReferSource(String refer)
	{
		referSource = refer;
		sendReferSource();
	}

	/**
	 * Sends only once both the refer source and the listener are set, and again on every later
	 * call to either setter. If appsflyerId is still null, org.json drops the key.
	 */
	private static void sendReferSource()
	{
		if (referSource != null && U3DNotifyClass != null) {	
			JSONObject json = new JSONObject();
			try {
				json.put("act", 101);
				json.put("err", 1);
				json.put("ext", referSource);
				json.put("appsflyerId", appsflyerId);
				unity3dSendMessage(json.toString());
			} catch (JSONException e) {}
		}
	}

	/**
	 * Returns with no reply when there is no helper, and sends nothing when the query fails.
	 */
	public static void queryInventory(final boolean querySkuDetails,
			final List<String> moreSkus, final List<String> moreSubsSkus)
	{
		if (mHelper == null) 
			return;

		Log.e("GoogleBridge", "queryInventoryAsync");
		mHelper.queryInventoryAsync(querySkuDetails, moreSkus, moreSubsSkus,
				new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				Log.e("GoogleBridge", "onQueryInventoryFinished:" + result);
				if (result.isFailure()) {
					return;
				}	

				if (inventory != null)
				{
					JSONArray jsonProducts = new JSONArray();
					try {
						SkuDetails skd;
						Log.e("GoogleBridge", "inventory begin process");
						// SKUs without details are skipped. Both loops share one try, so an
						// exception drops the remaining SKUs but keeps those already added.
						for (String skuId : moreSkus)
						{
							skd = inventory.getSkuDetails(skuId);
							if(skd != null)
							{
								Log.e("GoogleBridge", "product add moreSkus:" + skd.getSku() + "," + skd.getPrice());
								JSONObject json = new JSONObject();
								json.put("sku", skd.getSku());
								json.put("pri", skd.getPrice());
								jsonProducts.put(json);
							}
						}

						for (String skuId : moreSubsSkus)
						{
							skd = inventory.getSkuDetails(skuId);
							if(skd != null)
							{
								Log.e("GoogleBridge", "product add moreSubsSkus:" + skd.getSku() + "," + skd.getPrice());
								JSONObject json = new JSONObject();
								json.put("sku", skd.getSku());
								json.put("pri", skd.getPrice());
								jsonProducts.put(json);
							}
						}
					}
					catch (Exception e)
					{	
					}	
					
					// Act 100 is sent only when at least one product was found.
					if (jsonProducts.length() > 0)
					{
						JSONObject jsonResult = new JSONObject();			
						try {
							jsonResult.put("act", 100);
							jsonResult.put("err", 1);						
							jsonResult.put("products", jsonProducts);
							unity3dSendMessage(jsonResult.toString());
						} catch (JSONException e) {		
						}
					}			


					// Purchases the account already owns go into the map, so unconsumed purchases
					// from earlier sessions are reported to Unity again.
					List<Purchase> purchases = inventory.getAllPurchases();
					for(Purchase purchase : purchases)
					{
						addPurchase(purchase);
					}

					consumeAll();
				}
			}
		});
	}

	static void syncProductPrice(final String productList)
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Skips the query, with no reply, while billing is off or another async
						// helper operation is running.
						if (!billingSupported || mHelper == null || mHelper.asyncInProgress())
							return;

						// The receiver is registered only once; quit unregisters it and resets it
						// to null.
						if (promoReceiver == null)
						{
							IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
							promoReceiver = new GooglePromoCodeReceiver();
							UnityPlayer.currentActivity.registerReceiver(promoReceiver,promoFilter);
						}						

						Log.e("GoogleBridge", "syncProductPrice:" + productList);
						List<String> skuList = new LinkedList<String>();
						List<String> subsSkuList = new LinkedList<String>();
						if (productList != null)
						{	
							String[] skus = productList.split(",");
							if (skus != null)
							{
								for (String skuId : skus)
								{
									// Splits the comma list. For example,
									// "gems1,com.fireflygames.tdf.wc2" gives skuList [gems1] and
									// subsSkuList [com.fireflygames.tdf.wc2]. A null list still
									// queries with empty lists, which still returns owned
									// purchases.
									if (skuId.equals("com.fireflygames.tdf.wc2") || skuId.equals("com.fireflygames.tdf.mc2"))
										subsSkuList.add(skuId);
									else
										skuList.add(skuId);
								}			
							}
						}

						Log.e("GoogleBridge", "queryInventory:" + skuList + "--" + subsSkuList);
						queryInventory(true, skuList, subsSkuList);
					}
				}
		);
	}

	public static void initProductList(final String productList)
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable(){
					public void run()
					{ 
						// With a helper that is already working, only prices are synced; in every
						// other case a new helper is created and set up.
						if (billingSupported)
						{	
							if (mHelper != null)
							{
								syncProductPrice(productList);
								return;
							}
						}

						Log.e("GoogleBridge", "mHelper initByKey:" + GooglePlatformReceiver.mPublicKey);
						BillingExceptionHandler.setComponent(UnityPlayer.currentActivity);						
						mHelper = GoogleConnector.instance.getIabHelper(GooglePlatformReceiver.mPublicKey);
						mHelper.startSetup(
								new IabHelper.OnIabSetupFinishedListener() {
									public void onIabSetupFinished(IabResult result)
									{
										Log.e("GoogleBridge", "onIabSetupFinished:" + result);

										// Failure clears the helper so later calls see billing as
										// unavailable.
										if (result.isSuccess() && mHelper != null)
										{
											billingSupported = true;														
											syncProductPrice(productList);		
											Log.e("GoogleBridge", "setupFineshed && billingSupported" + billingSupported);
										}
										else
										{
											billingSupported = false;
											mHelper = null;
											Log.e("GoogleBridge", "setupFineshed && billingSupported" + billingSupported);
										}
									}
								}
								);
					}
				});
	}


	public static void pay(final String orderId, final String skuId, final int subscribed)
	{	
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Pending purchases are reported before the flag is checked, so they reach
						// Unity even when the new payment is refused.
						consumeAll();					
						// Err -100 means billing is unsupported; err -200 means the helper is
						// missing, not yet set up or busy, or launching the flow threw.
						if (!billingSupported)
						{
							JSONObject jsonResult = new JSONObject();
							try {
								jsonResult.put("act", 4);
								jsonResult.put("err", -100);								
								unity3dSendMessage(jsonResult.toString());
							} catch (JSONException e) {		
							}		
						}
						else if (mHelper == null || !mHelper.isSetupDone() || mHelper.asyncInProgress()) {
							JSONObject jsonResult = new JSONObject();
							try {
								jsonResult.put("act", 4);
								jsonResult.put("err", -200);
								unity3dSendMessage(jsonResult.toString());
							} catch (JSONException e) {		

							}
							return;
						}
						else
						{
							try
							{
								// Only the value 1 selects the subscription flow. Request code
								// 2222 comes back through handleActivityResult. checkWithServer
								// later reports the purchase's developer payload as the orderid.
								if( subscribed == 1)
									mHelper.launchSubscriptionPurchaseFlow(UnityPlayer.currentActivity, skuId, 2222, mPurchaseFinishedListener, orderId);
								else
									mHelper.launchPurchaseFlow(UnityPlayer.currentActivity,  skuId, 2222, mPurchaseFinishedListener, orderId);
							}		
							catch (Exception e)
							{
								JSONObject jsonResult = new JSONObject();
								try {
									jsonResult.put("act", 4);
									jsonResult.put("err", -200);									
									unity3dSendMessage(jsonResult.toString());
								} catch (JSONException e2) {		
								}				
							}
						}
					}
				}
				);
	}

	public static void consumeProduct(final String productId)
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (purchases.isEmpty())
							return;

						// The map is keyed by SKU, so productId must be the SKU. A missing
						// purchase or a swallowed IllegalStateException sends no reply.
						Purchase purchase = purchases.get(productId);
						if (purchase != null)
						{
							try {
								if(null != mHelper) 
									mHelper.consumeAsync(purchase, mConsumeFinishedListener);
							} catch (IllegalStateException e) {
							}
						}
					}
				}
				);
	}

	public static void quit()
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							if (promoReceiver != null)
							{
								UnityPlayer.currentActivity.unregisterReceiver(promoReceiver);
								promoReceiver = null;
							}		

							if(null != mHelper){   
								mHelper.dispose();
								mHelper = null;
							}
						}	
						catch (Exception e)
						{
						}	

						// The flag and the map are reset even if unregistering or disposing threw.
						billingSupported = false;	
						purchases.clear();
					}
				}
				);
	}

	/**
	 * The activity must forward its results here, or the purchase flow never reaches
	 * mPurchaseFinishedListener.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper == null || !mHelper.isSetupDone())
			return;

		if (billingSupported)
			mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Purchases already reported to Unity but not yet consumed. A second purchase of the same SKU
	 * replaces the first.
	 */
	private static HashMap<String,Purchase> purchases = new HashMap<String, Purchase>();

	private static void addPurchase(Purchase purchase)
	{
		if (purchase != null)
			purchases.put(purchase.getSku(), purchase);
	}

	private static void removePurchase(Purchase purchase)
	{
		if (purchase != null)
			purchases.remove(purchase.getSku());
	}

	/**
	 * Works from an array copy of the values and only reports each purchase; nothing is consumed
	 * or removed here.
	 */
	private static void consumeAll()
	{
		if(!purchases.isEmpty())
		{
			Purchase[] array = new Purchase[purchases.size()];
			purchases.values().toArray(array);
			for(Purchase purchase : array)
			{
				checkWithServer(purchase);
			}
		}
	}
	
	/**
	 * The "ext" field holds the receipt JSON and its signature as a nested JSON string, so Unity
	 * has to parse it a second time.
	 */
	private static void checkWithServer(Purchase purchase) {
		JSONObject json = new JSONObject();
		try {
			json.put("act", 4);
			json.put("err", 1);
			json.put("pt", "google");
			json.put("orderid", purchase.getDeveloperPayload());
			
			JSONObject jsonSub = new JSONObject();
			jsonSub.put("d_rep", purchase.getOriginalJson());
			jsonSub.put("d_sig", purchase.getSignature());
			json.put("ext", jsonSub.toString());
			unity3dSendMessage(json.toString());
		} catch (JSONException e) {			
		}
	}

	static void unity3dSendMessage(String msg)
	{
		UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, msg);
	}

	//google play adID
	private static void getGoogleAdID()
	{
		// The ad ID lookup runs on the UI thread; nothing is sent to Unity from here.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				com.brarotra.googleplatform.AppKitInitTask.getAdID();
			}
		});
	}

	//app flyer
	public static String appsflyerId;
	/**
	 * Sends a one-entry map with the event name as its key; for example ("level","5") sends
	 * {level=5}. Exceptions are swallowed.
	 */
	public static void sendTrackingWithEvent(final String eventName, final String eventValue)
	{

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(eventName, eventValue);
					AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), eventName, map);
				}
				catch (Exception e)
				{	
				}
			}
		});
	}

	public static void sendTrackingWithEventExt(final String eventName, final String messages)
	{

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					if (messages != null)
					{	
						// Reads alternating keys and values; for example "a,1,b,2" gives {a=1,
						// b=2}. With an odd count, keyVals[i + 1] goes out of bounds and the whole
						// event is dropped. Null messages send the event with an empty map.
						String[] keyVals = messages.split(",");
						if (keyVals != null)
						{
							for (int i = 0; i < keyVals.length; i += 2)
								map.put(keyVals[i], keyVals[i + 1]);
						}
					}
					AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), eventName, map);
				}
				catch (Exception e)
				{	
				}
			}
		});
	}


	public static void setCustomUserId(final String uid) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the UI thread, and any exception is discarded.
					AppsFlyerLib.getInstance().setCustomerUserId(uid);
				}
				catch (Exception e)
				{	
				}
			}
		});
	}

	/**
	 * Returns an empty string in place of null when no deep link path is set.
	 */
	public static String GetDeepLinkPath() {
		if(UnityPlayerActivity.deepPath != null)
		{
			return UnityPlayerActivity.deepPath;
		}
		return "";
	}
}
