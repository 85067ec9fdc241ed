/*
 * Runs when track info could not be read for an item. It closes dialog 3, drops the pending item
 * and task, and fills the fields with only the item's title and description. It still shows dialog
 * 2 and logs an analytics event. Empty strings clear values left from an earlier lookup.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3002TrackInfoErrorRunnable implements Runnable {

    final Podcast3002 podcast;
    final AudioItem item;

    Podcast3002TrackInfoErrorRunnable(Podcast3002 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.mAudioItem = null;
        podcast.mTask = null;
        podcast.mTrackInfoTitle = item.getTitle();
        podcast.mTrackInfoArtist = "";
        podcast.mTrackInfoAlbum = "";
        podcast.mTrackInfoYear = "";
        podcast.mTrackInfoShoutcast = "";
        podcast.mTrackInfoDescription = item.getDescription();
        podcast.mOldScrollY = 0;
        podcast.mShowingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
