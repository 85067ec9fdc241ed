package com.mivorio.dev2392.app217365;

/**
 * No interstitial network is configured, so the interstitial is the disabled one.
 */
public final class InterstitialManager {
	private static final AdHelper interstitial = new DisabledAdHelper();

	static AdHelper getInterstitial() {
		return interstitial;
	}
}
