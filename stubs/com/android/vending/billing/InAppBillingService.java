// Stand-in for the Play Store's billing service, bound as a device binds the store. It sells
// what the test or example puts in its catalogue, signs purchases with a key pair of its own and
// shows the public half, as the store's console does. It answers unpaid: its buy screen returns
// "cancelled" unless a test's own call pays.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InAppBillingService extends Binder implements IInAppBillingService {
	private final KeyPair keys;
	/** sku -> {type, price} */
	private final Map<String, String[]> catalogue = new HashMap<String, String[]>();
	/** purchase token -> {type, purchase JSON, signature} */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private int orders;

	public InAppBillingService() throws GeneralSecurityException {
		attachInterface(this, DESCRIPTOR);
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/** The public half of the store's key, base64, as the game's makers get it. */
	public String publicKey() {
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public void addProduct(String sku, String type, String price) {
		catalogue.put(sku, new String[] {type, price});
	}

	/** A test's own call: pays on the buy screen that buyIntent opened; gives its result data. */
	public Intent pay(Intent buyIntent) {
		String[] purchase = own(buyIntent.getStringExtra("sku"), buyIntent.getStringExtra("payload"));
		return new Intent().putExtra(PURCHASE_DATA, purchase[1]).putExtra(DATA_SIGNATURE, purchase[2]);
	}

	/** A test's own call: a purchase made outside the game, such as a promo code. */
	public void grant(Context context, String sku) {
		own(sku, "");
		context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
	}

	private synchronized String[] own(String sku, String developerPayload) {
		String token = "token-" + ++orders;
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("orderId", "GPA." + orders);
		json.put("productId", sku);
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("developerPayload", developerPayload);
		json.put("purchaseToken", token);
		String data = new JSONObject(json).toString();
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(data.getBytes());
			String[] purchase = {catalogue.get(sku)[0], data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
			owned.put(token, purchase);
			return purchase;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int isBillingSupported(String type) {
		return OK;
	}

	@Override
	public List<String> getSkuDetails(String type, List<String> skus) {
		List<String> details = new ArrayList<String>();
		for (String sku : skus) {
			String[] item = catalogue.get(sku);
			if (item != null && item[0].equals(type)) {
				Map<String, String> json = new HashMap<String, String>();
				json.put("productId", sku);
				json.put("type", type);
				json.put("price", item[1]);
				details.add(new JSONObject(json).toString());
			}
		}
		return details;
	}

	@Override
	public Intent getBuyIntent(String sku, String type, String developerPayload) {
		String[] item = catalogue.get(sku);
		if (item == null || !item[0].equals(type))
			return null;
		return new Intent("com.android.vending.billing.BUY").putExtra("sku", sku).putExtra("payload", developerPayload);
	}

	@Override
	public synchronized List<String[]> getPurchases(String type) {
		List<String[]> purchases = new ArrayList<String[]>();
		for (String[] purchase : owned.values())
			if (purchase[0].equals(type))
				purchases.add(new String[] {purchase[1], purchase[2]});
		return purchases;
	}

	@Override
	public synchronized int consumePurchase(String purchaseToken) {
		String[] purchase = owned.get(purchaseToken);
		if (purchase == null || !purchase[0].equals("inapp"))
			return ITEM_NOT_OWNED;
		owned.remove(purchaseToken);
		return OK;
	}
}
