/*
 * A SlidingBanner that does nothing: every availability, inflate and show step reports false, and
 * both resource ids are 0.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProvider extends SlidingBanner {
	@Override
	public View inflate(final LayoutInflater inflater) {
		// Callers of inflate must handle a null view, since this provider builds none.
		return null;
	}

	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	public boolean inflateInto(final Activity parent) {
		return false;
	}

	@Override
	public boolean show(final Activity parentActivity,
			final ViewGroup parentLayout, final ScrollDirection scrollDirection) {
		return false;
	}

	@Override
	protected boolean onInflated(final View adView) {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected int getStubId() {
		return 0;
	}
}
