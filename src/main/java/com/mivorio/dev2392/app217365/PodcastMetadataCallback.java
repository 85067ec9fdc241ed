/*
 * Fills Podcast2995's track-info fields from an item and its metadata, clears the pending item and
 * the task, and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev2392.app217365;

final class PodcastMetadataCallback implements MetadataCallback {
	final Podcast2995 podcast;
	final AudioItem item;

	PodcastMetadataCallback(Podcast2995 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		// Null metadata still opens the dialog, with artist, album and year left empty.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		// The scroll offset is reset to 0, so PodcastScrollRunnable opens the new info at the top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
