/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched for the chosen
 * item.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class PodcastUnableToastRunnable implements Runnable
{
	final Podcast3004 podcast;

	PodcastUnableToastRunnable(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();		
	}
}
