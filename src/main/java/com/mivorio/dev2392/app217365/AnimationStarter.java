/*
 * Wraps a view's startAnimation call in a Runnable, so starting the animation can be queued and
 * run later.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.view.animation.Animation;

final class AnimationStarter implements Runnable {
	private final View view;
	private final Animation animation;

	AnimationStarter(View view, Animation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}
}
