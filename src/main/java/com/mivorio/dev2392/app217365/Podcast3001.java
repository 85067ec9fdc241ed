/*
 * Shows a podcast's episode list and lets the user play, download, share and inspect episodes from
 * it. The playlist is either built at once from resource arrays or, when those arrays mark it as
 * expandable, loaded, expanded and saved by a playlist manager service. Playback is handed to a
 * bound audio service and caching to a bound audio cache service, and many actions fall back to
 * sending intents when the cache service is not bound. onStart binds both services and registers
 * four broadcast receivers, and onStop saves the playlist, unbinds and unregisters them. Track
 * info is fetched by background tasks behind a progress dialog, and the dialog text, scroll
 * offsets and refresh state are kept across recreation through the saved instance state.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3001 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Main-thread handler; onPrepareDialog posts its track info error runnables through it rather
	 * than showing them inline.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last title passed to setTrackTitle, saved under "StatusText" so onCreate can put the same
	 * text back after recreation.
	 */
	private String statusText;

	/**
	 * Refresh action item, set only when onCreateOptionsMenu keeps the refresh entry; it stays
	 * null until the menu exists.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh spinner was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu applies the request once the item appears, and the flag is also saved
	 * across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the refresh entry stays in the options menu; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether the resource arrays describe a playlist that must be loaded and expanded by the
	 * manager service; it also decides whether onStop saves the playlist.
	 */
	private boolean playlistExpandable;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * List scroll state captured when saving or restoring instance state; onResume applies it once
	 * and then clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Added to every adapter position to get the playlist index, so the list and the playlist stay
	 * aligned even if the list starts partway in.
	 */
	private int listOffset;

	/**
	 * Content view of the track info dialog, inflated once in onCreateDialog(2) and filled in
	 * again on every onPrepareDialog(2).
	 */
	private View trackInfoView;
	/**
	 * True while the track info dialog is up; the dialog's OK and cancel handlers clear it, and it
	 * is saved so the dialog text can be restored.
	 */
	boolean trackInfoShowing;
	boolean trackInfoVisible = false;

	/**
	 * Track info text shown by dialog 2; each is saved and restored with the instance state, and
	 * an empty or null value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Scroll offset of the track info dialog; it is captured on save, applied once when the dialog
	 * is prepared, then reset to 0.
	 */
	int trackInfoScrollY;

	/**
	 * Found lazily on the first setCurrentTime call and reused afterwards.
	 */
	TextView timeCurrentView;

	/**
	 * Track whose info dialog 3 is fetching; it is saved as "GettingTrackInfo", and a restored
	 * non-null value makes onCreate ask for a fresh playlist load.
	 */
	AudioItem pendingTrackItem;

	/**
	 * Running track info fetch; it is cancelled when the progress dialog is cancelled or the
	 * activity is destroyed.
	 */
	TrackInfoTask trackInfoTask;

	AudioService audioService;
	/**
	 * Binding flags: audioConnecting and audioCacheBinding are set before bindService is called,
	 * and together with the connected flags they stop onStart or playTrack from binding twice;
	 * onStop clears each pair together when it unbinds.
	 */
	boolean cacheServiceConnected;
	boolean audioConnected = false;
	private boolean audioConnecting = false;
	private boolean audioCacheBinding;

	/**
	 * Null until the cache service connects; most callers test it and, for downloads and deletes,
	 * send the equivalent intent instead.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Background cache refresh started by startCacheLoadTask and cancelled in onStop.
	 */
	PlaylistCacheRefreshTask cacheLoadTask;

	private TextView trackTitleView;
	private ImageView backgroundView;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and onStop
	 * unregisters it and nulls the field, so each is registered at most once per start.
	 */
	private Podcast3001$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast3001$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast3001$AudioServiceReceiver audioServiceReceiver;
	private Podcast3001$AudioCacheServiceReceiver audioCacheServiceReceiver;

	Playlist playlist;
	CacheStore listCallback;

	/**
	 * Looked up again in every onStart and released in onStop.
	 */
	SeekBar progressBar;

	/**
	 * -1 means the theme index has not been resolved yet; onCreate fills it in from
	 * ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so repeated taps replace its text instead of queueing new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Feature switches for the context menu and options menu: the ringtone, notification and alarm
	 * switches gate context groups 1 to 3, shareEnabled adds the share entry to the context menu,
	 * and shareMenuEnabled keeps the share item in the action bar.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Handles the transport buttons and the repeat indicator; a null view is ignored.
		int id;

		if (view != null) {
			id = view.getId();
			if (id == R.id.play) {
				// The service is given this activity's playlist before the play action, so play
				// starts from this list's current index, or from 0 when there is no playlist;
				// player type 2 matches the extra sent when binding.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction());
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					startService(intent);

					Analytics.trackEvent("Podcast", "Play", "Podcast3001");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			} else if (id == R.id.prev) {
				// When the service is already playing this playlist the service moves to the
				// previous track; otherwise only the local cursor moves and the adapter redraws to
				// show the new current row.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// Same routing as previous: the service advances when it shares this playlist,
				// otherwise only the local playlist advances, in MANUAL advance mode.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				} else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles the repeat mode stored in the shared preferences file that setRepeatMode
				// writes: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
				// OFF. valueOf throws if the stored string is not a RepeatMode name.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song." );
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs." );
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, "Repeat is off." );
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id holds the list position, because onCreateContextMenu passes
		// info.position as the id, and the group id selects the action. For example group 17 with
		// id 3 and listOffset 0 stops playback for playlist index 3. Any group handled here
		// returns true even when its conditions let nothing happen, and unknown groups go to the
		// superclass.
		boolean result = false;
		AudioItem track;
		int groupId;
		int menuIndex;
		int actualIndex;
		Intent intent;
		boolean isActive;

		menuIndex = item.getItemId();
		// An id of -1 carries no position, so the item is left to the superclass.
		if (menuIndex != -1) {
			actualIndex = listOffset + menuIndex;
			groupId = item.getGroupId();

			switch (groupId) {
				case 15:
					playTrack(actualIndex);
					Analytics.trackEvent("Podcast", "Play", "Podcast3001");
					break;
				case 16:
					// Pause acts only when the service is playing this same playlist and the index
					// is valid; the pause action is sent to the service as a whole.
					isActive = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isValidIndex(actualIndex)) {
								isActive = true;
							}
						}
					}
					if (isActive) {
						audioService.syncPlaylist();
						audioService.setRememberPosition(true);
						startService(new Intent(audioService.getPauseAction()));
					}
					break;
				case 17:
					// Stop uses the same check as pause: same playlist and valid index.
					isActive = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isValidIndex(actualIndex)) {
								isActive = true;
							}
						}
					}
					if (isActive) {
						audioService.syncPlaylist();
						audioService.setRememberPosition(true);
						startService(new Intent(audioService.getStopAction()));
					}
					break;
				case 18:
					// Rewind needs both the service and the playlist. When active, the service
					// seeks to 0 and the stored cache progress for that track is reset too;
					// otherwise only the stored progress is reset, provided the cache service is
					// bound. The adapter redraws only when one of these happened.
					isActive = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isValidIndex(actualIndex)) {
								isActive = true;
							}
						}
						if (isActive) {
							audioService.syncPlaylist();
							audioService.setRememberPosition(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(actualIndex), 0);
							}
							result = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(actualIndex), 0);
							result = true;
						}
						if (result) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 11:
					if (playlist != null) {
						track = playlist.getItem(actualIndex);
						// Only downloadable tracks that are not live streams are fetched. Without
						// a bound cache service the DOWNLOAD action intent is sent with AUTOPLAY
						// true, while the direct call passes true as its third argument.
						if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(track.getUri(), false, true);
							} else { // fall back
								intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
								startService(intent);
							}

							Analytics.trackEvent("Podcast", "Play", "Podcast3001");
						}
					}
					break;
				case 12:
					if (playlist != null) {
						track = playlist.getItem(actualIndex);
						// Same as group 11, except the direct call passes false and the fallback
						// intent sends AUTOPLAY false.
						if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(track.getUri(), false, false);
							} else { // fall back
								intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						track = playlist.getItem(actualIndex);
						if (track != null) {
							// Deletes the cached copy, sending the DELETE action intent when the
							// cache service is not bound.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else { // fall back
								intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null) {
						track = playlist.getItem(actualIndex);
						if (track != null) {
							// Cancelling needs the bound cache service; unlike download and
							// delete, there is no intent fallback.
							if (audioCacheService != null) {
								audioCacheService.cancelDownload(track.getUri());
							}
						}
					}
					break;
				case 14:
					playTrack(actualIndex);
					Analytics.trackEvent("Podcast", "Play", "Podcast3001");
					break;
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(actualIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(actualIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(actualIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 6:
					if (playlist != null) {
						track = playlist.getItem(actualIndex);
						if (track != null) {
							track.getTrackType().isLiveStream();
							// The track is parked in pendingTrackItem because the fetch itself
							// starts in onPrepareDialog(3), which reads it from there.
							pendingTrackItem = track;
							showDialog(3);
						}
					}
					break;
				case 4:
					if (shareEnabled) {
						intent = null;
						if (playlist != null) {
							track = playlist.getItem(actualIndex);
							if (track != null) {
								// Uses describeItem's text; when that is empty the message falls
								// back to the listening_to string followed by the activity title.
								String shareMessage = describeItem(track);
								if (shareMessage.length() == 0) {
									String title = ActionBarHelper.getActivityTitle(this, themeId);
									shareMessage = getString(R.string.listening_to) + " " + title;
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			if (!result) {
				result = true;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the layout, analytics session, theme index, action bar and context menu, then
		// restores any saved dialog and refresh state. It then either asks the playlist manager to
		// load a saved playlist or builds one from resources.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		Analytics.startSession(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar);
			ActionBarHelper.assertValidIndex(themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		boolean playlistRestored = false;
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			backgroundView.setImageResource(R.drawable.podcast3001_background_image);
		}

		if (savedInstanceState != null) {
			Bundle bundle = savedInstanceState;
			trackInfoShowing = bundle.getBoolean("ShowingTrackInfo");

			pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
            // A track info fetch that was in progress counts as restored work, which later forces
            // a maximum age of 0 on the playlist load.
            playlistRestored = pendingTrackItem != null;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		// While the manager is not already loading, expandable playlists are loaded by the service
		// with a maximum age of DAY_IN_MILLISECONDS, or 0 when a track info dialog was showing or
		// a fetch was pending. Other playlists are built at once from the four parallel resource
		// arrays and attached to the list.
		if (!Podcast3001_PlaylistManager.isLoading(Podcast3001.this)) {
			playlistExpandable = Playlist.isExpandable(Podcast3001.this, R.array.Podcast3001_track_types, R.array.Podcast3001_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				long maxAge = DAY_IN_MILLISECONDS;
				if (trackInfoShowing || playlistRestored) {
					maxAge = 0;
				}

				Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.action.LOAD", null, this, Podcast3001_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3001_playlist.json");
				intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// The title, description and type arrays are read alongside the files array, so
				// each must line up with it by index.
				playlist = new PlaylistExpander(this).setPath("Podcast3001/podcast_playlist_217365_2392_3001")
						.addTracks(this, R.array.Podcast3001_track_files,
													R.array.Podcast3001_track_titles,
													R.array.Podcast3001_track_descriptions,
													R.array.Podcast3001_track_types)
						.setAdvanceMode(PlaylistAdvanceMode.MANUAL)
						.setShuffleMode(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev2392.app217365.Podcast3001_Episode")
						.build();

				updateListView(list);

			}
		} else {
			// Only a fresh start recomputes the flags; after recreation they were already restored
			// from the bundle. A spinner is requested if an expansion is still running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Podcast3001.this, R.array.Podcast3001_track_types, R.array.Podcast3001_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast3001_PlaylistManager.isExpanding(Podcast3001.this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerInGroup(this, contentLayout);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the menu for one row and tags every entry with info.position as its id. With no
		// valid playlist index the menu has no entries. Without a bound cache service only the
		// share entry is added. Otherwise one branch handles remote downloadable tracks that are
		// not cached yet, and the other handles local, cached or non-downloadable tracks.
		AdapterView.AdapterContextMenuInfo info;
		AudioItem track;
		boolean isActive;
		boolean isIdle;
        CacheState status;
        String key;
        PlayerState playbackState;

		super.onCreateContextMenu(menu, view, menuInfo);

		info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position;
        int actualIndex = listOffset + index;
        isActive = false;
        if (playlist != null && playlist.isValidIndex(actualIndex)) {
            track = playlist.getItem(actualIndex);

            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                if (track != null && track.isDownloadable() && !track.isLocal() && !audioCacheService.isCached(track.getUri())) {
                    key = track.getUri();

                    // The track counts as idle when it has no cache status, or a status other than
                    // QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; only then are the download
                    // entries offered, and download-and-play is left out while the track is
                    // STREAMING.
                    isIdle = false;

                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(key);
                        if (status != null) {
                            switch (status) {
                                case QUEUED:
                                case DOWNLOADING:
                                case DOWNLOADED:
                                case PLAYING:
                                    isIdle = false;
                                    break;
                                default:
                                    isIdle = true;
                                    break;
                            }
                        } else {
                            isIdle = true;
                        }
                    }

                    if (isIdle) {
                        if (audioCacheService.getStatus(track.getUri()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    key = track.getUri();

                    // Cancel is offered only while the status is DOWNLOADING.
                    isActive = false;

                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(key);
                        if (status != null) {
                            switch (status) {
                                case DOWNLOADING:
                                    isActive = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (isActive) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    key = track.getUri();

                    // Streaming is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED
                    // or PLAYING, so a QUEUED track can still be streamed here even though the
                    // earlier check treats it as busy.
                    isIdle = false;

                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(key);
                        if (status != null) {
                            switch (status) {
                                case STREAMING:
                                case DOWNLOADING:
                                case DOWNLOADED:
                                case PLAYING:
                                    isIdle = false;
                                    break;
                                default:
                                    isIdle = true;
                                    break;
                            }
                        } else {
                            isIdle = true;
                        }
                    }

                    if (isIdle) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    // Active means the service holds this same playlist and the index is valid.
                    // Pause needs the service to be playing, and stop needs it to be playing or
                    // paused. Rewind is offered when the service position is above 0, or otherwise
                    // when the stored cache progress for the track is above 0.
                    isActive = false;
                    if (audioService != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isValidIndex(actualIndex)) {
                                isActive = true;
                            }
                        }
                    }

                    if (isActive && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    }

                    if (isActive && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else {
						long position = audioCacheService.getProgress(track.getUri());
						if (position > 0) {
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
						}
                    }
                } else {
                    isActive = false;
                    if (audioService != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isValidIndex(actualIndex)) {
                                isActive = true;
                            }
                        }
                    }

                    // This branch reads the playlist's own player state. Play is offered unless
                    // the track is active and Playing, pause when Playing or Preparing, stop
                    // unless Stopped, and delete only when a cached copy exists.
                    playbackState = playlist.getPlayerState();
                    if (!isActive || playbackState != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    }

					if (isActive) {
						if (playbackState == PlayerState.Playing || playbackState == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
						}
						if (playbackState != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else {
						long position = audioCacheService.getProgress(track.getUri());
						if (position > 0) {
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					}

                    if (track != null && audioCacheService.isCached(track.getUri())) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, dialog 2 shows track info, and dialog 3 is the wait dialog
		// for a fetch; its content is filled in later by onPrepareDialog.
		Dialog dialog;

		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);

				// The inflated view is kept in a field because onPrepareDialog fills it in again
				// each time the dialog is shown.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								trackInfoShowing = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								trackInfoShowing = false;
							}
						})
						.create();
				break;
			case 3:
				ProgressDialog PlzWaitdialog = new ProgressDialog(this);
				PlzWaitdialog.setMessage(getString(R.string.getting_track_info));
				PlzWaitdialog.setIndeterminate(true);
				// Cancelling the wait dialog stops the fetch and forgets the pending track, so a
				// late result has no pending item to match.
				PlzWaitdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
						}
						pendingTrackItem = null;
					}
				});
				dialog = PlzWaitdialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is removed unless shareMenuEnabled. The refresh item is kept only when
		// needRefreshAction, and a spinner requested before the menu existed is shown now that the
		// item is there.
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

        ActionBarHelper.inflateOptionsMenu(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onDestroy() {
		// Cancels any fetch, drops the service reference and clears both drawables so the image
		// view no longer holds the background image.
		super.onDestroy();
		AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onListItemClick(ListView listView, View clickedView, int position, long trackId) {
		// Opens the episode screen for the tapped row, passing the index and the whole playlist as
		// extras; with FLAG_ACTIVITY_CLEAR_TOP an episode activity already in the task is brought
		// forward instead of stacking another.
		int actualIndex;

		actualIndex = listOffset + position;
		if (actualIndex >= 0) {
			Intent intent = new Intent(this, Podcast3001_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", actualIndex);
			intent.putExtra("PLAYLIST", playlist);
			this.startActivity(intent);
		}

		super.onListItemClick(listView, clickedView, position, trackId);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the actions this screen owns, then offers anything left to ActionBarHelper and
		// finally to the superclass.
		boolean result = false;
		Intent intent;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
				result = true;
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				result = true;
				break;
			case R.id.refresh:
				// The list position is saved first so that updateListView can return to it after
				// the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3001");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				result = true;
				break;
			case R.id.share:
				intent = buildShareIntent();
				if (intent != null) {
					startActivity(intent);
				}
				result = true;
				break;
			case R.id.shuffle_mode_on:
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
			case R.id.repeat_mode_off:
				// Menu repeat choices pass a null message, so setRepeatMode changes the mode
				// without a toast.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				// Opens the current track only when the service holds this playlist and a current
				// index exists, which is the same rule onPrepareOptionsMenu uses to show the item.
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (isCurrentPlaylist && currentIndex != -1) {
						intent = new Intent(this, Podcast3001_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
                        intent.putExtra("PLAYLIST", playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
				result = true;
				break;
		}
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onPause() {
		// Persists the list position and player state to preferences on every pause.
		super.onPause();

		// Save off the position of the play list.
		saveListPosition();

		AdManager.preloadInterstitial();
		AdManager.destroyAds();

		retainingInstance = false;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 is refilled from the saved track info strings, and dialog 3 starts the fetch
		// for pendingTrackItem.
		TextView textView;
		View layout;

		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (trackInfoShowing) {
				if (trackInfoView != null) {
					textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title shows the no_title string rather than hiding the title
						// row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.no_title));
						}
					}

					// Each optional section hides its heading, divider line and text together when
					// the value is empty, so no empty headings remain.
					layout = trackInfoView.findViewById(R.id.artist_heading);
					View verticalLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (layout != null) {
							layout.setVisibility(View.VISIBLE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					layout = trackInfoView.findViewById(R.id.album_heading);
					verticalLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (layout != null) {
							layout.setVisibility(View.VISIBLE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					layout = trackInfoView.findViewById(R.id.year_heading);
					verticalLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (layout != null) {
							layout.setVisibility(View.VISIBLE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					layout = trackInfoView.findViewById(R.id.shoutcast_heading);
					verticalLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (layout != null) {
							layout.setVisibility(View.VISIBLE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					layout = trackInfoView.findViewById(R.id.description_heading);
					verticalLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (layout != null) {
							layout.setVisibility(View.VISIBLE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// Scrolling is posted so it runs after the dialog is laid out; the
							// offset is then reset to 0, so a later showing starts at the top.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
										trackInfoScrollY = 0;
									}
								});
							}
						}
					} else {
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
						if (verticalLine != null) {
							verticalLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			if (pendingTrackItem != null) {
				final AudioItem track = pendingTrackItem;

				// Live streams are queried remotely by URI. Asset tracks open an asset file
				// descriptor, with the playlist folder prefixed when it is non-empty, so a folder
				// f and a URI a.mp3 become f/a.mp3. Any other track is read as a stream from its
				// URI.
				if (track.getTrackType().isLiveStream()) {
					pendingTrackItem = track;
					TrackInfoCallback6 loadedHandler = new TrackInfoCallback6(this, track);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(loadedHandler);
					trackInfoTask = remoteTask;
					remoteTask.execute(track.getUri());
				} else {
					pendingTrackItem = track;
					MediaMetadataCallback loadedHandler = new MediaMetadataCallback(this, track);
					if (track.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(loadedHandler);
						trackInfoTask = assetTask;
						try {
							String uri = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							assetTask.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable2(this, track));
							}
						}
					} else {
						StreamTrackInfoTask fileTask = new StreamTrackInfoTask(loadedHandler);
						trackInfoTask = fileTask;
						fileTask.execute(track.getUri());
					}
				}
			} else {
				// Reached when the dialog is shown with no pending track, for example after a
				// cancel; the user sees an error and an analytics event records it.
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable2(this));
				}

				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;

		// The goto-current-track item is visible only when the service holds this playlist and the
		// playlist has a current index other than -1.
		menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentIndex != -1) {
					menuItem.setVisible(true);
				} else {
					menuItem.setVisible(false);
				}
			} else {
				menuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, which applies it to the list view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AdManager.resumeAds();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves everything onCreate reads back; the keys must match the ones used there. The
		// dialog scroll offset is captured only while the track info dialog is showing.
		View view;

		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
			view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onStart() {
		// Each start reads the playback mode, binds the audio and cache services, and registers
		// receivers for the cache, audio, ringtone and playlist manager broadcasts. onStop undoes
		// all of this.
		super.onStart();
		progressBar = (SeekBar) findViewById(R.id.progress_bar);

		AdManager.showInterstitial(this);

		getSupportActionBar();

		playerMode = PodcastPreferences.getPlaybackMode(this);

		bindAudioService();
		if (!cacheServiceConnected && !audioCacheBinding) {
			// The flag is set before binding, so a repeated onStart before the connection arrives
			// does not bind a second time.
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast3001$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, intentFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3001$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast3001$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3001$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		Analytics.startPageTracking(this, "Podcast");
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless a save is already running, cancels the cache task,
		// unbinds both services and unregisters every receiver. It also drops the cached views so
		// later lookups find fresh ones.
		super.onStop();

		AudioService service = audioService;

		if (playlistExpandable && !Podcast3001_PlaylistManager.isSaving(Podcast3001.this)) {
			savePlaylist();
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (audioConnected || audioConnecting) {
			unbindService(audioConnection);
			audioConnected = false;
			audioConnecting = false;
		}

		// The cache store is detached from the adapter before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}

		if (cacheServiceConnected || audioCacheBinding) {
			unbindService(audioCacheConnection);
			cacheServiceConnected = false;
			audioCacheBinding = false;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		progressBar = null;

		// Clears the spinner and the pending refresh flag so a later menu build does not show a
		// stale spinner.
		hideRefreshProgress();

		AdManager.initAds(this);

		Analytics.stopTracking(this);
	}

	/**
	 * Return a description of the indicated track.
	 *
	 * @param item The track of interest.
	 *
	 * @return A string describing the indicated track.
	 */
	private String describeItem(AudioItem item) {
		// Builds "<listening_to> <title> (artist, album, date) <uri>", leaving out missing parts
		// and the whole parenthesis when all three are missing; for example title T with only a
		// date gives "<listening_to> T (<date>) <uri>". Without a title it gives "<listening_to>
		// <uri>", or an empty string when the URI is empty or the item is null.
		String text;
		String artist;
		String album;
		String date;
		boolean hasArtist;
		boolean hasAlbum;
		boolean hasDate;

		text = "";
		if (item != null) {
			String listeningTo = getString(R.string.listening_to);

			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = listeningTo + " " + title;
				artist = item.getArtist();
				album = item.getAlbum();
				date = item.getPubDate();

				hasArtist = (artist != null && artist.length() > 0);
				hasAlbum = (album != null && album.length() > 0);
				hasDate = (date != null && date.length() > 0);
				if (hasArtist || hasAlbum || hasDate) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasDate) {
							// The publication date is parsed by DateParser and shown as an
							// abbreviated date without a time.
							text += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasAlbum) {
						text += album;
						if (hasDate) {
							text += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasDate) {
						text += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					text += ")";
				}

				if (text.length() > 0) {
					text += " ";
				}

				text += item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = listeningTo + " " + item.getUri();
				}
			}
		}

		return text;
	}

	/**
	 * Update the list view so that its adapter knows what playlist to use.
	 *
	 * @param list The view to update.
	 */
	void updateListView(ListView list) {
		// The first call creates the adapter, and later calls rebind the playlist and, when bound,
		// the cache store. The scroll position saved by saveListPosition is then restored, and
		// with no saved values it goes to row 0 with offset 0.
		SharedPreferences sp;
		int index;
		int top;

		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3001));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}

			sp = getPreferences(MODE_PRIVATE);
			if (sp != null) {
				index = sp.getInt("listIndex", 0);
				top = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

    /**
     * Attempt to set the indicated track as a ringtone of the specified
     * kind on this device.
     *
     * @param index The index of the track.
     * @param type The type of ringtone.
     */
    private void setAsRingtone(int index, int type) {
        // Needs mounted external storage and a valid index. Live streams are refused with a
        // message naming the ringtone kind. Other tracks go to SetRingtoneService with the item,
        // the playlist folder and the type, and the outcome comes back through the RINGTONE_SET or
        // ERROR broadcasts registered in onStart.
        AudioItem track;
        Intent intent;

        track = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    track = playlist.getItem(index);
                }
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int format;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                format = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                format = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                format = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(format);
    }

	/**
	 * Sends the manager a template playlist with the same path and modes but no tracks added,
	 * together with the resource array ids and the file name. SAVE_AFTER_EXPANDING asks it to save
	 * the result, which then arrives through the playlist manager receiver. The spinner is shown
	 * while that runs.
	 */
	final void expandPlaylist() {
		Intent intent;
		Playlist tempList;

		intent = new Intent("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.action.EXPAND", null, this, Podcast3001_PlaylistManager.class);
		tempList = new PlaylistExpander(this).setPath("Podcast3001/podcast_playlist_217365_2392_3001").setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev2392.app217365.Podcast3001_Episode")
				.build();
		if (tempList != null) {
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", tempList);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3001_track_files);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3001_track_titles);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3001_track_descriptions);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3001_track_types);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3001_playlist.json");
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// Show progress indicator.
			showRefreshProgress();

		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();

			updateListView(getListView());
		}
	}

	/**
	 * Supplies the shuffle mode handed to both playlist builders and tested by the shuffle
	 * indicator.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode playOrder;

		playOrder = ShuffleMode.SEQUENTIAL;

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Save the position of the list.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its top pixel offset, which is negative when that row
		// is partly scrolled off, for example -20, so updateListView can restore the exact
		// position. The player state name and current index are stored as well. commit writes them
		// synchronously.
		SharedPreferences sp;
		int index;
		int top;

		// Save off the position of the play list.
		index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		top = (view == null) ? 0 : view.getTop();

		sp = getPreferences(MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor edit = sp.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);

				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	/**
	 * Determine whether the players share a common playlist
	 *
	 * @return true if the object's playlist and audioService's playlist is not null and they contain the same
	 *         tracks. Otherwise, false.
	 */
	final boolean isPlaylistActive() {
		// Used by the previous and next buttons to decide between commanding the service and
		// moving only the local cursor.
		boolean result = false;

		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return result;
	}

	/**
	 * Construct an intent that shares what is being listened to, falling back to the activity's title.
	 *
	 * @return The share intent.
	 */
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, unless it equals the no_track string, followed
		// by the current item's URI. Otherwise it describes the playlist's current item, and if
		// that gives nothing it falls back to the listening_to string and the activity title.
		String shareMessage;
		String title;
		AudioItem track;
		Intent intent;
		int currentIndex;

		shareMessage = "";
		if (audioService != null && audioService.hasNowPlaying()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to) + " " + title;
			}
			track = audioService.getCurrentItem();
			if (track != null) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += track.getUri();
			}
		} else if (playlist != null) {
			currentIndex = playlist.getCurrentIndex();
			if (currentIndex != -1) {
				track = playlist.getCurrentItem();
				shareMessage = describeItem(track);
			}
		}

		if (shareMessage.length() == 0) {
			title = ActionBarHelper.getActivityTitle(this, themeId);
			shareMessage = getString(R.string.listening_to) + " " + title;
		}

		intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

		return intent;

	}

	/**
	 * Removes the spinner and clears any spinner request that was still waiting for the menu.
	 */
	final void hideRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * With the menu item present the spinner is shown at once; otherwise the request is recorded
	 * in refreshInProgress for onCreateOptionsMenu to apply.
	 */
	private void showRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Hands the current playlist to the manager service to write to the same JSON file name that
	 * onCreate loads from.
	 */
	final void savePlaylist() {
		Intent intent;

		intent = new Intent("com.mivorio.dev2392.app217365.Podcast3001.PlaylistManager.action.SAVE", null, this, Podcast3001_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3001_playlist.json");
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name in the preferences
	 * file that the repeat indicator reads to choose the next mode. A toast appears only for a
	 * non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences sp;
		SharedPreferences.Editor editor;

		sp = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE);
		if (sp != null) {
			editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastMessage);
					toast.show();
				}
			}
		}
	}

	// Audio service connection.
	private ServiceConnection audioConnection = new PlaylistServiceConnection2(this);

	/**
	 * Binding is skipped while a connection exists or is pending; player type 2 matches the extra
	 * sent with play requests.
	 */
	final void bindAudioService() {
		if (!audioConnected && !audioConnecting) {
			audioConnecting = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection audioCacheConnection = new CacheServiceConnection5(this);

	Runnable positionUpdater = new MainProgressRunnable(this);

	private RepeatingTask delayedRunner = new RepeatingTask(new MainBlinkRunnable(this));

	/**
	 * Records the text for instance saving and caches the view lookup; onStop and playTrack null
	 * the view so the next call finds it again.
	 */
	void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The task is kept in cacheLoadTask so onStop can cancel it.
	 */
	void startCacheLoadTask() {
		cacheLoadTask = new PlaylistCacheRefreshTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Whether the cached download of the given track exists on disk.
	 */
	boolean isCachedFilePresent(String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise it
		// checks for a file at the cache service's path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Makes the index current, looks the track up through the adapter, and sends play with the
	 * index and, when the stored cache progress is 0 or more, a SEEK_TO offset so playback resumes
	 * there. If the audio service is not connected, the same intent is also used to bind.
	 */
	private void playTrack(int trackIndex) {
		int index;

		index = trackIndex;
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		Object object = getListAdapter().getItem(index);
		AudioItem track = (AudioItem) object;
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setRememberPosition(true);
			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int progress = audioCacheService.getProgress(track.getUri());
				if (progress >= 0) {
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
				}
			}
			startService(intent);

			trackTitleView = null;
			if (!audioConnected) {
				audioConnecting = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms; the int product fits well below the int limit before it
	 * is widened to long.
	 */
	private static final long DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24;

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		// Every startService call in this class passes through here, so each action-named intent
		// gets this app's package.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		// Bindings get the same treatment, so both the audio and cache binds name this package.
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
