/*
 * When the dialog is cancelled, stops a running track info task, clears the task and the pending
 * item, and removes dialog 3. With no task running, nothing changes.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast3004 podcast;

	PodcastDialogCancelListener(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}	

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (this.podcast.trackInfoTask != null)
		{
			this.podcast.trackInfoTask.cancel(true);

			this.podcast.trackInfoTask = null;
    		this.podcast.pendingTrackInfoItem = null;
    		this.podcast.removeDialog(3);
		}
	}
}
