package com.brarotra.googleplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarotra.GoogleBridge;

import java.util.LinkedList;

/**
 * Hears the Play Store's PURCHASES_UPDATED broadcast, sent for a purchase made outside the game
 * (a promo code), and asks the inventory again so that Unity is told of it.
 */
public class GooglePromoCodeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleBridge.queryInventory(false, new LinkedList<String>(), new LinkedList<String>());
	}
}
