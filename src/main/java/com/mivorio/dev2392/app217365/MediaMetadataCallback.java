package com.mivorio.dev2392.app217365;

/**
 * Callback when metadata received
 *
 */
final class MediaMetadataCallback implements MetadataCallback
{
	/**Parent activity */
	final Podcast3001  activity;
	
	/**Current track */
	final AudioItem item;
	
	/**
	 * Constructor
	 * 
	 */
	MediaMetadataCallback(Podcast3001 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onMetadata(TrackMetadata info)
	{
		//hide the loading dialog
		activity.removeDialog(3);
		// Reset before the fields below are filled, so nothing from a previous track remains.
		activity.pendingTrackItem = null;

		//use the title from the playlist item
		activity.trackInfoTitle = item.getTitle();
		
		//see if we have metadata
		if (info != null)
		{
			// A null info leaves artist, album and year empty instead of null.
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		//no shoutcast info
		activity.trackInfoShoutcast = "";
		// The description always comes from the playlist item, not from the metadata.
		activity.trackInfoDescription = item.getDescription();
		
		//update the UI
		activity.trackInfoScrollY = 0;
		
		//showing track info
		activity.trackInfoShowing = true;
		
		activity.trackInfoTask = null;
		// The dialog is shown only after binding, so it opens with the new fields.
		activity.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}//public void onMetadata(TrackMetadata info)
}//final class MediaMetadataCallback implements MetadataCallback
