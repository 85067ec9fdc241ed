/*
 * Receives media metadata for one item and fills the podcast's track info fields from the metadata
 * and the item. It then replaces dialog 3 with dialog 2 and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class PodcastMetadataListener implements MetadataCallback
{
	final Podcast3004 podcast;
	final AudioItem item;

	PodcastMetadataListener(Podcast3004 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override	
	public final void onMetadata(TrackMetadata metadata) 
	{
		this.podcast.removeDialog(3);	
		
		this.podcast.pendingTrackInfoItem = null;	
		
		this.podcast.trackInfoTitle = item.getTitle();

		// A null result still shows the dialog, with the item's title and description and an empty
		// artist, album and year.
		if (metadata != null)
		{
			this.podcast.trackInfoArtist = metadata.getArtist();
			this.podcast.trackInfoAlbum = metadata.getAlbum();
			this.podcast.trackInfoYear = metadata.getYear();
    	}
    	else
    	{
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
    	}
    	
    	this.podcast.trackInfoShoutcast = "";
    	this.podcast.trackInfoDescription = item.getDescription();

    	// The scroll offset is reset to 0 so the new info starts at the top. showingTrackInfo is
    	// set before showDialog is called.
    	this.podcast.trackInfoScrollY = 0;
    	
    	this.podcast.showingTrackInfo = true;
    	
    	this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);

    	Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
