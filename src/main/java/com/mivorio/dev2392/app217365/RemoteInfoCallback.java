/*
 * Turns the StreamInfo from a live-stream lookup into the screen's track-info fields and then
 * shows the dialog. Without data, the item's own title and description are used with no status
 * text. Artist, album and year are always cleared, and the scroll position returns to the top.
 */
package com.mivorio.dev2392.app217365;

/**
 * Podcast2994's answer to a live stream's status: fills the track-info fields and opens dialog 2,
 * removing dialog 3 first.
 */
final class RemoteInfoCallback implements StreamInfoCallback {
	private final Podcast2994 podcast;
	private final AudioItem item;

	RemoteInfoCallback(Podcast2994 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		podcast.removeDialog(3);
		podcast.pendingTrackInfoItem = null;
		// Null or empty info gives just the title and no status text.
		if (info != null && info != StreamInfo.empty()) {
			String line = System.getProperty("line.separator");
			// Example: item "Morning Show" with song "Song A" gives "Morning Show", two line
			// separators, then "Song A"; an empty song title leaves just the item title.
			podcast.trackInfoTitle = info.getSongTitle().length() > 0 ? item.getTitle() + line + line + info.getSongTitle() : item.getTitle();
			// A status of 0 reads as offline and any other value as online, followed by listener
			// counts and bitrate on separate lines.
			podcast.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") + line
					+ "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + line
					+ "Peak Listeners: " + info.getPeakListeners() + line
					+ "Max Listeners: " + info.getMaxListeners() + line
					+ "Bitrate: " + info.getBitrate();
			// The stream's own description wins when it is non-empty; otherwise the item's
			// description is kept.
			podcast.trackInfoDescription = info.getDescription().length() > 0 ? info.getDescription() : item.getDescription();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
			podcast.trackInfoDescription = item.getDescription();
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		// Clearing trackInfoTask and pendingTrackInfoItem marks the lookup as finished before the
		// dialog is shown.
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
