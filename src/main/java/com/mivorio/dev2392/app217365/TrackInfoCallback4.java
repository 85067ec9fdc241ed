/*
 * Turns fetched stream info into the podcast's track-info fields and opens dialog id 2, after
 * removing dialog id 3 and clearing the pending-item reference.
 */
package com.mivorio.dev2392.app217365;

  final class TrackInfoCallback4 implements StreamInfoCallback {
final Podcast2999 podcast;
final AudioItem item;

TrackInfoCallback4(final Podcast2999 podcast, final AudioItem item) {
this.podcast = podcast;
this.item = item;
}

/**
 * Shows the track info dialog for the item.
 *
 * @param info The fetched stream info, or null.
 */
@Override
public final void onStreamInfo(final StreamInfo info) {
podcast.removeDialog(3);
podcast.gettingTrackInfo = null;

// The empty check compares by reference, so only null or the exact StreamInfo.empty() instance
// takes the title-only branch.
if (info == null || info == StreamInfo.empty()) {
podcast.trackInfoTitle = item.getTitle();
podcast.trackInfoShoutcast = "";
}
else {
final String newline = System.getProperty("line.separator");
if (info.getDescription().length() > 0) {
// A non-empty stream description follows the title after a blank line: title, separator,
// separator, description.
podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getDescription();
}
else {
podcast.trackInfoTitle = item.getTitle();
}
final String onlineStatus;
if (info.getStatus() != 0) {
onlineStatus = "Status: online";
}
else {
onlineStatus = "Status: offline";
}
// Example: a non-zero status with 12 current, 9 unique, 30 peak and 100 max listeners and bitrate
// 128 gives these lines: "Status: online", "Current Listeners: 12 (9 unique)", "Peak Listeners:
// 30", "Max Listeners: 100" and "Bitrate: 128".
podcast.trackInfoShoutcast = onlineStatus + newline +
"Current Listeners: " + info.getCurrentListeners() +
" (" + info.getUniqueListeners() + " unique)" + newline +
"Peak Listeners: " + info.getPeakListeners() + newline +
"Max Listeners: " + info.getMaxListeners() + newline +
"Bitrate: " + info.getBitrate();
}
// Artist, album and year are blanked on both branches.
podcast.trackInfoArtist = "";
podcast.trackInfoAlbum = "";
podcast.trackInfoYear = "";
            podcast.trackInfoDescription = item.getDescription();

podcast.trackInfoScrollY = 0;

podcast.showingTrackInfo = true;
podcast.trackInfoTask = null;
podcast.showDialog(2);
Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
}

	}
