/*
 * Builds Podcast2998's track-info text from stream info: the item's title, optionally followed by
 * the current song, plus a multi-line stream summary. It then swaps dialog 3 for dialog 2 and logs
 * the event. Artist, album and year are always blank here.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoCallback3
    implements StreamInfoCallback
{

    final Podcast2998 podcast;
    final AudioItem item;

    TrackInfoCallback3(Podcast2998 podcast2998, AudioItem audioitem)
    {
        podcast = podcast2998;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // A null result and StreamInfo.empty() both give just the item title and an empty summary;
        // the empty check compares references.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title Show and song title Tune give Show, a blank line, then Tune,
            // joined with the platform line separator. An empty song title leaves only Show.
            if(streaminfo.getSongTitle().length() > 0)
                podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streaminfo.getSongTitle()).toString();
            else
                podcast.trackInfoTitle = item.getTitle();
            // A status of 0 reads as offline and any other value as online. The following lines
            // list listener counts, for example Current Listeners: 12 (9 unique), then peak and
            // max listeners and the bitrate.
            StringBuilder stringbuilder = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? "Status: online" : "Status: offline").append(lineSeparator).append("Current Listeners: ").append(streaminfo.getCurrentListeners()).append(" (").append(streaminfo.getUniqueListeners()).append(" unique)").append(lineSeparator).append("Peak Listeners: ").append(streaminfo.getPeakListeners()).append(lineSeparator).append("Max Listeners: ").append(streaminfo.getMaxListeners()).append(lineSeparator).append("Bitrate: ");
            int bitrate = streaminfo.getBitrate();
            podcast.trackInfoShoutcast = stringbuilder.append(bitrate).toString();
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.infoTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
    }
}
