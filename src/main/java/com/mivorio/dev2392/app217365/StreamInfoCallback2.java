/*
 * Fills the Podcast2995 track info fields from the stream info for one item, removes dialog 3 and
 * opens dialog 2. Artist, album and year are always blank on this path, and the scroll offset is
 * reset to the top.
 */
package com.mivorio.dev2392.app217365;

final class StreamInfoCallback2 implements StreamInfoCallback
{
    private final Podcast2995 podcast;
    private final AudioItem item;

    StreamInfoCallback2(Podcast2995 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        // Both null and the shared StreamInfo.empty() fall back to the plain title with no stream
        // text.
        if (info != null && info != StreamInfo.empty())
        {
            String line = System.getProperty("line.separator");

            if (info.getDescription().length() > 0)
            {
                // The description is joined to the title by an empty line; for example, title
                // "Live" and description "News" give "Live", a blank line, then "News".
                podcast.trackInfoTitle = item.getTitle() + line + line + info.getDescription();
            }
            else
            {
                podcast.trackInfoTitle = item.getTitle();
            }

            // Any non-zero status reads as online.
            String status = info.getStatus() != 0 ? "Status: online" : "Status: offline";

            StringBuilder info_builder = new StringBuilder();
            info_builder.append(status).append(line);
            // For example, 12 current and 9 unique listeners render as "Current Listeners: 12 (9
            // unique)".
            info_builder.append("Current Listeners: ").append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners())
                    .append(" unique)").append(line);
            info_builder.append("Peak Listeners: ").append(info.getPeakListeners()).append(line);
            info_builder.append("Max Listeners: ").append(info.getMaxListeners()).append(line);
            info_builder.append("Bitrate: ").append(info.getBitrate());

            podcast.trackInfoShoutcast = info_builder.toString();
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

        // The flag is set and the task reference cleared before showDialog builds dialog 2.
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
