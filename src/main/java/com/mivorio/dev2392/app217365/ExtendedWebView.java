/*
 * Adds a horizontal scroll check to WebView, worked out from the scroll offset, range and visible
 * extent.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
	public ExtendedWebView(final Context context) {
		super(context);
	}

	public ExtendedWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// negative direction checks scrolling left, otherwise scrolling right
	public final boolean canScrollHorizontallyCompat(final int direction) {
		final int offset = computeHorizontalScrollOffset();
		// Scrollable distance; zero means the content fits, so neither direction can scroll. For
		// example, range 1000 and extent 400 give 600, and offset 599 reports no room to the
		// right.
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0) {
			return false;
		}
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}
}
