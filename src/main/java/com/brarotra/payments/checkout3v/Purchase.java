/*
 * Holds one store purchase parsed from its signed JSON, keeping that JSON and its signature as
 * given; IabHelper reads the token when consuming.
 */
package com.brarotra.payments.checkout3v;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase the store made, with the JSON it signed and its signature. */
public class Purchase {
	final String mToken;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		// getString throws JSONException when purchaseToken or productId is missing, while
		// optString gives an empty payload.
		mToken = o.getString("purchaseToken");
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mOriginalJson = json;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
