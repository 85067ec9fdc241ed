/*
 * Receives the stream info that was fetched for one item on a Podcast2997 screen and shows it in
 * the track-info dialog. It builds a title and a multi-line status summary from the info. Missing
 * info falls back to the item's own title.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoCallback2 implements StreamInfoCallback {
    final Podcast2997 podcast;
    final AudioItem item;

    TrackInfoCallback2(Podcast2997 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // Both null and the StreamInfo.empty() value are treated as no info: the title stays plain
        // and the summary is blank.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String exitProcess = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line. For example, "Radio" with the
            // song "Song" gives "Radio", an empty line, then "Song".
            if (streamInfo.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + exitProcess + exitProcess + streamInfo.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Any non-zero status reads as online, and zero reads as offline.
            stringBuilder = streamInfo.getStatus() != 0 ? stringBuilder.append("Status: online") : stringBuilder.append("Status: offline");
            // The summary has one line each for status, current listeners (with unique listeners
            // in parentheses), peak, max and bitrate, separated by the platform line separator.
            this.podcast.trackInfoShoutcast = stringBuilder.append(exitProcess).append("Current Listeners: ").append(streamInfo.getCurrentListeners()).append(" (").append(streamInfo.getUniqueListeners()).append(" unique)").append(exitProcess).append("Peak Listeners: ").append(streamInfo.getPeakListeners()).append(exitProcess).append("Max Listeners: ").append(streamInfo.getMaxListeners()).append(exitProcess).append("Bitrate: ").append(streamInfo.getBitrate()).toString();
        }
        // Artist, album and year are always blanked for stream info, and the scroll is reset to
        // the top.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
    }
}
