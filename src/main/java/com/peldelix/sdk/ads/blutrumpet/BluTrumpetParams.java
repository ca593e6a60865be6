package com.peldelix.sdk.ads.blutrumpet;

/**
 * The parameters for asking BluTrumpet for ads: the device's, and those that
 * the params file of the app gives.
 */
public class BluTrumpetParams {

	String appId;
	String deviceId;
	String userOs;
	String userDevice;
	String countryCode;
	String baseServerUrl;
	String interstitialAuid;
	String iconAuid;
	String platform;
	long fileExpiryInterval;
	long created;

	/** Whether there is what asking for this type of ad needs. */
	boolean areValid(BluTrumpetProvider.Type type) {
		String auid = type == BluTrumpetProvider.Type.InterstitialAd ? interstitialAuid : iconAuid;
		return appId != null && appId.length() > 0 && baseServerUrl != null && auid != null;
	}

	/** Whether the params file was never read or is older than its expiry interval (ms). */
	boolean areExpired() {
		return created == 0 || System.currentTimeMillis() - created > fileExpiryInterval;
	}
}
