/*
 * Fallback for a failed track info lookup that still opens the info dialog. The dialog is filled
 * from the item's title and description, with artist, album, year and stream text empty.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoErrorTask3 implements Runnable
{
    TrackInfoErrorTask3(Podcast3003 activity, AudioItem audioItem)
    {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set so the cancel and
        // dismiss listeners can clear it later.
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // Here the task is cleared before the fields are filled, unlike in the callbacks.
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final AudioItem item;
    final Podcast3003 podcast;
}
