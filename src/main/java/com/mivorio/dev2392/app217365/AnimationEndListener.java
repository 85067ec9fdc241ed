/*
 * Sets the animated view to GONE when its animation ends, so the slid-out banner stops taking
 * layout space and touches.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once it has slid out of sight.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	/**
	 * The view that is hidden at the end, not necessarily the animation's own target.
	 */
	private final View view;

	AnimationEndListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
