/*
 * Applies playlist manager broadcasts to the Podcast3001 activity it holds, keeping all state in
 * that owner's fields. A loaded or expanded playlist replaces owner.playlist, gets repeat off and
 * the owner's play order, and is passed to the audio service through applyPlaylist; the list view
 * and options menu are then refreshed. A failed load asks the owner to expand the playlist
 * instead. An expansion reply hides the refresh progress, and so does an ERROR broadcast whose
 * status is ERROR_EXPANDING.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3001$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast3001 owner;

	public Podcast3001$PlaylistManagerReceiver(Podcast3001 owner) {
		this.owner = owner;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wellAlreadyReallyHope;
		String status;
		Playlist tempList;
		ShuffleMode playOrder;
		RepeatMode repeatMode;

		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before owner.playlist is replaced, so it compares the service's playlist
			// with the old one; a service with no playlist counts as a match.
			wellAlreadyReallyHope = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));

			repeatMode = RepeatMode.OFF;
			playOrder = owner.getPlayOrder();

			tempList = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (tempList != null) {
				owner.playlist = tempList;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setShuffleMode(playOrder);
				applyPlaylist(owner.playlist);
				owner.updateListView(owner.getListView());
				// Only the load path saves the playlist; the expanded path below does not.
				owner.savePlaylist();

				// This hand-off runs even when applyPlaylist returned early for a different
				// playlist, but only if the service held the old playlist or none.
				if(wellAlreadyReallyHope){
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.syncPlaylist();
				}

				owner.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			owner.expandPlaylist();
		} else if ("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			wellAlreadyReallyHope = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));

			repeatMode = RepeatMode.OFF;
			playOrder = owner.getPlayOrder();

			tempList = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (tempList != null) {
				owner.playlist = tempList;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setShuffleMode(playOrder);
				applyPlaylist(owner.playlist);
				owner.updateListView(owner.getListView());
				if (wellAlreadyReallyHope) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.syncPlaylist();
				}

				owner.invalidateOptionsMenu();
			}
			// Runs whether or not the broadcast carried a playlist.
			owner.hideRefreshProgress();
		} else if ("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.ERROR".equals(action)) {
			status = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
			PlaylistStatus playlistStatus = null;
			if (status != null) {
				try {
					// An unknown status name makes valueOf throw; it is caught and the broadcast
					// is ignored.
					playlistStatus = PlaylistStatus.valueOf(status);
				} catch (IllegalArgumentException e) {
					playlistStatus = null;
				}
			}
			if (playlistStatus != null) {
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Gives newList to the service while keeping the track the service is on. With no service
	 * playlist, newList is set as is. If the old list matches owner.playlist, only the service's
	 * repeat mode is copied. Otherwise, for the same playlist, the old index is kept while it
	 * still points at the service's current item, or else that item is looked up by identity and
	 * then by URI. For example, if old index 3 holds item X but the service plays Y, found at 5 in
	 * newList, the index becomes 5. A wholly different playlist returns without touching the
	 * service.
	 */
	private void applyPlaylist(Playlist newList) {
		Playlist oldList;

		if (owner.audioService != null && newList != null) {
			oldList = owner.audioService.getPlaylist();
			if (oldList != null) {
				if (!oldList.matches(owner.playlist)) {
					if (oldList.isSamePlaylist(newList)) {
						int currentIndex = oldList.getCurrentIndex();
						if (currentIndex != -1 && AudioItem.isSame(oldList.getItem(currentIndex), owner.audioService.getCurrentItem())) {
							// currentIndex should still be valid
						} else { // try to find new position of the current track
							AudioItem currentItem = owner.audioService.getCurrentItem();
							if (currentItem != null) {
								currentIndex = newList.indexOf(currentItem);
								if (currentIndex == -1) {
									currentIndex = newList.indexOfUri(currentItem.getUri());
								}
							} else {
								currentIndex = -1;
							}
						}
						if (newList.isValidIndex(currentIndex)) {
							newList.setCurrentIndex(currentIndex);
						}
					} else { // the new list uses completely different items
						return;
					}
				}

				// The service's repeat mode overrides the OFF set in onReceive, but only when the
				// service already had a playlist.
				newList.setRepeatMode(owner.audioService.getRepeatMode());
			}

			owner.audioService.setPlaylist(newList);
			owner.audioService.syncPlaylist();
		}
	}
}
