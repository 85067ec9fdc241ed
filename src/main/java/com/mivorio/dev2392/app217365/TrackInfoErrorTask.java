/*
 * When fetching track info fails, shows the track-info dialog with only the item's title and
 * description, clears the pending request, and records an error analytics event.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoErrorTask implements Runnable {
    final Podcast2997 podcast;
    final AudioItem item;

    TrackInfoErrorTask(Podcast2997 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
