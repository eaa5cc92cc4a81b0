/*
 * Wraps the Play Store's billing service for setup, inventory queries, purchases and consuming.
 * startSetup binds the service and must report success before the other calls, which use mService
 * directly. queryInventoryAsync and consumeAsync run their store calls through async on a thread
 * named WORKER, and answer posts each result back to the main looper. A purchase flow holds the
 * same in-progress flag from launch until handleActivityResult sees its request code. Purchases
 * from the store's list or from the buy screen go through verify with the game's key before a
 * Purchase is built.
 */
package com.brarotra.payments.checkout3v;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play billing for GoogleBridge, through the Play Store's billing service. Async work runs
 * on a worker thread named WORKER and answers on the main thread, one operation at a time; the
 * purchase flow counts as one until its result comes back. Every purchase is checked against the
 * game's key: one with a bad signature fails, and is left out of the inventory.
 */
public class IabHelper {
	/** The worker threads' name, by which BillingExceptionHandler knows them. */
	public static final String WORKER = "IabHelper";
	/**
	 * The two purchase types the service takes; an inventory query walks INAPP first, then SUBS.
	 */
	private static final String INAPP = "inapp", SUBS = "subs";
	/**
	 * Result codes made here rather than by the store: USER_CANCELLED for a buy screen left or
	 * answered without data, VERIFICATION_FAILED for a purchase whose signature or JSON did not
	 * check out.
	 */
	private static final int USER_CANCELLED = 1, VERIFICATION_FAILED = -1003;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The body of an async operation; a JSONException it throws is rethrown on the worker
	 * unchecked, so it reaches the thread's uncaught handler.
	 */
	private interface Work {
		void run() throws JSONException;
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Bound to the main looper, so every listener called through answer runs on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/**
	 * True only after the bound service says inapp billing is supported; dispose clears it, which
	 * also makes answer skip results that arrive later.
	 */
	private boolean mSetupDone;
	/**
	 * Set by async and launch, cleared by answer or handleActivityResult; while it holds,
	 * checkNotAsync refuses a new operation.
	 */
	private boolean mAsyncInProgress;
	/**
	 * The request code of the last buy screen launched, which handleActivityResult matches to pick
	 * out its result.
	 */
	private int mRequestCode;
	/**
	 * Listener of the pending purchase; null when no purchase is waiting, so a result without a
	 * pending purchase is not taken.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is kept, so the service binding is not tied to any one activity.
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	/** Binds the store's billing service; the listener hears whether billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A null service is reported as BILLING_UNAVAILABLE without calling
				// isBillingSupported.
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response = mService == null ? IInAppBillingService.BILLING_UNAVAILABLE : mService.isBillingSupported(INAPP);
				// Only inapp support decides setup; subscription support is not checked here.
				mSetupDone = response == IInAppBillingService.OK;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The package is set so only the Play Store's service can answer this bind action.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding cannot start, the listener hears BILLING_UNAVAILABLE at once and
		// onServiceConnected is not called.
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(IInAppBillingService.BILLING_UNAVAILABLE, "Billing service unavailable."));
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public boolean asyncInProgress() {
		return mAsyncInProgress;
	}

	/**
	 * Clearing mSetupDone makes any answer already posted skip its listener; the service is
	 * unbound only while one is held.
	 */
	public void dispose() {
		mSetupDone = false;
		mPurchaseListener = null;
		if (mService != null)
			mContext.unbindService(mConnection);
		mService = null;
	}

