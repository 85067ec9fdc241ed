/*
 * Removes dialog id 3 and shows a long toast saying track info could not be fetched for the item.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

  final class ToastErrorTask implements Runnable {
final Podcast2999 podcast;

ToastErrorTask(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void run() {
podcast.removeDialog(3);
Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
}

	}
