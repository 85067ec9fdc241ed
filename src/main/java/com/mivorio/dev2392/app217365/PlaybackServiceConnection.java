package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

  final class PlaybackServiceConnection implements ServiceConnection {
final Podcast2999 podcast;

PlaybackServiceConnection(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void onServiceConnected(final ComponentName name, final IBinder binder) {
// The binder must be a ServiceBinder, or this cast throws.
podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
podcast.audioServiceBound = true;
//
// If playlist is null, service will keep playing and we can display
// whatever is playing.
// If playlist is not null, then service will switch to that playlist.
//
if (podcast.playlist != null && podcast.audioService != null) {
Playlist servicePlaylist = podcast.audioService.getPlaylist();
if (servicePlaylist == null || servicePlaylist.size() == 0) {
//
// If nothing's playing these new tracks should be played.
//
podcast.audioService.setPlaylist(podcast.playlist);
podcast.audioService.syncPlaylist();
podcast.audioService.setActive(true);
}
else {
//
// If the new playlist is identical to the one in the service we
// don't need to reload the playlist; we use the service's copy.
//
if (podcast.playlist.matches(servicePlaylist)) {
// The adapter is pointed at the service's copy too, so the list and the service share one
// playlist.
podcast.playlist = servicePlaylist;
podcast.audioService.syncPlaylist();
podcast.audioService.setActive(true);
PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
if (adapter != null)
adapter.setPlaylist(servicePlaylist);
}
}
podcast.startCacheSync();
}
// Runs on every connect, whether or not a playlist was handed over.
podcast.invalidateOptionsMenu();
}

@Override
public final void onServiceDisconnected(final ComponentName name) {
// Only the bound flag is cleared. The audioService reference is kept.
podcast.audioServiceBound = false;
}

	}
