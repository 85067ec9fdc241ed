package com.mivorio.dev2392.app217365;

final class MetadataCallback3 implements MetadataCallback {
    MetadataCallback3(Podcast3003 paramPodcast3003, AudioItem paramAudioItem) {
        podcast = paramPodcast3003;
        item = paramAudioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata paramTrackMetadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year blank; the title always comes from the item.
        if (paramTrackMetadata != null) {
            podcast.trackInfoArtist = paramTrackMetadata.getArtist();
            podcast.trackInfoAlbum = paramTrackMetadata.getAlbum();
            podcast.trackInfoYear = paramTrackMetadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // This path never fills stream details.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown, as on the other track info paths.
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    final AudioItem item;
    final Podcast3003 podcast;
}
