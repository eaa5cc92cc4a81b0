package com.brarotra;

/** What the game hands the plug-in for Google Play. */
public class GooglePlatformReceiver {
	/** The game's base64 Play billing key, set by the game before initProductList. */
	public static String mPublicKey;
}
