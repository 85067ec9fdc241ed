/*
 * Receives stream info for one item and fills the Podcast3002 screen's track-info fields from it.
 * It closes dialog 3 and drops the pending item. With real info it appends the stream description
 * to the title and builds a multi-line status block; otherwise it shows only the title. Artist,
 * album and year are blanked, then dialog 2 opens and an analytics event is logged.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3002TrackInfoCallback implements StreamInfoCallback {

    final Podcast3002 podcast;
    final AudioItem item;

    Podcast3002TrackInfoCallback (Podcast3002 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        podcast.mAudioItem = null;
        // Both null and StreamInfo.empty() take the else branch, which leaves the stream block
        // empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String sep = System.getProperty("line.separator");
            if (streamInfo.getDescription().length() > 0) {
                // The description follows a blank line: title "Morning" with description "Live"
                // becomes "Morning", two line separators, then "Live".
                podcast.mTrackInfoTitle = item.getTitle() + sep + sep + streamInfo.getDescription();
            } else {
                podcast.mTrackInfoTitle = item.getTitle();
            }
            StringBuilder ssb = new StringBuilder();
            // A status of 0 reads offline and any other value online. With 12 current and 9 unique
            // listeners, the second line reads "Current Listeners: 12 (9 unique)"; peak, max and
            // bitrate follow on their own lines.
            ssb.append(streamInfo.getStatus() == 0 ? "Status: offline" : "Status: online");
            ssb.append(sep);
            ssb.append("Current Listeners: ");
            ssb.append(streamInfo.getCurrentListeners());
            ssb.append(" (");
            ssb.append(streamInfo.getUniqueListeners());
            ssb.append(" unique)");
            ssb.append(sep);
            ssb.append("Peak Listeners: ");
            ssb.append(streamInfo.getPeakListeners());
            ssb.append(sep);
            ssb.append("Max Listeners: ");
            ssb.append(streamInfo.getMaxListeners());
            ssb.append(sep);
            ssb.append("Bitrate: ");
            ssb.append(streamInfo.getBitrate());
            podcast.mTrackInfoShoutcast = ssb.toString();
        } else {
            podcast.mTrackInfoTitle = item.getTitle();
            podcast.mTrackInfoShoutcast = "";
        }
        // Stream info carries no artist, album or year, so these are blanked to clear values from
        // an earlier metadata lookup.
        podcast.mTrackInfoArtist = "";
        podcast.mTrackInfoAlbum = "";
        podcast.mTrackInfoYear = "";
        podcast.mTrackInfoDescription = item.getDescription();
        podcast.mOldScrollY = 0;
        podcast.mShowingTrackInfo = true;
        // The finished task is dropped before the dialog opens.
        podcast.mTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
    }
}