	/** The owned purchases, and with querySkuDetails the details of the given SKUs. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
		async(new Work() {
			@Override
			public void run() throws JSONException {
				final Inventory inventory = new Inventory();
				// Both types fill one inventory; the SKU list is picked by type, moreSkus for
				// inapp and moreSubsSkus for subs.
				for (String type : new String[] {INAPP, SUBS}) {
					// Each entry is a purchase JSON and its signature; one that fails verify is
					// left out without failing the query, but a key that cannot be used makes
					// verify throw and ends the worker with no answer.
					for (String[] p : mService.getPurchases(type))
						if (verify(p[0], p[1]))
							inventory.mPurchases.add(new Purchase(p[0], p[1]));
					if (querySkuDetails)
						for (String json : mService.getSkuDetails(type, INAPP.equals(type) ? moreSkus : moreSubsSkus)) {
							// A malformed details entry throws JSONException, which async turns
							// into an uncaught failure on the worker.
							SkuDetails details = new SkuDetails(json);
							// Keyed by the SKU the store returned, so a later entry with the same
							// SKU replaces an earlier one.
							inventory.mSkuMap.put(details.getSku(), details);
						}
				}
				answer(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(new IabResult(IInAppBillingService.OK, "Inventory refreshed."), inventory);
					}
				});
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		launch(activity, sku, INAPP, requestCode, listener, developerPayload);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		launch(activity, sku, SUBS, requestCode, listener, developerPayload);
	}

	private void launch(Activity activity, String sku, String type, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Refused with IllegalStateException while another operation runs; the buy intent is then
		// fetched on the caller's thread.
		checkNotAsync();
		Intent buyIntent = mService.getBuyIntent(sku, type, developerPayload);
		// With no buy intent the listener hears ITEM_UNAVAILABLE at once and no operation starts,
		// so the in-progress flag stays clear.
		if (buyIntent == null) {
			listener.onIabPurchaseFinished(new IabResult(IInAppBillingService.ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
			return;
		}
		// From here the purchase counts as the running operation until handleActivityResult
		// matches requestCode.
		mAsyncInProgress = true;
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		activity.startActivityForResult(buyIntent, requestCode);
	}

	/** Takes the buy screen's result; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// After one result the pending listener is cleared, so a second result with the same code
		// returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		mAsyncInProgress = false;
		// data is null when the screen was left without an answer; both extras then count as
		// missing.
		String json = data == null ? null : data.getStringExtra(IInAppBillingService.PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(IInAppBillingService.DATA_SIGNATURE);
		// Any result code other than RESULT_OK, or no purchase JSON, is reported as USER_CANCELLED
		// with no purchase.
		if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User cancelled."), null);
			return true;
		}
		// A good signature over JSON that lacks purchaseToken or productId falls through to
		// VERIFICATION_FAILED, as a bad signature does.
		try {
			if (verify(json, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IInAppBillingService.OK, "Purchase successful."), new Purchase(json, signature));
				return true;
			}
		} catch (JSONException e) {
		}
		listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Purchase signature verification failed."), null);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		async(new Work() {
			@Override
			public void run() {
				// Runs on the worker; the store's code is passed on unchanged, and IabResult
				// counts only 0 as success.
				final int response = mService.consumePurchase(purchase.mToken);
				answer(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, new IabResult(response, "Consumed " + purchase.getSku() + ": " + response));
					}
				});
			}
		});
	}

	private void checkNotAsync() {
		if (mAsyncInProgress)
			throw new IllegalStateException("Another billing operation is in progress.");
	}

	/** Runs the work on a worker thread; what it throws reaches BillingExceptionHandler. */
	private void async(final Work work) {
		// The flag is set on the calling thread before the worker starts, so a second call made
		// right after is refused even before the worker runs.
		checkNotAsync();
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					work.run();
				} catch (JSONException e) {
					// Thrown unchecked so it goes uncaught on the WORKER thread, where
					// BillingExceptionHandler drops billing; no answer is posted for that
					// operation.
					throw new IllegalStateException(e);
				}
			}
		}, WORKER).start();
	}

	/** Ends the async operation on the main thread and answers, unless disposed meanwhile. */
	private void answer(final Runnable listenerCall) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is cleared before the check, so an operation on a disposed helper still
				// ends even though its listener is skipped.
				mAsyncInProgress = false;
				if (mSetupDone)
					listenerCall.run();
			}
		});
	}

	/** SHA1withRSA over the purchase JSON, against the game's key. */
	private boolean verify(String json, String signature) {
		try {
			// A new verifier and public key are built on each call, with the key decoded from
			// mPublicKey every time.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The JSON is signed as bytes in the platform's default charset, which on Android is
			// UTF-8.
			verifier.update(json.getBytes());
			// A SignatureException from a malformed signature gives false; a key that cannot be
			// decoded or parsed ends in IllegalArgumentException instead.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (SignatureException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Bad billing key", e);
		}
	}
}
