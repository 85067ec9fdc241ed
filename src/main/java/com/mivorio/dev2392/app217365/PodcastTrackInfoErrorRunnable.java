/*
 * Error path for Podcast2995 track info. It closes dialog 3, clears the pending item and the task,
 * and shows dialog 2 with only the item's title and description.
 */
package com.mivorio.dev2392.app217365;

final class PodcastTrackInfoErrorRunnable implements Runnable {
	final Podcast2995 podcast;
	final AudioItem item;

	PodcastTrackInfoErrorRunnable(Podcast2995 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		podcast.trackInfoTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		// Metadata and stream fields are emptied and the scroll offset is reset, so nothing from a
		// previous item remains.
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
