/*
 * Ad helper that reports itself disabled and declines to set up any view.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;

public final class DisabledAdHelper extends AdHelper {

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean initView(Activity activity) {
		return false;
	}
}
