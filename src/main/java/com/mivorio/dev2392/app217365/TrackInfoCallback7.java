/*
 * Receives stream info for an item, fills the list screen's track info fields and swaps dialog 3
 * for dialog 2. With usable info, the current song is appended to the title and a status block is
 * built. Otherwise only the item's title and description are kept, and artist, album and year are
 * always emptied.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoCallback7 implements StreamInfoCallback
{
    TrackInfoCallback7(Podcast3003 activity, AudioItem audioItem)
    {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // StreamInfo.empty() is compared by reference, so only that exact object counts as no
        // info.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
        {
            String str = System.getProperty("line.separator");
            // For item title "Show" and song title "Song", the title becomes "Show", two line
            // separators, then "Song". An empty song title keeps just "Show".
            if (streamInfo.getSongTitle().length() > 0)
                podcast.trackInfoTitle = (item.getTitle() + str + str + streamInfo.getSongTitle());
            else
                podcast.trackInfoTitle = item.getTitle();
            // Status reads online for any non-zero status value and offline for 0. Each statistic
            // sits on its own line, with no separator after the bitrate.
            podcast.trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0 ? "Status: online" : "Status: offline").append(str)
                    .append("Current Listeners: ").append(streamInfo.getCurrentListeners())
                    .append(" (").append(streamInfo.getUniqueListeners()).append(" unique)").append(str)
                    .append("Peak Listeners: ").append(streamInfo.getPeakListeners()).append(str)
                    .append("Max Listeners: ").append(streamInfo.getMaxListeners()).append(str)
                    .append("Bitrate: ").append(streamInfo.getBitrate())
                    .toString();
        }
        else
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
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

    final AudioItem item;
    final Podcast3003 podcast;
}
