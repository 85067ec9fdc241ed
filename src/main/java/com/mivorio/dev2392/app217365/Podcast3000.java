/*
 * Shows a podcast playlist as a list and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService, both reached by action intents made explicit with
 * this package. When the track arrays are not expandable, the playlist is built at once from
 * resource arrays. Otherwise a playlist manager service is asked to load or expand it and answers
 * by broadcast, which replaces the playlist field and pushes it into the audio service. Receivers
 * and service bindings are set up in onStart and torn down in onStop, so the playlist,
 * audioService and cacheService fields are read by the click and menu handlers only while they may
 * be present. Track details use a two-step dialog flow: a context-menu pick stores
 * pendingTrackInfoItem, the progress dialog's preparation starts a fetch task, and the results
 * fill the track info dialog and survive recreation through the saved state bundle.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3000 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Maximum playlist age sent with the LOAD request on a normal start; 86400000 ms is 24 hours.
	 * onCreate sends 0 instead while track info is shown or pending.
	 */
	private static final long REFRESH_INTERVAL_MILLISECS = 86400000L;
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * The MENU_ values are used as context menu group ids, while each item's id carries the list
     * row position, so onContextItemSelected switches on the group and adds playlistOffset to the
     * id to reach the playlist index.
     */
    private static final int MENU_DELETE = 19;
    private static final int MENU_STREAM = 14;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_SELECTION = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_PROPERTIES = 6;
    private static final int MENU_SHARE = 4;
    private static final int MENU_SET_RINGTONE = 1;
    private static final int MENU_SET_NOTIFICATION = 2;
    private static final int MENU_SET_ALARM = 3;
    /**
     * Base path given to PlaylistExpander.setPath, both when the playlist is built directly in
     * onCreate and when it is sent for expansion in expandPlaylist.
     */
    private static final String DEFAULT_BASE_URI = "Podcast3000/podcast_playlist_217365_2392_3000";
	private static final String EPISODE_CLASS_NAME = "com.mivorio.dev2392.app217365.Podcast3000_Episode";
    /**
     * The AudioCacheServiceReceiver compares this name with the filename extra of a LOADED
     * broadcast, and reloads the cache view only when the two match.
     */
    private static final String CACHE_FILENAME = "Podcast3000_cache.dat";
    /**
     * The LOAD, EXPAND and SAVE requests all carry this one filename, so loading, expanding and
     * saving work on the same stored playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Podcast3000_playlist.json";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String TRACK_INDEX_KEY = "TRACK_INDEX";
    private static final String PLAYLIST_KEY = "PLAYLIST";
    /**
     * Extras for the playlist manager service. The *_RES_ID extras carry array resource ids, not
     * the arrays themselves, so the manager resolves them with its own resources.
     */
    private static final String PLAYLIST_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST";
    private static final String FILES_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String FILENAME_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The keys from here to TRACK_INFO_SCROLL_Y_KEY name entries in the instance state bundle.
     * onSaveInstanceState writes them and onCreate reads them back, so a renamed key must change
     * in both places.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String MAX_AGE_EXTRA = "com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESC_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	/**
	 * Player type extra. The play and bind intents sent from this activity set it to 2.
	 */
	private static final String PLAYER_TYPE = "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE";
    private static final String TRACK_INDEX_EXTRA = "com.mivorio.dev2392.app217365.extra.TRACK_INDEX";
    private static final String SEEK_TO_EXTRA = "com.mivorio.dev2392.app217365.extra.SEEK_TO";
    private static final String FROM_URI_EXTRA = "com.mivorio.dev2392.app217365.extra.FROM_URI";
    private static final String AUTOPLAY_EXTRA = "com.mivorio.dev2392.app217365.extra.AUTOPLAY";
    private static final String CACHE_FILENAME_EXTRA = "com.mivorio.dev2392.app217365.extra.FILENAME";

    private ImageView backgroundImage = null;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set true in onRetainNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingInstance;
	/**
	 * ListView scroll state. onSaveInstanceState captures it, onRestoreInstanceState reads it
	 * back, and onResume applies it once and then clears it so later resumes do not reapply a
	 * stale position.
	 */
	private Parcelable listState;
    /**
     * Last text put into the track title view. It is saved in the bundle and pushed back through
     * setTrackTitle in onCreate.
     */
    private String statusText;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar progressBar;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Added to list row positions to form playlist indexes. Nothing here assigns it, so at its
     * default of 0 a row position and a playlist index are equal.
     */
    private int playlistOffset;
    private Toast statusToast = null;
	/**
	 * -1 means the theme index has not been looked up yet. onCreate fills it from ActionBarHelper,
	 * and createShareIntent and the share menu item read it for the activity title.
	 */
	int themeIndex = -1;
    private boolean setAlarmEnabled = false;
    private boolean setNotificationEnabled = false;
	private boolean setRingtoneEnabled = false;
	/**
	 * True while the track info dialog is on screen. When it is true, onCreate requests the
	 * playlist with a max age of 0, and onPrepareDialog fills the dialog from the trackInfo*
	 * fields below.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info dialog. It is saved only while the dialog shows and is
	 * used by ScrollRunnable to restore the description's position.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	boolean trackInfoDirty = false;
	String trackInfoDescription;
	/**
	 * The running info fetch, a remote, asset or stream task started in onPrepareDialog. onDestroy
	 * cancels it.
	 */
	TrackInfoTask trackInfoTask;
    private MenuItem refreshItem;
	AudioService audioService;
	/**
	 * serviceBindingPending is set before bindService is called. bindAudioService and playTrack
	 * use it to avoid a second bind while the first connection is still pending, and onStop
	 * unbinds when either flag is set.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindingPending = false;
	boolean cacheServiceConnected;
	/**
	 * Set just before the cache service is bound in onStart and cleared after unbinding in onStop.
	 * This keeps the bind and unbind calls paired.
	 */
	private boolean cacheServiceBound;
	AudioCacheService cacheService;
	Playlist playlist;
    /**
     * Remembers that the refresh spinner was requested before the options menu existed.
     * onCreateOptionsMenu shows the spinner once the refresh item is available, and the flag is
     * saved in the bundle.
     */
    private boolean progressActive;
    /**
     * Decides whether the refresh item stays in the options menu. It becomes true when the
     * playlist is expandable, so the user can request a new expansion.
     */
    private boolean refreshActionPending;
    CacheRefreshTask2 cacheLoadTask;
	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
    CacheStore pendingPlaylistTask;
    /**
     * Used to post the error runnables from onPrepareDialog, so that they run after dialog
     * preparation returns.
     */
    private final Handler uiHandler = new Handler();
	private ServiceConnection audioServiceConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheServiceConnection = new LibraryCacheConnection(this);
    /**
     * Whether the track arrays describe a playlist that must be expanded by the manager service.
     * It decides both the loading path in onCreate and whether onStop saves the playlist.
     */
    private boolean playlistExpandable;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private RepeatingTask trackLoader = new RepeatingTask(new InfoBlinkRunnable(this));
    Runnable refreshRunnable = new Podcast3000$ProgressRunnable(this);
    /**
     * The item whose details are being fetched. It is set before DIALOG_GETTING_TRACK_INFO is
     * shown and saved in the bundle, so the fetch can resume after recreation.
     */
    AudioItem pendingTrackInfoItem;

    // "Listening to <title> (<artist>, <album>, <date>) <uri>", leaving out whatever the item lacks.
    private String buildNowPlayingText(AudioItem item) {
        String playlistText = "";
        if (item != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String nowPlayingText = listeningTo + " " + title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String pubDate = item.getPubDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = pubDate != null && pubDate.length() > 0;
                // Builds the parenthesised part from whichever fields are present. For example,
                // with artist "A", no album and a date, the result is "<listening_to> T (A, <short
                // date>)".
                if (hasArtist || hasAlbum || hasDate) {
                    String details = nowPlayingText + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // The publication date string is parsed by DateParser and shown with
                            // an abbreviated month. The same formatting is repeated in the
                            // branches with and without an artist.
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasDate) {
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasDate) {
                        details = details + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    nowPlayingText = details + ")";
                }
                // The URI is appended after a space, so the shared text ends with the link.
                playlistText = (nowPlayingText.length() > 0 ? nowPlayingText + " " : nowPlayingText) + item.getUri();
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    playlistText = listeningTo + " " + item.getUri();
                }
            }
        }
        return playlistText;
    }

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists, that the index is
	 * valid and that the track is not a live stream. Each failed check shows its own toast. A
	 * passing track is handed to SetRingtoneService together with the playlist folder and the
	 * RingtoneManager type, and the outcome returns as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem trackItem = null;
				if (playlist.isValidIndex(position)) {
                    trackItem = playlist.getItem(position);
				}
				if (trackItem != null) {
                    if (trackItem.getTrackType().isLiveStream()) {
                        // getRingtoneTypeLabel throws IllegalArgumentException for a type other
                        // than ringtone, notification or alarm, so only those three
                        // RingtoneManager types may be passed in.
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
		                Intent intent = new Intent(this, SetRingtoneService.class);
	                    intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", trackItem);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * On the first call it creates the PlaylistAdapter. Later calls swap the new playlist into the
	 * existing adapter, and the cache store only when one is bound, so a null cacheService keeps
	 * the previous store. It then restores the scroll position that savePlaylistState wrote.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast3000));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) {
						adapter.setCacheStore(cacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Missing keys default to row 0 at offset 0, so a first launch starts at the top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist when each exists, then persists it under
	 * REPEAT_MODE_KEY. The repeat toggle in onClick reads that key back to decide the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// The mode is stored by name() and read back with valueOf, so renaming a RepeatMode
		// constant would make valueOf throw IllegalArgumentException for values already stored.
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && (toastText.length() > 0)) {
			if (toastText != null && (toastText.length() > 0)) {
				// One toast is created lazily and reused, so quick repeated taps replace its text
				// instead of queueing several toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(toastText);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Records the text in statusText so it can be saved. The view lookup is cached, and playTrack
	 * and onStop set trackTitleView to null so the next call finds it again.
	 */
	private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
          trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
		  trackTitleView.setText(trackTitle);
        }
	}

    /**
     * The task is kept in cacheLoadTask so that onStop can cancel it.
     */
    void startCacheLoadTask() {
        cacheLoadTask = new CacheRefreshTask2(this);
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
     * Short-circuit order matters: getPath is only reached with a bound service and a non-empty
     * URI.
     */
    boolean isCachedFileAvailable(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

	/**
	 * Marks the position as current, hands the playlist to the service, and starts the service's
	 * play action with the track index. When the cache holds a saved progress of zero or more for
	 * that URI, it is sent as a seek target so playback resumes there.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        // The item comes from the adapter at the given position. With playlistOffset at 0 this is
        // the same row as the playlist index.
        AudioItem playItem = (AudioItem)getListAdapter().getItem(position);
        if (playItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setRememberPosition(true);
                Intent intent = new Intent(audioService.getPlayAction());
                intent.putExtra(TRACK_INDEX_EXTRA, position);
                if (cacheService != null) {
                    int progress = cacheService.getProgress(playItem.getUri());
                    if (progress >= 0) {
                        intent.putExtra(SEEK_TO_EXTRA, progress);
                    }
                }
                startService(intent);
                // Cleared so that setTrackTitle looks up the title view again after playback
                // starts.
                trackTitleView = null;
                // When the service is not yet connected, the same play intent is used to bind, and
                // serviceBindingPending blocks a second bind from bindAudioService.
                if (!serviceConnected) {
                    serviceBindingPending = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Carries the service's current track over to a newly loaded playlist and hands it to the service.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // When the service already holds this exact object, index transfer is skipped and
                // only the player state is copied.
                if (audioServicePlaylist != newPlaylist) {
                    // A different playlist is left alone: the service keeps its own playlist, and
                    // nothing is handed over.
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    // The service playlist's current index is trusted only when it points at the
                    // item the service reports as current. Otherwise the current item is searched
                    // in the new playlist by item, then by URI. If both fail, or there is no
                    // current item, the index becomes -1.
                    if (trackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            trackIndex = newPlaylist.indexOf(trackItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(trackItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or any other invalid one, leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // This handover also runs when the service had no playlist, so a first load reaches
            // the service.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

	private String getRingtoneTypeLabel(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Builds a playlist shell with the base path, manual advance, play order, repeat off and the
	 * episode activity. It sends that shell with the ids of the track arrays to the playlist
	 * manager's EXPAND action and asks for the result to be saved. The local playlist shadows the
	 * field, so the field changes only when PLAYLIST_EXPANDED arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.EXPAND", null, this, Podcast3000_PlaylistManager.class);
        PlaylistExpander playlistExpander = new PlaylistExpander(this);
        Playlist playlist = playlistExpander.setPath(DEFAULT_BASE_URI).setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(EPISODE_CLASS_NAME).build();
        if (playlist != null) {
            intent.putExtra(PLAYLIST_EXTRA, playlist);
            intent.putExtra(FILES_EXTRA, R.array.Podcast3000_track_files);
            intent.putExtra(TITLES_EXTRA, R.array.Podcast3000_track_titles);
            intent.putExtra(DESCRIPTIONS_EXTRA, R.array.Podcast3000_track_descriptions);
            intent.putExtra(TRACK_TYPES_EXTRA, R.array.Podcast3000_track_types);
            intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
            intent.putExtra(SAVE_AFTER_EXPANDING_EXTRA, true);
            startService(intent);
            // The spinner stays up until PLAYLIST_EXPANDED, an ERROR_EXPANDING status, or onStop
            // hides it.
            showRefreshProgress();
        } else {
            // If the shell cannot be built, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
	}

	/**
	 * Starts from SEQUENTIAL. The lookups through the playlist and the service run only when that
	 * starting value is null.
	 */
	final ShuffleMode getPlayOrder() {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
		}
		return shuffleMode;
	}

	/**
	 * Saves the first visible row and its pixel offset so that refreshList can put the list back
	 * with setSelectionFromTop. For example, row 5 scrolled 30 px up is stored as 5 and -30. The
	 * player state and current index are saved as well when a playlist exists.
	 */
	private void savePlaylistState() {
		ListView lv = getListView();
		int listIndex = lv.getFirstVisiblePosition();
		View child = lv.getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int listTop = (child == null) ? 0 : child.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
                if (playlist != null) {
                    edit.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    edit.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
				edit.commit();
			}
		}
	}

	/**
	 * True only when the audio service is bound and holds a playlist that isSamePlaylist matches.
	 * Prev and next use it to choose between commanding the service and moving locally, and
	 * AudioServiceReceiver uses it to ignore broadcasts about other playlists.
	 */
	final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private Intent createShareIntent() {
		StringBuilder sb = new StringBuilder();
        // The service's now-playing text wins when present. Otherwise the playlist's current item
        // is described through buildNowPlayingText, and if both yield nothing, the text reads
        // "<listening_to> <activity title>".
        if (audioService != null && audioService.hasNowPlaying()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is skipped so it is never shared as if it were a title.
			if (trackTitle != null && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
		        sb.append(getString(R.string.listening_to)).append(" ").append(trackTitle);
			}
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(currentItem.getUri());
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
			String nowPlayingText = buildNowPlayingText(currentItem);
			if (nowPlayingText != null && (nowPlayingText.length() > 0)) {
				sb.append(nowPlayingText);
			}
		}
		if (sb.length() == 0) {
			String label = ActionBarHelper.getActivityTitle(this, themeIndex);
            sb.append(getString(R.string.listening_to)).append(" ").append(label);
        }
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, sb.toString());
		return i;
	}

    /**
     * When the options menu already exists, the spinner replaces the refresh item at once.
     * Otherwise progressActive records the request so that onCreateOptionsMenu shows the spinner
     * later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * The manager is asked to save the current playlist under the shared filename. onStop and the
     * PLAYLIST_LOADED handler call this.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.SAVE", null, this, Podcast3000_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
        intent.putExtra(PLAYLIST_EXTRA, playlist);
        startService(intent);
    }

	/**
	 * Guarded by both flags, so repeated calls from onStart and from download autoplay start only
	 * one binding. The flags are cleared again in onStop after unbinding.
	 */
	final void bindAudioService() {
		if (!serviceConnected && !serviceBindingPending) {
			serviceBindingPending = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            intent.putExtra(PLAYER_TYPE, 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play hands the playlist to the service and starts at its current index, or at 0 when
			// there is no playlist. It needs a bound service and does nothing without one.
			if (viewId == R.id.play) {
                if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction());
                    intent.putExtra(TRACK_INDEX_EXTRA, playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(PLAYER_TYPE, 2);
                    startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3000");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			} else if (viewId == R.id.prev) {
                // When the service plays this playlist, prev is sent to the service. Otherwise
                // only the local current index moves, and the rows are redrawn to show it.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
			} else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction()));
                } else if (playlist != null) {
                    playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode playOrder = getPlayOrder();
                if (playOrder == ShuffleMode.SEQUENTIAL) {
                    playOrder = ShuffleMode.SHUFFLE;
                } else {
                    playOrder = ShuffleMode.SEQUENTIAL;
                }
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE).getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
	                setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
	                setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
	                setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
			}
		}
	}

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
        int itemId = item.getItemId();
		// An item id of -1 does not come from a row of this menu, so it goes to the superclass.
		if (itemId != -1) {
            int trackIndex = playlistOffset + itemId;
			switch (item.getGroupId()) {
			    // Shares the chosen row's description rather than the currently playing track. An
			    // empty description falls back to "<listening_to> <activity title>".
			    case MENU_SHARE: {
                    if (shareEnabled) {
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(trackIndex);
                            if (trackItem != null) {
                                StringBuilder sb = new StringBuilder();
                                String nowPlayingText = buildNowPlayingText(trackItem);
                                if (nowPlayingText != null && (nowPlayingText.length() > 0)) {
                                    sb.append(nowPlayingText);
                                }
                                if (sb.length() == 0) {
                                    String label = ActionBarHelper.getActivityTitle(this, themeIndex);
                                    sb.append(getString(R.string.listening_to)).append(" ").append(label);
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, sb.toString());
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                }
                case MENU_SET_RINGTONE: {
                    if (setRingtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case MENU_SET_NOTIFICATION: {
                    if (setNotificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case MENU_SET_ALARM: {
                    if (setAlarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case MENU_PROPERTIES: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            pendingTrackInfoItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Uses the bound cache service directly when one exists, and otherwise starts the
                // cache's DOWNLOAD action with autoplay set. Playback then begins when the
                // DOWNLOADED or ALREADY_IN_CACHE broadcast reaches AudioCacheServiceReceiver. Live
                // streams and items that are not downloadable are ignored.
                case MENU_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(trackItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    intent.putExtra(FROM_URI_EXTRA, trackItem.getUri());
                                    intent.putExtra(AUTOPLAY_EXTRA, true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Podcast", "Play", "Podcast3000");
                            }
                        }
                    }
                    break;
                }
                // Same path as download-and-play, with autoplay false, so the file is only
                // fetched.
                case MENU_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(trackItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    intent.putExtra(FROM_URI_EXTRA, trackItem.getUri());
                                    intent.putExtra(AUTOPLAY_EXTRA, false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case MENU_CANCEL_DOWNLOAD: {
                    if (playlist != null && cacheService != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                }
                case MENU_STREAM: {
                    playTrack(trackIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3000");
                    break;
                }
                case MENU_PLAY_SELECTION: {
                    playTrack(trackIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3000");
                    break;
                }
                case MENU_PAUSE: {
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service is playing, which keeps them from stopping some other playlist.
                    boolean playing = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            playing = playlist.isCurrentIndex(trackIndex);
                        }
                        if (playing) {
                            audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
                            startService(new Intent(audioService.getPauseAction()));
                        }
                    }
                    break;
                }
                case MENU_STOP: {
                    boolean playing = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            playing = playlist.isCurrentIndex(trackIndex);
                        }
                        if (playing) {
                            audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
                            startService(new Intent(audioService.getStopAction()));
                        }
                    }
                    break;
                }
                // For the track that is playing, it seeks the player to 0 and resets the stored
                // progress. For any other row, only the stored progress is reset, when the cache
                // is bound. The rows are redrawn only when something changed.
                case MENU_REWIND: {
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        boolean playing = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            playing = playlist.isCurrentIndex(trackIndex);
                        }
                        if (playing) {
                            audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Removal goes through the bound cache service or its DELETE action. The DELETED
                // broadcast then shows a toast if the URI belongs to this playlist.
                case MENU_DELETE: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(trackItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                intent.putExtra(FROM_URI_EXTRA, trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
			    default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
			}
		} else {
            handled = super.onContextItemSelected(item);
        }
		return handled;
	}

    /**
     * The order matters: the layout is set before any view lookup, saved state is restored before
     * the loading path is chosen, and the loading path depends on whether the playlist manager is
     * already at work.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.startSession(this);
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getActivityIndex(this);
		}
    	ActionBar bar = getSupportActionBar();
    	if (bar != null) {
            ActionBarHelper.setupActionBar(bar);
			ActionBarHelper.assertValidIndex(themeIndex);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	backgroundImage.setImageResource(R.drawable.podcast3000_background_image);
        }
        boolean restoredState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A saved pending item means a track info fetch was under way, and this, like an open
            // info dialog, forces a max age of 0 below.
            if (pendingTrackInfoItem != null) {
                restoredState = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESC_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
              setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            refreshActionPending = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        // When the manager is idle, an expandable playlist is requested through LOAD with the
        // chosen max age. Otherwise the playlist is built at once from the four resource arrays
        // and shown.
        if (!Podcast3000_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3000_track_types, R.array.Podcast3000_track_files);
            if (playlistExpandable) {
                refreshActionPending = true;
                long maxAge;
                // An open or pending track info dialog sends 0, and an ordinary start sends
                // REFRESH_INTERVAL_MILLISECS.
                if (showingTrackInfo || restoredState) {
                    maxAge = 0;
                } else {
                    maxAge = REFRESH_INTERVAL_MILLISECS;
                }
                Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.LOAD", null, this, Podcast3000_PlaylistManager.class);
                intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
                intent.putExtra(MAX_AGE_EXTRA, maxAge);
                startService(intent);
            } else {
                PlaylistExpander playlistExpander = new PlaylistExpander(this);
                playlist = playlistExpander.setPath(DEFAULT_BASE_URI)
                        .addTracks(this, R.array.Podcast3000_track_files, R.array.Podcast3000_track_titles, R.array.Podcast3000_track_descriptions, R.array.Podcast3000_track_types)
                        .setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(EPISODE_CLASS_NAME).build();
                refreshList(lv);
            }
        } else {
            // A load is already running, so none is started. On a fresh start the expandable flag
            // is still computed so the refresh item can appear.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3000_track_types, R.array.Podcast3000_track_files);
                refreshActionPending = playlistExpandable;
            }
            if (Podcast3000_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The banner is placed into the content layout found by id.
        AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
    }

	/**
	 * Builds the menu for the row under the press. Downloadable, non-local items not yet cached
	 * get a menu driven by their download status. Every other item gets play, pause, stop and
	 * rewind driven by the playlist's player state, plus delete when cached. Share is added last
	 * when enabled. Each item stores the raw row position as its id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = playlistOffset + info.position;
		if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (cacheService != null) {
                    boolean menuCreated = false;
                    if (item != null && item.isDownloadable() && !item.isLocal() && !cacheService.isCached(item.getUri())) {
                        CacheState status = null;
                        if (cacheService != null) {
                            status = cacheService.getStatus(item.getUri());
                        }
                        // Download options appear only while the item is not queued, downloading,
                        // downloaded or playing. Download-and-play is also hidden while it
                        // streams. For example, a status of DOWNLOADING shows only Cancel download
                        // among the download choices.
                        if (cacheService != null && status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
                            if (cacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(MENU_DOWNLOAD_AND_PLAY, info.position, 0, R.string.podcast_context_menu_download_and_play);
                            }
                            menu.add(MENU_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_download);
                        }
                        boolean cancelDownloadVisible = false;
                        if (cacheService != null) {
                            status = cacheService.getStatus(item.getUri());
                            cancelDownloadVisible = (status == CacheState.DOWNLOADING);
                        }
                        if (cancelDownloadVisible) {
                            menu.add(MENU_CANCEL_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);
                        }
                        boolean streamVisible = false;
                        if (cacheService != null) {
                            status = cacheService.getStatus(item.getUri());
                            // Stream is offered only when the item is not already streaming,
                            // downloading, downloaded or playing.
                            streamVisible = (status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING);
                        }
                        if (streamVisible) {
                            menu.add(MENU_STREAM, info.position, 0, R.string.podcast_context_menu_stream);
                        }
                        // playVisible means that this row is the current track of the playlist the
                        // service is playing.
                        boolean playVisible = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex));
                        if (playVisible && audioService.isPlaying()) {
                            menu.add(MENU_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (playVisible && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(MENU_STOP, info.position, 0, R.string.podcast_context_menu_stop);
                            // Rewind is offered when the player has moved past 0. For other rows,
                            // it depends on the progress saved in the cache.
                            if ((audioService != null) && (audioService.getPosition() > 0)) {
                                menu.add(MENU_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                            }
                        } else if (cacheService.getProgress(item.getUri()) > 0) {
                            menu.add(MENU_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                        menuCreated = true;
                    }
                    if (!menuCreated) {
                        boolean playVisible = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex));
                        PlayerState playerState = playlist.getPlayerState();
                        // Play is offered unless this row is the service's current track and the
                        // playlist reports Playing.
                        if (!playVisible || (playerState != PlayerState.Playing)) {
                            menu.add(MENU_PLAY_SELECTION, info.position, 0, R.string.podcast_context_menu_play);
                        }
                        if (playVisible) {
                            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                                menu.add(MENU_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                            }
                            if (playerState != PlayerState.Stopped) {
                                menu.add(MENU_STOP, info.position, 0, R.string.podcast_context_menu_stop);
                            }
                            if ((audioService != null) && (audioService.getPosition() > 0)) {
                                menu.add(MENU_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                            }
                        } else if (cacheService.getProgress(item.getUri()) > 0) {
                            menu.add(MENU_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                        if (item != null && cacheService.isCached(item.getUri())) {
                            menu.add(MENU_DELETE, info.position, 0, R.string.podcast_context_menu_delete);
                        }
                    }
                }
                if (shareEnabled) {
                    menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
		}
	}

    /**
     * The track info view is inflated once and kept in trackInfoView, because onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll position. The progress dialog's cancel
     * listener belongs to InfoDialogCancelTask.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    	switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(R.string.ok, new InfoDialogClickListener(this))
                .setOnCancelListener(new InfoDialogCancelListener(this))
                .create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new InfoDialogCancelTask(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
    	}
    	return dialog;
	}

    /**
     * The share provider is set up only when shareMenuEnabled is true, and that field starts
     * false. The refresh item is kept only while refreshActionPending is true. Keeping it in
     * refreshItem lets showRefreshProgress swap in the spinner, and a spinner requested earlier is
     * applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateOptionsMenu(inflater, menu);
        if (refreshActionPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task with interruption and drops the pending item, the service reference
     * and the background drawable.
     */
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
	    	trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        pendingTrackInfoItem = null;
    	this.audioService = null;
    	
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen with the playlist and the row's index. FLAG_ACTIVITY_CLEAR_TOP
     * reuses an episode screen already in the task instead of stacking another.
     */
    @Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
        int trackIndex = playlistOffset + position;
        if (trackIndex >= 0) {
            Intent activityIntent = new Intent(this, Podcast3000_Episode.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra(TRACK_INDEX_KEY, trackIndex);
            activityIntent.putExtra(PLAYLIST_KEY, playlist);
            startActivity(activityIntent);
        }
		super.onListItemClick(listView, v, position, id);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cases that leave handled false fall through to ActionBarHelper and then to the
		// superclass.
		boolean handled = true;
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction()));
    		}
    		break;
    	case R.id.preferences:
    	    startActivity(new Intent(this, PodcastPreferences.class));
    	    break;
        case R.id.refresh:
            // The scroll position is saved before expansion, so that refreshList can restore it
            // when the expanded playlist arrives.
            savePlaylistState();
            expandPlaylist();
            Analytics.trackEvent("Podcast", "Refresh", "Podcast3000");
            Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
            break;
        case R.id.share:
            startActivity(createShareIntent());
            break;
        case R.id.shuffle_mode_on: {
            // These shuffle choices leave handled false, so the helper or the superclass gets the
            // item.
            ShuffleMode playOrder = ShuffleMode.SHUFFLE;
            handled = false;
            break;
        }
        case R.id.shuffle_mode_off: {
            ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
            handled = false;
            break;
        }
        case R.id.repeat_mode_off: {
            RepeatMode repeatMode = RepeatMode.OFF;
            // The repeat choices apply only with a playlist loaded. Without one, the item goes to
            // the helper and the superclass.
            if (playlist != null) {
                setRepeatMode(repeatMode, null);
            } else {
                handled = false;
            }
            break;
        }
        case R.id.repeat_mode_single: {
            RepeatMode repeatMode = RepeatMode.ONE_TRACK;
            if (playlist != null) {
                setRepeatMode(repeatMode, null);
            } else {
                handled = false;
            }
            break;
        }
        case R.id.repeat_mode_all: {
            RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
            if (playlist != null) {
                setRepeatMode(repeatMode, null);
            } else {
                handled = false;
            }
            break;
        }
        case R.id.goto_current_track: {
            boolean navigated = false;
            // Opens the episode screen for the current track only when the service plays this
            // playlist and a current index is set. This is the same test that onPrepareOptionsMenu
            // uses for the item's visibility.
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (isPlaying && trackIndex != -1) {
                    Intent activityIntent = new Intent(this, Podcast3000_Episode.class);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityIntent.putExtra(TRACK_INDEX_KEY, trackIndex);
                    activityIntent.putExtra(PLAYLIST_KEY, playlist);
                    startActivity(activityIntent);
                    navigated = true;
                }
            }
            if (!navigated) {
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
            }
            break;
        }
    	default:
    		handled = false;
	    	break;
    	}
    	return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		super.onPause();
		// The list position and player state are written on each pause, so refreshList can restore
		// them after recreation or refresh.
		savePlaylistState();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
		retainingInstance = false;
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// For the info dialog, each section's heading, divider and text are hidden when its value
    	// is null or empty, and shown with the value otherwise. A missing title shows the no_title
    	// string instead of hiding.
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && trackInfoView != null) {
	    		TextView textView;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null) {
	    			if (trackInfoTitle != null && (trackInfoTitle.length() > 0)) {
	    				textView.setText(trackInfoTitle);
	    			} else {
	    				textView.setText(getString(R.string.no_title));
	    			}
	    		}
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && (trackInfoArtist.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && (trackInfoAlbum.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && (trackInfoYear.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && (trackInfoShoutcast.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && (trackInfoDescription.length() > 0)) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the stored scroll position is applied after the
                            // description has been laid out.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem trackItem = pendingTrackInfoItem;
            if (trackItem != null) {
                InfoMetadataCallback metadataCallback;
                // Live streams are queried remotely by URI, and assets are opened from the APK.
                // Everything else is read as a stream from its URI. Each task reports through a
                // callback that holds this activity and the item.
                if (trackItem.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = trackItem;
                    TrackInfoCallback5 trackInfoCallback = new TrackInfoCallback5(this, trackItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(trackInfoCallback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(trackItem.getUri());
                } else {
                    pendingTrackInfoItem = trackItem;
                    metadataCallback = new InfoMetadataCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(metadataCallback);
                        trackInfoTask = assetTask;
                        try {
                            String trackPath = trackItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed, so a folder "audio" and a
                            // URI "ep1.mp3" open "audio/ep1.mp3" from assets.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                trackPath = audioFolder + "/" + trackPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackPath);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ErrorInfoRunnable(this, trackItem));
                            }
                        }
                    } else {
                        StreamTrackInfoTask streamTask = new StreamTrackInfoTask(metadataCallback);
                        trackInfoTask = streamTask;
                        streamTask.execute(trackItem.getUri());
                    }
                }
            } else {
                // With no pending item, which can happen when the dialog is shown again after
                // recreation without one, a posted runnable reports the failure and a secondary
                // analytics event is logged.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
    	} else if (id == DIALOG_ABOUT) {
    		AboutDialogHelper.refreshAnalyticsNotice(dialog);
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (isPlaying && trackIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The list state is only stored here. onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
		}
        AdManager.resumeAds();
	}

    @Override
	public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Besides the list state, it saves the pending item so that onCreate can force a max age of 0.
     * The dialog's scroll offset is saved only while the info dialog is showing, and the flags
     * that rebuild the options menu and spinner are saved too.
     */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESC_KEY, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_KEY, progressActive);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY, refreshActionPending);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
	}

    /**
     * Reads the playback mode, binds the audio and cache services, and registers the four
     * receivers. Each receiver is registered only when its field is null. onStop unregisters them
     * and sets the fields back to null, so each start registers a fresh set.
     */
    @Override
	protected void onStart() {
		super.onStart();
		progressBar = (SeekBar) findViewById(R.id.progress_bar);
       AdManager.showInterstitial(this);
        ActionBar bar = getSupportActionBar();
		int themeIndex = this.themeIndex;
        playbackMode = PodcastPreferences.getPlaybackMode(this);
		bindAudioService();
        if (!cacheServiceConnected && !cacheServiceBound) {
            // The flag is set before binding, so a second onStart before the connection arrives
            // does not bind again.
            cacheServiceBound = true;
            Intent playerIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
            bindService(playerIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                registerReceiver(cacheServiceReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        Analytics.startPageTracking(this, "Podcast");
	}

    /**
     * Saves an expandable playlist unless the manager is already saving. It then cancels the cache
     * load, unbinds both services and removes the receivers. The adapter loses its cache store
     * because that service is being unbound, and the cached views and the spinner are cleared for
     * the next start.
     */
    @Override
	protected void onStop() {
		super.onStop();
    	AudioService audioService = this.audioService;
        if (playlistExpandable && !Podcast3000_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceConnected || serviceBindingPending) {
	    	unbindService(audioServiceConnection);
	   		serviceConnected = false;
	   		serviceBindingPending = false;
    	}
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore((CacheStore)null);
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceConnected = false;
            cacheServiceBound = false;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();
        AdManager.initAds(this);
        Analytics.stopTracking(this);
	}

    /**
     * Reacts to cache service broadcasts. A status change redraws the rows, a finished or
     * already-cached download with autoplay starts playback, a deletion from this playlist shows a
     * toast, and loading this activity's cache file restarts the cache refresh task.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent service) {
            String action = service.getAction();
            if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromURI = service.getStringExtra(FROM_URI_EXTRA);
                if (fromURI != null && fromURI.length() > 0) {
                    int trackIndex = -1;
                    if (playlist != null) {
                        trackIndex = playlist.indexOfUri(fromURI);
                    }
                    // The index is found by URI, so downloads of URIs that are not in this
                    // playlist are ignored.
                    if (trackIndex != -1) {
                        boolean autoplay = service.getBooleanExtra(AUTOPLAY_EXTRA, false);
                        if (autoplay) {
                            if (audioService != null) {
                                audioService.setPlaylist(playlist);
                                audioService.syncPlaylist();
                                audioService.setRememberPosition(true);
                            }
                            // The PLAY action is named directly because audioService may be null
                            // here. bindAudioService then connects the activity if needed.
                            Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                            intent.putExtra(TRACK_INDEX_EXTRA, trackIndex);
                            intent.putExtra(PLAYER_TYPE, 2);
                            startService(intent);
                            bindAudioService();
                        }
                    }
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
                String fromURI = service.getStringExtra(FROM_URI_EXTRA);
                if (fromURI != null && fromURI.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(fromURI) != -1) {
                        Toast toast = Toast.makeText(Podcast3000.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = service.getStringExtra(CACHE_FILENAME_EXTRA);
                if (fileName != null && fileName.equals(CACHE_FILENAME)) {
                    cacheLoadTask = new CacheRefreshTask2(Podcast3000.this);
                    if (cacheLoadTask != null) {
                        cacheLoadTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Every action is ignored unless the service is playing this activity's playlist. State
     * changes redraw the rows, position changes move the seek bar and the time label, and errors
     * replace the track title with the service's message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent service) {
            String action = service.getAction();
            if (isPlaylistPlaying()) {
                if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = service.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
                    int playerType = service.getIntExtra(PLAYER_TYPE, 0);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
                    if (progressBar != null) {
                        int seekTo = service.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                        // The seek bar's maximum is refreshed from the service duration on each
                        // position update, so a track change resizes the bar.
                        progressBar.setMax(audioService.getDuration());
                        progressBar.setProgress(seekTo);
                        if (timeCurrentView == null) {
                            timeCurrentView = (TextView)findViewById(R.id.time_current);
                        }
                        if (timeCurrentView != null) {
                            timeCurrentView.setText(TimeFormatter.formatTime(seekTo));
                        }
                    }
                } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
                    String errorInfo = service.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                    if (errorInfo != null) {
                        setTrackTitle(errorInfo);
                    }
                }
            }
        }
    }


    /**
     * Handles the playlist manager's replies. LOADED and EXPANDED install the new playlist, reset
     * repeat to OFF, apply the play order and push it into the service. NOT_LOADED starts an
     * expansion. An ERROR with status ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent service) {
            String action = service.getAction();
            if ("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isServicePlaylist = false;
                if (audioService != null) {
                    // Decided before the playlist field is replaced, so the check compares the
                    // service's playlist with the one shown before this broadcast. A service
                    // without a playlist counts as a match.
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        isServicePlaylist = true;
                    }
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode playOrder = getPlayOrder();
                Playlist newPlaylist = service.getParcelableExtra(PLAYLIST_EXTRA);
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(playOrder);
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    // A loaded playlist is saved again after the repeat mode and play order have
                    // been applied to it.
                    savePlaylist();
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                    }
                    invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt by expansion, and that expansion
                // answers with PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isServicePlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        isServicePlaylist = true;
                    }
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode playOrder = getPlayOrder();
                Playlist newPlaylist = service.getParcelableExtra(PLAYLIST_EXTRA);
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(playOrder);
                    // No save is requested here, because the EXPAND request already asked the
                    // manager to save after expanding.
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                    }
                    invalidateOptionsMenu();
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorStatusString = service.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
                if (errorStatusString != null) {
                    // The status is read by enum name, so a name that PlaylistStatus does not know
                    // makes valueOf throw IllegalArgumentException.
                    PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorStatusString);
                    switch (errorStatus) {
                    case ERROR_EXPANDING:
                        hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }



    /**
     * Registered in onStart for the two result actions of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent service) {
            String action = service.getAction();
            if ("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		// setPackage changes the caller's intent and returns that same intent. Every startService
		// call in this class goes through this override, including those made from the inner
		// receivers.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
