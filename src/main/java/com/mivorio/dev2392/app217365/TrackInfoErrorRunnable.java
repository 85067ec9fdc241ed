package com.mivorio.dev2392.app217365;

/**
 * Error path for track info. It opens the dialog with only the item's title and details, and all
 * metadata fields are empty.
 */
final class TrackInfoErrorRunnable implements Runnable
{
    private final Podcast2994 podcast;
    private final AudioItem item;

    TrackInfoErrorRunnable(Podcast2994 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.showTrackInfo();
        podcast.infoTitle = item.getTitle();
        podcast.infoArtist = "";
        podcast.infoAlbum = "";
        podcast.infoGenre = "";
        podcast.infoStreamStatus = "";
        podcast.infoDetails = item.getDetails();
        podcast.updateTrackInfoViews();

        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
