package com.mivorio.dev2392.app217365;

/**
 * This class runs when track info can not be retrieved and updates the UI
 *
 */
final class TrackInfoErrorRunnable2 implements Runnable
{
	/**Parent activity */
	final Podcast3001  activity;
	
	/**Current track */
	final AudioItem item;
	
	/**
	 * Constructor
	 * 
	 */
	TrackInfoErrorRunnable2(Podcast3001 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run()
	{
		//hide the loading dialog
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		
		// The scroll position is saved before the fields are replaced.
		activity.trackInfoTask = null;
		
		// Falls back to the playlist item's title and description only; the other fields are
		// blank.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		//update the UI
		activity.trackInfoScrollY = 0;
		
		//showing track info
		activity.trackInfoShowing = true;
		
		activity.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}//public void run()
}//final class TrackInfoErrorRunnable2 implements Runnable
