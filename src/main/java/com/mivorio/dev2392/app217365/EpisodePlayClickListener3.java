/*
 * Click listener that plays the episode's current item in its current playbackMode and then
 * records a "Play" analytics event. Its package constructor delegates to the private one.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

  final class EpisodePlayClickListener3 implements View.OnClickListener {
final Podcast2998_Episode episode;

private EpisodePlayClickListener3(final Podcast2998_Episode episode) {
this.episode = episode;
}

EpisodePlayClickListener3(final Podcast2998_Episode episode, final byte marker) {
this(episode);
}

@Override
public final void onClick(View v) {
episode.playCurrentItem(episode.playbackMode);
	Analytics.trackEvent("Podcast Episode", "Play", "Podcast2998");
}

	}
