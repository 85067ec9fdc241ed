package com.mivorio.dev2392.app217365;

import android.app.Activity;

/**
 * Holds the banner provider: the MobPartner banner of the app's pool.
 */
public final class BannerAdManager {
	private final SlidingBanner banner = new MobPartnerBannerHelper("YOUR_POOL_ID");

	SlidingBanner getBanner() {
		return banner;
	}

	/** Called when a screen stops, so the banner stops or pauses its rotation there. */
	void init(Activity activity) {
		banner.onAttached(activity);
	}

	void resume() {
	}

	void destroy() {
	}
}
