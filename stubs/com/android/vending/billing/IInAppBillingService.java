// Stand-in for the Play Store's billing service interface: only what IabHelper calls. On a
// device, the store answers; here InAppBillingService beside it does.
package com.android.vending.billing;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface IInAppBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
	int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;
	/** The buy screen's result extras: the purchase JSON and its base64 signature. */
	String PURCHASE_DATA = "INAPP_PURCHASE_DATA", DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	int isBillingSupported(String type);

	/** The details JSON of each of those SKUs that the store sells as that type. */
	List<String> getSkuDetails(String type, List<String> skus);

	/** The buy screen for the SKU, or null when the store does not sell it as that type. */
	Intent getBuyIntent(String sku, String type, String developerPayload);

	/** The owned purchases of that type, each {purchase JSON, signature}. */
	List<String[]> getPurchases(String type);

	int consumePurchase(String purchaseToken);

	class Stub {
		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
