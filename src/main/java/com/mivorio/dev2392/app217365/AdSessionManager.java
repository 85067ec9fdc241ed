package com.mivorio.dev2392.app217365;

import android.app.Activity;

/**
 * The ad network session; the banner network needs no session of its own, so each step does
 * nothing.
 */
public final class AdSessionManager {

	void init(Activity activity) {
	}

	void resume() {
	}

	void destroy() {
	}
}
