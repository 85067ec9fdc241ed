/*
 * Click listener that pauses the episode's playback; the two-argument constructor just delegates
 * to the private one.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

  final class EpisodeControlClickListener2 implements View.OnClickListener {
final Podcast2998_Episode episode;

private EpisodeControlClickListener2(final Podcast2998_Episode episode) {
this.episode = episode;
}

EpisodeControlClickListener2(final Podcast2998_Episode episode, final byte marker) {
this(episode);
}

@Override
public final void onClick(View v) {
episode.pausePlayback();
}

	}
