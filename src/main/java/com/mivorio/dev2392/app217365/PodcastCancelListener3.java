/*
 * Clears the podcast's showingTrackInfo flag when the attached dialog is cancelled, for example
 * with the back key.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastCancelListener3 implements DialogInterface.OnCancelListener
{
	final Podcast3004 podcast;

	PodcastCancelListener3(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}	

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.podcast.showingTrackInfo = false;
	}
}
