package com.mivorio.dev2392.app217365;

final class Podcast3003_Episode$ProgressRunnable implements Runnable {
	Podcast3003_Episode$ProgressRunnable(Podcast3003_Episode paramPodcast3003_Episode) {
		episode = paramPodcast3003_Episode;
	}

	@Override
	public final void run()
	{
		Object localObject;
		if (episode.seekBar != null) {
			if (episode.audioService != null) {
				// Returning here ends the update loop; nothing is reposted while stopped.
				if ((!episode.audioService.isPlaying()) && (!episode.audioService.isPaused()))
					return;
				boolean bool1;
				if (episode.playlist != null) {
					localObject = episode.audioService.getPlaylist();
					bool1 = episode.playlist.isSamePlaylist((Playlist)localObject);
				}else{
					bool1 = false;
				}
				if (bool1)
					bool1 = episode.audioService.getCurrentIndex() == episode.currentTrack;
				// Only this playlist's currentTrack drives the bar.
				if (bool1) {
					int i = episode.audioService.getPosition();
					if (i > 0) {
						episode.seekBar.setProgress(i);
						localObject = TimeFormatter.formatTime(i);
						episode.setCurrentTime((String)localObject);
					}else{
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}
				// Reposts progressUpdater every second only while playing; resuming from a pause
				// needs a new post.
				if (episode.audioService.isPlaying())
					episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
			}
		}
	}
	final Podcast3003_Episode episode;
}
