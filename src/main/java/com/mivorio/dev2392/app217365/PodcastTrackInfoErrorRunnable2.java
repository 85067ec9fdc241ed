/*
 * Handles the case where track details cannot be read. It closes dialog 3, clears the pending
 * request and the task, and fills the track info with only the item's title and description. It
 * then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class PodcastTrackInfoErrorRunnable2 implements Runnable
{
	final Podcast3004 podcast;
	final AudioItem item;

	PodcastTrackInfoErrorRunnable2(Podcast3004 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackInfoItem = null;
		
		this.podcast.trackInfoTask = null;
		this.podcast.trackInfoTitle = item.getTitle();		
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = item.getDescription();
	
		this.podcast.trackInfoScrollY = 0;
	
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");			
	}
}
