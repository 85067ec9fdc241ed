/*
 * Flips the podcast's current-time label between visible and invisible on each run, using blinkOn
 * as the phase; a null label makes it a no-op.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

  final class PodcastBlinkTask2 implements Runnable {
final Podcast2999 podcast;

PodcastBlinkTask2(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void run() {
if (podcast.currentTimeText != null) {
if (podcast.blinkOn) {
podcast.currentTimeText.setVisibility(View.VISIBLE);
}
else {
podcast.currentTimeText.setVisibility(View.INVISIBLE);
}
podcast.blinkOn = !podcast.blinkOn;
}
}

	}
