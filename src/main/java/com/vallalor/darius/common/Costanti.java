package com.vallalor.darius.common;

/**
 * Ids of the ad and analytics accounts, and the app's own settings. The ids are placeholders of
 * no real account.
 */
public class Costanti {

	public static final String ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String ADMOB_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000001";
	public static final String ANALYTICS_ID = "UA-00000000-0";
	public static final String CHARTBOOST_APPID = "000000000000000000000000";
	public static final String CHARTBOOST_APP_SIGNATURE = "0000000000000000000000000000000000000000";

	/**
	 * The app's package, for the store link of the rating dialog.
	 */
	public static final String PACKAGE_NAME = "com.quavetia.camille.irelia";

	/**
	 * Minutes the player waits between two uses of the key (skip) button.
	 */
	public static final int MINUTI_ATTESA_CHIAVE = 30;
}
