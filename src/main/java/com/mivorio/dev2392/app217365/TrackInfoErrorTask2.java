/*
 * Runs when fetching track info fails. It clears the pending fetch state, fills the track-info
 * fields with only the item's title and description, blanks the rest, and still opens dialog id 2.
 */
package com.mivorio.dev2392.app217365;

  final class TrackInfoErrorTask2 implements Runnable {
final Podcast2999 podcast;
final AudioItem item;

TrackInfoErrorTask2(final Podcast2999 podcast, final AudioItem item) {
this.podcast = podcast;
this.item = item;
}

@Override
public final void run() {
podcast.removeDialog(3);
podcast.gettingTrackInfo = null;
podcast.trackInfoTask = null;

podcast.trackInfoTitle = item.getTitle();
podcast.trackInfoArtist = "";
podcast.trackInfoAlbum = "";
podcast.trackInfoYear = "";
podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

podcast.trackInfoScrollY = 0;

podcast.showingTrackInfo = true;
podcast.showDialog(2);
Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
}

	}
