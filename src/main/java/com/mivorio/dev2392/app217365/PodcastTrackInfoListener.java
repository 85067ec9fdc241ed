/*
 * Receives stream info for one item and builds the podcast's track info from it. It then replaces
 * dialog 3 with dialog 2 and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class PodcastTrackInfoListener implements StreamInfoCallback
{
	final Podcast3004 podcast;
	final AudioItem item;

	PodcastTrackInfoListener(Podcast3004 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) 
	{
		this.podcast.removeDialog(3);	
		
		this.podcast.pendingTrackInfoItem = null;

		// A null result and the shared empty instance, compared by reference, both fall back to
		// the plain item title with no stream text.
		if ((info != null) && (info != StreamInfo.empty()))
		{
			String newline = System.getProperty("line.separator");
		
			// A non-empty song title goes after a blank line. For example, item title "Jazz FM"
			// with song "Blue" gives "Jazz FM", an empty line, then "Blue".
			if (info.getSongTitle().length() > 0)
			{
		        this.podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else
			{
				this.podcast.trackInfoTitle = item.getTitle();
			}
		
			// For example, status 1, 12 current, 9 unique, 40 peak, 100 max and bitrate 128 give
			// "Status: online", "Current Listeners: 12 (9 unique)", "Peak Listeners: 40", "Max
			// Listeners: 100" and "Bitrate: 128" on separate lines.
			StringBuilder builder = new StringBuilder();
			
			// Any nonzero status counts as online.
			if (info.getStatus() != 0)
			{
				builder.append("Status: online");
			}
			else
			{
				builder.append("Status: offline");
			}
    	
			builder.append(newline);
			builder.append("Current Listeners: ");
			builder.append(info.getCurrentListeners());
    		builder.append(" (");
    		builder.append(info.getUniqueListeners());
    		builder.append(" unique)");
    		builder.append(newline);
			builder.append("Peak Listeners: ");
			builder.append(info.getPeakListeners());
			builder.append(newline);
			builder.append("Max Listeners: ");
			builder.append(info.getMaxListeners());
			builder.append(newline);
			builder.append("Bitrate: ");
			builder.append(info.getBitrate());
			this.podcast.trackInfoShoutcast = builder.toString();
		}
		else
		{
			this.podcast.trackInfoTitle = item.getTitle();
			this.podcast.trackInfoShoutcast = "";
		}

		// Artist, album and year are emptied on every path here, so values from an earlier
		// metadata result do not carry over.
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = item.getDescription();
	
		this.podcast.trackInfoScrollY = 0;
	
		this.podcast.showingTrackInfo = true;

		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
	}
}
