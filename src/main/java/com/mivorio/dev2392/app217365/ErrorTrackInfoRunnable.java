/*
 * Shows track info when metadata cannot be read. It replaces dialog 3 with dialog 2, fills only
 * the item's title and description, blanks the other info fields, and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class ErrorTrackInfoRunnable
    implements Runnable
{

    final Podcast2998 podcast;
    final AudioItem item;

    ErrorTrackInfoRunnable(Podcast2998 podcast2998, AudioItem audioitem)
    {
        podcast = podcast2998;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // The task is cleared before the fields are set here, whereas the callbacks clear it after
        // showingTrackInfo is set.
        podcast.infoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Resetting the offset to 0 makes ScrollToTopRunnable put the info view at its top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
