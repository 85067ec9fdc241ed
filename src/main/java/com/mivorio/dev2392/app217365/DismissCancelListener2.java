/*
 * Clears the podcast's showingTrackInfo flag when the dialog is cancelled, matching what
 * DialogOkListener does when its button is clicked.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

  final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
final Podcast2999 podcast;

DismissCancelListener2(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void onCancel(final DialogInterface dialog) {
podcast.showingTrackInfo = false;
}

	}
