package com.mivorio.dev2392.app217365;

import android.app.Activity;

/**
 * Base of an interstitial ad: it is shown only while enabled and once its view is set up.
 */
public abstract class AdHelper {

	protected abstract boolean isEnabled();

	protected abstract boolean initView(Activity activity);

	public boolean show(Activity activity) {
		return isEnabled() && initView(activity);
	}
}
