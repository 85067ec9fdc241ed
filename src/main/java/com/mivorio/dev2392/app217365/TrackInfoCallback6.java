package com.mivorio.dev2392.app217365;

/**
 * Callback when track info received
 *
 */
final class TrackInfoCallback6 implements StreamInfoCallback
{
	/**Parent activity */
	final Podcast3001  activity;
	
	/**Current track */
	final AudioItem item;
	
	/**
	 * Constructor
	 * 
	 */
	TrackInfoCallback6(Podcast3001 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo info)
	{
		//hide the loading dialog
		activity.removeDialog(3);
		// Reset before the fields below are filled, so nothing from a previous track remains.
		activity.pendingTrackItem = null;

		//see if we have a valid value
		if ((info != null) && (info != StreamInfo.empty()))
		{
			// Two separators leave a blank line between the item title and the stream title.
			String newLine = System.getProperty("line.separator");
			
			//see if we have shoutcast info
			if (info.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			
			//set the shoutcast info
			activity.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") + newLine
					+ "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + newLine
					+ "Peak Listeners: " + info.getPeakListeners() + newLine
					+ "Max Listeners: " + info.getMaxListeners() + newLine
					+ "Bitrate: " + info.getBitrate();
		}
		else
		{
			//use the title from the playlist item
			activity.trackInfoTitle = item.getTitle();
			// Without valid stream info, no status block is shown.
			activity.trackInfoShoutcast = "";
		}//if ((info != null) && (info != StreamInfo.invalid()))
		
		// Streams give no artist, album or year, so these are always empty here.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		
		//update the UI
		activity.trackInfoScrollY = 0;
		
		//showing track info
		activity.trackInfoShowing = true;
		
		activity.trackInfoTask = null;
		// The dialog is shown only after binding, so it opens with the new fields. Loading dialog
		// 3 was removed earlier.
		activity.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
	}//public void onStreamInfo(StreamInfo info)
}//final class TrackInfoCallback6 implements StreamInfoCallback
