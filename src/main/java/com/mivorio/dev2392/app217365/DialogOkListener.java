/*
 * Clears the podcast's showingTrackInfo flag when the dialog's button is clicked, the same reset
 * DismissCancelListener2 performs on cancel.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

  final class DialogOkListener implements DialogInterface.OnClickListener {
final Podcast2999 podcast;

DialogOkListener(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void onClick(final DialogInterface dialog, final int which) {
podcast.showingTrackInfo = false;
}

	}
