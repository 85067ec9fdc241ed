/*
 * Clears the podcast's showingTrackInfo flag when a button of the attached dialog is clicked,
 * whichever button index is passed.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastDialogOkListener implements DialogInterface.OnClickListener
{
	final Podcast3004 podcast;

	PodcastDialogOkListener(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}	

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.podcast.showingTrackInfo = false;
	}
}
