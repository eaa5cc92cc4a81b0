package com.brarotra;

import android.app.Activity;
import android.util.Log;

import com.brarotra.payments.checkout3v.IabHelper;

/**
 * Keeps a failure on one of the billing helper's worker threads from closing the game: it is
 * logged and billing is dropped, as a failed setup does. Other threads' failures go on to the
 * handler that was there before.
 */
public class BillingExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static BillingExceptionHandler installed;
	private final Thread.UncaughtExceptionHandler previous;
	private Activity activity;

	private BillingExceptionHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	public static void setComponent(Activity activity) {
		if (installed == null) {
			installed = new BillingExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
		installed.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		if (!thread.getName().equals(IabHelper.WORKER)) {
			if (previous != null)
				previous.uncaughtException(thread, e);
			return;
		}
		Log.e("BillingExceptionHandler", "billing dropped", e);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleBridge.mHelper = null;
				GoogleBridge.billingSupported = false;
			}
		});
	}
}
