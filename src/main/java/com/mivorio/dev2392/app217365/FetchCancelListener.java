/*
 * When the dialog is cancelled, stops a running track-info task with interruption, clears the task
 * and pending-item references and removes dialog id 3. With no task, nothing is done.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

  final class FetchCancelListener implements DialogInterface.OnCancelListener {
final Podcast2999 podcast;

FetchCancelListener(final Podcast2999 podcast) {
this.podcast = podcast;
}

/** This method will be invoked when the dialog is canceled. */
@Override
public final void onCancel(final DialogInterface dialog) {
if (podcast.trackInfoTask != null) {
podcast.trackInfoTask.cancel(true);
podcast.trackInfoTask = null;
podcast.gettingTrackInfo = null;
podcast.removeDialog(3);
}
}

	}
