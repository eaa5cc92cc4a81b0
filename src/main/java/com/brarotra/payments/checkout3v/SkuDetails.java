/*
 * Parses one store product entry into its SKU and price; if either field is missing, the
 * constructor throws JSONException.
 */
package com.brarotra.payments.checkout3v;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it. */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.getString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
