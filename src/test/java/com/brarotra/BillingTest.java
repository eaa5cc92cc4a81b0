/*
 * Robolectric tests of GoogleBridge billing against the test store from Device: prices and owned
 * purchases on init, paid and cancelled buys, consuming, quit and init again, purchases made
 * outside the game, setup and signature failures, refused concurrent calls and a failing worker.
 * setUp starts the activity, binds the store with its key as the game's key, then calls initSDK,
 * and tearDown quits. Messages to Unity are read back through acts and last, and await runs the
 * main looper so that answers from the worker arrive.
 */
package com.brarotra;

import static com.brarotra.Device.acts;
import static com.brarotra.Device.await;
import static com.brarotra.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.fireflygames.tdf.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private UnityPlayerActivity activity;
	private InAppBillingService store;

	@Before
	public void setUp() throws Exception {
		activity = Device.start(null);
		store = Device.store();
		GoogleBridge.initSDK("Shop", "OnMessage");
	}

	@After
	public void tearDown() {
		GoogleBridge.quit();
	}

	private void initBilling(String skus) throws Exception {
		GoogleBridge.initProductList(skus);
		// Waits until setup has succeeded and the first query has answered, so the test's next
		// call is not refused as concurrent.
		assertTrue(await(() -> GoogleBridge.billingSupported && !GoogleBridge.mHelper.asyncInProgress()));
	}

	/** Unity's pay, answered on the store's buy screen: paid by the test, or left (cancelled). */
	private void pay(String orderId, String sku, boolean paid) {
		// Passes 1 for the wc2 SKU, which the store lists as subs, and 0 for the others.
		GoogleBridge.pay(orderId, sku, sku.endsWith("wc2") ? 1 : 0);
		IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2222, buy.requestCode);
		// A paid answer carries the purchase data the store builds for that buy intent; a
		// cancelled one carries none, which IabHelper reports as user cancelled.
		shadowOf(activity).receiveResult(buy.intent, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, paid ? store.pay(buy.intent) : null);
	}

	@Test
	public void initProductListReportsPricesAndOwnedPurchases() throws Exception {
		// b is owned before init, so the first query must report it as an owned purchase.
		store.grant(activity, "b");
		GoogleBridge.initProductList("a,b,com.fireflygames.tdf.wc2,unknown");
		// Three messages to Unity; the price list holds only the three SKUs the store sells, with
		// unknown left out.
		assertTrue(await(() -> UnityPlayer.messages.size() == 3));
		assertEquals("[{\"sku\":\"a\",\"pri\":\"$1\"},{\"sku\":\"b\",\"pri\":\"$2\"},{\"sku\":\"com.fireflygames.tdf.wc2\",\"pri\":\"$3\"}]",
				acts(100).get(0).getJSONArray("products").toString());
		// The last message reports the owned b, with its signed JSON in d_rep and its signature in
		// d_sig inside ext.
		JSONObject owned = last();
		assertEquals(4, owned.getInt("act"));
		assertEquals(1, owned.getInt("err"));
		assertEquals("google", owned.getString("pt"));
		JSONObject ext = new JSONObject(owned.getString("ext"));
		assertEquals("b", new JSONObject(ext.getString("d_rep")).getString("productId"));
		assertFalse(ext.getString("d_sig").isEmpty());
	}

	@Test
	public void payReportsPaidAndCancelled() throws Exception {
		initBilling("a,com.fireflygames.tdf.wc2");
		pay("order-1", "com.fireflygames.tdf.wc2", true);
		// The paid subscription reports err 1 along with the order id Unity passed in.
		assertEquals(1, last().getInt("err"));
		assertEquals("order-1", last().getString("orderid"));
		pay("order-2", "a", false);
		assertEquals(-200, last().getInt("err"));
		assertEquals("User cancelled.", last().getString("ext"));
		// An SKU the store does not sell starts no buy screen, and the item-unavailable message
		// reaches Unity in ext.
		GoogleBridge.pay("order-3", "unknown", 0);
		assertEquals("Item unavailable: unknown", last().getString("ext"));
	}

	@Test
	public void consumedPurchaseIsNoLongerReported() throws Exception {
		initBilling("a");
		pay("order-1", "a", true);
		GoogleBridge.consumeProduct("unknown");
		GoogleBridge.consumeProduct("a");
		assertTrue(await(() -> !GoogleBridge.mHelper.asyncInProgress()));
		UnityPlayer.messages.clear();
		GoogleBridge.initProductList("a");
		assertTrue(await(() -> acts(100).size() == 1));
		// After the consume, a new query sends prices but no owned purchase, and the store no
		// longer lists one.
		assertEquals(0, acts(4).size());
		assertTrue(store.getPurchases("inapp").isEmpty());
	}

	@Test
	public void quitDropsBillingUntilInitAgain() throws Exception {
		initBilling("a");
		pay("order-1", "a", true);
		GoogleBridge.quit();
		// quit must leave no receiver registered, and a later init registers exactly one.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		assertNull(GoogleBridge.mHelper);
		GoogleBridge.pay("order-2", "a", 0);
		// With billing dropped, pay answers at once with err -100 and starts no buy screen.
		assertEquals("{\"act\":4,\"err\":-100}", last().toString());
		initBilling("a");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void promoCodePurchaseReachesUnity() throws Exception {
		initBilling("a");
		UnityPlayer.messages.clear();
		// A purchase granted outside the game must reach Unity as an act 4 message naming b,
		// without any call from Unity.
		store.grant(activity, "b");
		assertTrue(await(() -> acts(4).size() == 1));
		assertEquals(1, last().getInt("err"));
		assertTrue(last().getString("ext").contains("\\\"productId\\\":\\\"b\\\""));
	}

	@Test
	public void setupFailureAnswersUnsupported() throws Exception {
		// The billing action is made unbindable, so startSetup's bind fails and the bridge drops
		// the helper at once.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Device.BIND_BILLING.getAction());
		GoogleBridge.initProductList("a");
		assertNull(GoogleBridge.mHelper);
		assertEquals(1, UnityPlayer.messages.size());
		GoogleBridge.pay("order-1", "a", 0);
		assertEquals("{\"act\":4,\"err\":-100}", last().toString());
	}

	@Test
	public void badSignatureIsNotPaid() throws Exception {
		store.grant(activity, "b");
		// The key comes from a new store, not the bound one, so every signature fails: the owned b
		// is left out and a paid buy ends in err -200.
		GooglePlatformReceiver.mPublicKey = new InAppBillingService().publicKey();
		initBilling("a,b");
		assertEquals(0, acts(4).size());
		pay("order-1", "a", true);
		assertEquals(-200, last().getInt("err"));
	}

	@Test
	public void secondOperationWhileOneRunsIsRefused() throws Exception {
		initBilling("a,b");
		// The first buy screen is left unanswered, so its purchase flow still counts as running.
		GoogleBridge.pay("order-1", "a", 0);
		GoogleBridge.pay("order-2", "b", 0);
		assertEquals("{\"act\":4,\"err\":-200}", last().toString());
		// consumeProduct does not throw during the open purchase, while queryInventory lets the
		// helper's IllegalStateException through to the test.
		GoogleBridge.consumeProduct("a");
		try {
			GoogleBridge.queryInventory(false, java.util.Collections.<String>emptyList(), java.util.Collections.<String>emptyList());
			throw new AssertionError("a second async call went through");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void workerFailureDropsBilling() throws Exception {
		store.grant(activity, "b");
		// A key that cannot be decoded makes verify throw on the worker, after which
		// BillingExceptionHandler clears mHelper and billingSupported on the main thread.
		GooglePlatformReceiver.mPublicKey = "not a key";
		GoogleBridge.initProductList("b");
		assertTrue(await(() -> GoogleBridge.mHelper == null && !GoogleBridge.billingSupported));
		GoogleBridge.pay("order-1", "b", 0);
		assertEquals(-100, last().getInt("err"));
	}
}
