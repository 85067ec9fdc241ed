/*
 * Shows a podcast's episode list and drives playback through a bound audio service and a bound
 * download-cache service. onCreate either asks the playlist manager service to load or expand a
 * saved playlist, or builds one directly from resource arrays. onStart binds both services and
 * registers four receivers that feed results back, and onStop saves the playlist, unbinds and
 * unregisters. The playlist field is shared by the list adapter, the menus and the receivers, and
 * the service is pointed at it before play requests so track indexes agree. The startService and
 * bindService overrides pin every service intent to this package.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * Also serves as the click listener for the transport buttons and the repeat indicator, dispatched
 * by view id in onClick.
 */
public class Podcast3005 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and the share text uses
	 * it to look up the activity title.
	 */
	int themeIndex = -1;

    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

    /**
     * The three ringtone flags gate context-menu groups 1, 2 and 3 (ringtone, notification, alarm)
     * in onContextItemSelected.
     */
    private boolean ringtoneRingEnabled = false;
    private boolean ringtoneNotificationEnabled = false;
    private boolean ringtoneAlarmEnabled = false;
    /**
     * Checked both when the share entry is added to the context menu and when group 4 is handled.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of configuring its
     * provider.
     */
    private boolean shareMenuVisible = false;

    /**
     * A single toast is reused, so quick repeat-mode changes replace the visible message instead
     * of queuing several.
     */
    private Toast statusToast = null;

    /**
     * Builds share text as the "listening to" label, then the title, then an optional "(album,
     * artist, date)" part, then the URI. Missing parts drop out along with their commas. For
     * example, artist "A", a date and no album give "<label> T (A, <short date>) <uri>". Without a
     * title the result is the label plus the URI. A null item, or no title and no URI, yields "".
     * The date string is parsed by DateParser and shown as an abbreviated date for the current
     * locale.
     */
    private String describeTrack(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String listeningToLabel = getString(R.string.listening_to);
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                description = listeningToLabel + " " + title;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String date = audioItem.getPubDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;

                        if (hasArtist) {
                            description += ", " + artist;
                        }

                        if (hasDate) {
                            description += ", " + DateUtils.formatDateTime(
                                this,
                                DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasArtist) {
                        description += artist;
                        if (hasDate) {
                            description += ", " + DateUtils.formatDateTime(
                                this,
                                DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate) {
                        description += DateUtils.formatDateTime(
                            this,
                            DateParser.parse(date).getTime(),
                            DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }
                // The description already starts with the label, so this test always passes and a
                // space separates the URI.
                if (description.length() > 0) {
                    description += " ";
                }
                description += audioItem.getUri();
            }
            else {
                String assetPath = audioItem.getUri();
                if (assetPath != null && assetPath.length() > 0) {
                    description = listeningToLabel + " " + audioItem.getUri();
                }
            }
        }
        return description;
    }


    /**
     * All four receivers are created and registered in onStart only when null. They are
     * unregistered and nulled in onStop, which keeps any of them from being registered twice.
     */
    private Podcast3005$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3005$AudioServiceReceiver audioServiceReceiver;
    private Podcast3005$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast3005$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cleared in onDestroy. Most callers null-check it, and the receivers go through
	 * isPlayingPlaylist, which does.
	 */
	AudioService audioService;
	/**
	 * bindingAudio covers the span between bindService and the connection. startAudioService
	 * checks both flags to avoid binding twice, and onStop unbinds when either is set.
	 */
	boolean audioBound = false;
	private boolean bindingAudio = false;

    /**
     * Package-visible so the audio receiver can update it. It is looked up lazily from
     * R.id.time_current.
     */
    TextView currentTimeView;
	/**
	 * Found in onStart and cleared in onStop, so position broadcasts move it only while the
	 * activity is started.
	 */
	SeekBar seekBar;

    /**
     * Looked up lazily by showTrackTitle. playTrack and onStop reset it so the next call finds the
     * current view.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * The last text passed to showTrackTitle. It is saved as "StatusText" and shown again in
     * onCreate after recreation.
     */
    private String statusText;

	/**
	 * Records the first visible row and its pixel offset so refreshListAdapter can scroll back
	 * after the list is rebuilt. It also records the playlist's player state and current index.
	 * For example, row 7 scrolled 30 px past the top is stored as listIndex 7 and listTop -30.
	 * commit writes synchronously before returning.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		// An empty list has no child view, and then the offset is stored as 0.
		int top = firstView == null ? 0 : firstView.getTop();
		SharedPreferences playbackState = getPreferences(MODE_PRIVATE);
		if (playbackState != null) {
			SharedPreferences.Editor editor = playbackState.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Filled by onSaveInstanceState or onRestoreInstanceState and applied once in onResume. It is
	 * then cleared so later resumes do not jump back to an old position.
	 */
	private Parcelable savedListState;

	// Set while the activity is being recreated for a configuration change.
	private boolean configurationChanging;

	/**
	 * Binds with auto-create, so the service is created if needed. The two flags keep repeated
	 * onStart calls from binding again while a bind is pending or active. It does not send a play
	 * request.
	 */
	final void startAudioService() {
		if (!audioBound && !bindingAudio) {
			bindingAudio = true;
            Intent startServiceIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            startServiceIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(startServiceIntent, audioConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Whether the track info dialog is showing. It is saved and restored with the trackInfo fields
	 * below so onPrepareDialog can refill the dialog after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The dialog's description scroll offset, saved in onSaveInstanceState while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings fill dialog 2. An empty or null value hides that field's heading,
	 * divider and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. onPrepareDialog for dialog 3 reads it, and it is saved
	 * as "GettingTrackInfo" so a fetch in progress survives recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch. onDestroy cancels it with interruption allowed.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Used to post error runnables from onPrepareDialog so they run after the dialog callback has
	 * returned.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Shared with the list adapter, the menus and the receivers. PlaylistManagerReceiver replaces
	 * it when a load or expansion finishes, and until then it can be null.
	 */
	Playlist playlist;

	// Offset added to list positions to get the playlist track index.
	private int playlistOffset;

	boolean playlistLoaded = false;

	CacheStore playlistLoader;
	/**
	 * Created by startCacheLoadTask or by the cache receiver on a LOADED broadcast. onStop cancels
	 * it.
	 */
	CacheRefreshTask4 cacheTask;

	/**
	 * Dispatches on view id. Play first points the service at this playlist and syncs it, so
	 * TRACK_INDEX refers to this playlist. Pause and stop go to the service through its own action
	 * strings. Previous and next go to the service only when it is playing this playlist;
	 * otherwise they move the local cursor and redraw. Nothing happens while the service is
	 * unbound, except for local previous and next.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
                    audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction());
                    // With no playlist the play request asks for index 0.
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					startService(playIntent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast3005");
                }
            }
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			}
			else if (viewId == R.id.prev) {
				// When the service holds this playlist it owns the cursor. Otherwise moving the
				// local cursor keeps the highlighted row in step with what play would start.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					// The toast tells the user there is no playlist, since neither the service nor
					// a local cursor can move.
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction()));
				}
				else if (playlist != null) {
					playlist.moveToNext(PlaylistAdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				}
				else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. The current mode
				// comes from the same preference key that setRepeatMode writes, and a missing key
				// counts as OFF. valueOf throws if a stored name is not a RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	private RepeatingTask queueHandler = new RepeatingTask(new BlinkRunnable(this));

	Runnable updateRunnable = new ProgressUpdateRunnable(this);

	/**
	 * Set when a spinner is requested before the refresh menu item exists. onCreateOptionsMenu
	 * shows the spinner once it finds the item. It is saved across recreation.
	 */
	private boolean progressWhenReady;

	/**
	 * Non-null only while the refresh action is in the menu. The spinner methods use it to swap
	 * the action view.
	 */
	private MenuItem refreshItem;
	/**
	 * True when the playlist is expandable. It decides whether onCreateOptionsMenu keeps the
	 * refresh item.
	 */
	private boolean needRefreshAction;

	/**
	 * Supplies the shuffle mode for playlists built here and for loaded or expanded playlists. As
	 * written it returns ShuffleMode.SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Applies the mode to the service and the playlist, either of which may be absent. It then
	 * persists the mode's name under REPEAT_MODE, where the repeat button reads it back. A null or
	 * empty message shows no toast, which is how the options-menu path stays silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

        SharedPreferences stateStore = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE);
		if (stateStore != null) {
			SharedPreferences.Editor editor = stateStore.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusMessage != null && statusMessage.length() > 0) {
				if (statusToast == null) {
					// Created once with empty text. Later calls only change its text and show it
					// again.
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(statusMessage);
					statusToast.show();
				}
			}
		}
	}

	private boolean playlistExpandable;

    /**
     * Stores the text first so it is saved even if the view is missing. The view is re-found
     * whenever playTrack or onStop has reset it.
     */
    void showTrackTitle(String trackTitle) {
        statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
		}
	}

    /**
     * Starts a fresh CacheRefreshTask4 and keeps its reference so onStop can cancel it.
     */
    void startCacheLoadTask() {
        cacheTask = new CacheRefreshTask4(this);
        if (cacheTask != null) {
            cacheTask.execute();
        }
    }

    /**
     * Same lazy lookup as the position receiver uses, sharing the cached currentTimeView.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the
     * service's path for that URI exists. While the service is unbound it returns false.
     */
    boolean isFileCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

	/**
	 * Handed to the list adapter by refreshListAdapter. onStop detaches it from the adapter before
	 * unbinding.
	 */
	AudioCacheService audioCacheService;
	boolean audioCacheBound;

	/**
	 * Same role as bindingAudio, for the cache service: onStart skips binding while it or
	 * audioCacheBound is set, and onStop unbinds when either is.
	 */
	private boolean audioCacheBinding;

	/**
	 * Creates the adapter on first use, and otherwise swaps in the current playlist. The cache
	 * store is replaced only when one is bound, so an existing one is kept. It then scrolls to the
	 * position savePlaybackState stored; with nothing stored that is row 0 at offset 0. A null
	 * list view does nothing.
	 */
	void refreshListAdapter(ListView list) {
        if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3005));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						playlistAdapter.setCacheStore(audioCacheService);
					}
				}
			}

			SharedPreferences playbackState = getPreferences(MODE_PRIVATE);
			if (playbackState != null) {
				int listIndex = playbackState.getInt("listIndex", 0);
				int top = playbackState.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
		}
	}

    /**
     * Restores the saved dialog and refresh state, then fills the list. If the playlist manager is
     * idle, an expandable playlist is requested from it and comes back through
     * PlaylistManagerReceiver. A non-expandable playlist is built from resource arrays and shown
     * at once. If the manager is busy, no request is made and the pending result arrives through
     * the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.startSession(this);

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.assertValidIndex(themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.podcast3005_background_image);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch was pending or the info dialog was showing. Either case lifts the
            // age limit on the saved playlist below.
            restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                showTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        if (!Podcast3005_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decides between the playlist manager's load-or-expand path and a playlist built here
            // from fixed arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3005_track_types, R.array.Podcast3005_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist older than a day is reloaded unless track info is being restored.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
                // makes the receiver call expandPlaylist.
                Intent loadIntent = new Intent("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.LOAD",
                        null, this, Podcast3005_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3005_playlist.json");
                loadIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            }
            else {
                // Built from four parallel resource arrays of files, titles, descriptions and
                // types. The path, advance mode, repeat mode and detail activity match those
                // expandPlaylist uses.
                playlist = new PlaylistExpander(this).setPath("Podcast3005/podcast_playlist_217365_2392_3005")
                        .addTracks(this, R.array.Podcast3005_track_files,
                                R.array.Podcast3005_track_titles,
                                R.array.Podcast3005_track_descriptions,
                                R.array.Podcast3005_track_types)
                        .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev2392.app217365.Podcast3005_Episode")
                        .build();
                refreshListAdapter(listView);
            }
        }
        else {
            // After recreation these flags were restored from the bundle. Only a fresh start while
            // the manager is busy recomputes them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3005_track_types, R.array.Podcast3005_track_files);
            }
            // Shows the spinner for an expansion started earlier. Its result reaches
            // PlaylistManagerReceiver, which hides it.
            if (Podcast3005_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Routes hardware volume keys to the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerInGroup(this, (LinearLayout)findViewById(R.id.contentLayout));
    }

    /**
     * Each item's id is the list position and its group id selects the action;
     * onContextItemSelected adds playlistOffset back. A downloadable, non-local item that is not
     * cached gets download, cancel and stream actions. Any other item gets play, pause, stop and
     * delete actions. Rewind appears in both cases when a position is known. With no cache service
     * bound, only the header and share are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = adapterInfo.position;
        // For example, offset 0 and a tap on the fourth row give position 3 and track 3.
        int trackIndex = playlistOffset + position;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal()
                        && !audioCacheService.isCached(audioItem.getUri())) {
                    String uri = audioItem.getUri();
                    CacheState downloadState;
                    // The status is read once inside the condition. Download is offered unless the
                    // item is queued, downloading, downloaded or playing.
                    boolean canDownload = audioCacheService != null
                            && (downloadState = audioCacheService.getStatus(uri)) != CacheState.QUEUED
                            && downloadState != CacheState.DOWNLOADING
                            && downloadState != CacheState.DOWNLOADED
                            && downloadState != CacheState.PLAYING;
                    if (canDownload) {
                        // "Download and play" is additionally withheld while the item is
                        // streaming, and plain download still appears.
                        if (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING) {
                            menu.add(11, position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.podcast_context_menu_download);
                    }

                    String downloadingUri = audioItem.getUri();
                    boolean isDownloading = audioCacheService != null
                            && audioCacheService.getStatus(downloadingUri) == CacheState.DOWNLOADING;
                    if (isDownloading) {
                        menu.add(13, position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    String streamUri = audioItem.getUri();
                    CacheState streamState;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
                            && (streamState = audioCacheService.getStatus(streamUri)) != CacheState.STREAMING
                            && streamState != CacheState.DOWNLOADING
                            && streamState != CacheState.DOWNLOADED
                            && streamState != CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, position, 0, R.string.podcast_context_menu_stream);
                    }

                    // Active means the service holds this playlist and this row is its current
                    // track. playlist is non-null here because of the outer check.
                    boolean isActive = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (isActive && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.podcast_context_menu_pause);
                    }
                    if (isActive && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(18, position, 0, R.string.podcast_context_menu_rewind);
                    }
                }
                else {
                    boolean isActive = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    PlayerState playerState = playlist.getPlayerState();
                    // Play is offered unless this exact track is the active one and the playlist's
                    // state is Playing.
                    if (!isActive || playerState != PlayerState.Playing) {
                        menu.add(15, position, 0, R.string.podcast_context_menu_play);
                    }
                    if (isActive) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, position, 0, R.string.podcast_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(18, position, 0, R.string.podcast_context_menu_rewind);
                    }
                    // Delete appears only for items the cache service reports as cached.
                    if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
                        menu.add(19, position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

	/**
	 * Sets up the share provider with the current share text only when shareMenuVisible is set,
	 * and removes it otherwise. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuVisible) {
			MenuItem shareHolder = menu.findItem(R.id.share);
			if (shareHolder != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareHolder.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateOptionsMenu(inflater, menu);

        if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Runs each time the menu is shown. Go-to-current-track is visible only when the service holds
     * this playlist and the playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlaying && index != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Prefers the service's now-playing text plus the current item's URI. Now-playing text equal
	 * to R.string.no_track is not used. Failing that, it uses the playlist's current item through
	 * describeTrack, and then the label plus the activity title. The result is a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String trackInfo = "";

		if (audioService != null && audioService.hasNowPlaying()) {
            String trackInfo2 = audioService.getNowPlayingText();
            if (trackInfo2 != null && trackInfo2.length() > 0) {
                String noTrackText = getString(R.string.no_track);
                if (!trackInfo2.equals(noTrackText)) {
                    trackInfo = getString(R.string.listening_to) + " " + trackInfo2;
                }
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (trackInfo.length() > 0) {
                    trackInfo += " ";
                }
                trackInfo += audioItem.getUri();
            }
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackInfo = describeTrack(playlist.getCurrentItem());
		}
		
		if (trackInfo.length() == 0) {
			String activityName = ActionBarHelper.getActivityTitle(this, themeIndex);
			trackInfo = getString(R.string.listening_to) + " " + activityName;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);

        return shareIntent;
	}

    /**
     * When the refresh item exists, its action view becomes an indeterminate progress view.
     * Otherwise the request is deferred through progressWhenReady.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Builds an empty base playlist with the same path and settings as the fixed playlist. It
     * sends that playlist, with the resource ids of the four track arrays, to the playlist manager
     * and asks it to save the result to the JSON file. The answer arrives as PLAYLIST_EXPANDED or
     * ERROR. If the build yields null, a toast is shown and the list is refreshed with the current
     * playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.EXPAND", null,
                this, Podcast3005_PlaylistManager.class);
        Playlist basePlaylist = new PlaylistExpander(this).setPath("Podcast3005/podcast_playlist_217365_2392_3005")
                .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev2392.app217365.Podcast3005_Episode")
                .build();
        if (basePlaylist != null) {
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", basePlaylist);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast3005_track_files);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast3005_track_titles);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast3005_track_descriptions);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast3005_track_types);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3005_playlist.json");
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Hands the current playlist to the playlist manager service to write to the same JSON file
     * that onCreate loads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.SAVE", null, this,
                Podcast3005_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3005_playlist.json");
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

	/**
	 * Items not handled here fall through to ActionBarHelper and then to the superclass. The
	 * repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
				handled = true;
			} break;

			case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
            } break;

			case R.id.refresh: {
				// Saves the scroll position first, so refreshListAdapter can return to it when the
				// expanded playlist arrives.
				savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3005");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
            } break;

			case R.id.share: {
				startActivity(buildShareIntent());
				handled = true;
            } break;

            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
            } break;

            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            } break;

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            } break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            } break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            } break;

            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (isPlaying && index != -1) {
                        Intent intent = new Intent(this, Podcast3005_Episode.class);
                        // CLEAR_TOP reuses an episode screen already in the back stack instead of
                        // stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                handled = true;
            } break;

            default:
                break;
        }

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the episode screen for the tapped track and passes it the whole playlist. A negative
     * track index opens nothing.
     */
    @Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = playlistOffset + position;
		if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast3005_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
		super.onListItemClick(list, view, position, id);
	}

    /**
     * True only when the service is bound, a playlist exists and the service holds the same
     * playlist. Many controls use it to decide between driving the service and moving the local
     * cursor.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Sets the local cursor and points the service at this playlist before sending the play
     * request. A cached resume position goes along as SEEK_TO. Nothing is sent when the item is
     * null or the service is unbound. Afterwards the title view is dropped, and the activity binds
     * to the service if it is not bound yet.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setRememberPosition(true);
			Intent playIntent = new Intent(audioService.getPlayAction());
			playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getProgress(audioItem.getUri());
				// Only a non-negative stored position is passed, so 0 still asks for a start from
				// the beginning.
				if (seekTo >= 0) {
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
				}
			}
			startService(playIntent);

			trackTitleView = null;

			if (!audioBound) {
				bindingAudio = true;
				// Binds with the same play intent. Setting bindingAudio makes onStop unbind even
				// if the connection has not arrived.
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			}
        }
    }

    /**
     * Requires mounted external storage, a playlist, a valid index and a track that is not a live
     * stream, and shows a specific toast for each failure. It then hands the item, the playlist
     * folder and the type to SetRingtoneService. Results come back to SetRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its localized name for messages. Any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

	/**
	 * The item id is the list position set in onCreateContextMenu and the group id picks the
	 * action. Every group handled here returns true. An unknown group or an item id of -1 goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int trackIndex = playlistOffset + itemId;
            switch (item.getGroupId()) {
                case 1: {
                    if (ringtoneRingEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                } break;

                case 2: {
                    if (ringtoneNotificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                } break;

                case 3: {
                    if (ringtoneAlarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                } break;

                case 4: {
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                if (message.length() == 0) {
                                    String activityName = ActionBarHelper.getActivityTitle(this, themeIndex);
                                    message = getString(R.string.listening_to) + " " + activityName;
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
					    }
                    }
                } break;

                // Stores the item and shows dialog 3, whose onPrepareDialog starts the fetch.
                case 6: { // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }

                } break;

                case 11: { // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                // With the cache service bound the download starts directly.
                                // Otherwise the request goes out as a DOWNLOAD intent with
                                // AUTOPLAY true, and the cache receiver starts playback when the
                                // DOWNLOADED broadcast comes back.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
								    startService(downloadIntent);
							    }

                                Analytics.trackEvent("Podcast", "Play", "Podcast3005");
                            }
                        }
				    }
				} break;

                case 12: { // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                // Same two paths as download-and-play, with AUTOPLAY false on the
                                // intent, so finishing only updates the row.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
								    startService(downloadIntent);
                                }
                            }
						}
					}
				} break;

                case 13: { // Cancel download
					// Cancelling needs the bound cache service; unlike download and delete, there
					// is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				} break;

                case 14: { // Stream
                    // Stream and play share playTrack; a cached resume position, if any, is passed
                    // along.
                    playTrack(trackIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3005");
				} break;

                case 15: { // Play
                    playTrack(trackIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3005");
				} break;

                case 16: { // Pause
					// Pause and stop act only when the service holds this playlist and this is its
					// current track. setRememberPosition is called first so the position can be
					// resumed later.
					boolean pausePlaylist =
						audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					if (pausePlaylist) {
						audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
						startService(new Intent(audioService.getPauseAction()));
					}
				} break;

                case 17: { // Stop
					boolean stopPlaylist =
						audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					if (stopPlaylist) {
						audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
						startService(new Intent(audioService.getStopAction()));
					}
				} break;

                // For the active track, rewind seeks the service to 0 and clears the cached
                // position. For any other track it only clears the cached position, which needs
                // the cache service. The list is redrawn only when something was reset.
                case 18: { // Rewind
					boolean seekTo0 = false;
					if (audioService != null && playlist != null) {
						boolean isActive =
							(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
						if (isActive) {
							audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							}
							seekTo0 = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							seekTo0 = true;
						}
						if (seekTo0) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} break;

                case 19: { // Delete downloaded file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// The cache service later broadcasts DELETED, and the cache
								// receiver shows a toast when the URI is in this playlist.
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
                                Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
							}
						}
					}
				} break;

                default: {
                    return super.onContextItemSelected(item);
				}
			}
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
	}

    /**
     * Cancels any track info fetch and drops the item and service references. The background
     * image's drawables are cleared to release the bitmap with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioService tempAudioService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Saves scroll and playlist state each time the activity leaves the foreground, and clears the
     * configuration-change flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
        configurationChanging = false;
    }

    /**
     * The list state is only kept here; onResume applies it to the list view.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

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
     * Marks that the activity is being recreated for a configuration change. onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The list state is also
     * kept in the field. The info dialog's scroll offset is captured only while the dialog is
     * showing and its view exists; otherwise the earlier offset is saved as it was.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
                View scrollingLayout = trackInfoView.findViewById(R.id.scrollview);
                if (scrollingLayout != null) {
                    trackInfoScrollY = scrollingLayout.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * The inflated content of dialog 2. It is set in onCreateDialog and read by onPrepareDialog
	 * and onSaveInstanceState.
	 */
	private View trackInfoView;

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is a progress dialog while info is
     * fetched. The dialog 2 listeners clear its showing flag, and cancelling dialog 3 cancels the
     * fetch. Other ids go to the superclass.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0: // About
                dialog = AboutDialogHelper.createAboutDialog(this);
				break;

			case 2: // Track info
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null))
					.setPositiveButton(R.string.ok, new ClearFlagOnClickListener(this))
					.setOnCancelListener(new ClearFlagOnCancelListener(this))
					.create();
				break;

			case 3: { // Getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
				break;
			}

            default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

    /**
     * For dialog 2, fills each field and hides its heading, divider and text when the value is
     * empty. For dialog 3, starts a fetch chosen by track type: live streams use a remote task,
     * assets an opened asset descriptor, and anything else a stream task. A null item or a failed
     * asset open posts an error runnable instead. Dialog 0 refreshes its analytics notice.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.no_title));
					}
				}

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View sourcecastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView sourcecastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (sourcecastLine != null) {
                        sourcecastLine.setVisibility(View.VISIBLE);
                    }
                    if (sourcecastText != null) {
                        sourcecastText.setText(trackInfoShoutcast);
                        sourcecastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (sourcecastLine != null) {
                        sourcecastLine.setVisibility(View.GONE);
                    }
                    if (sourcecastText != null) {
                        sourcecastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs after the dialog's views have been laid out.
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingTrackItem = audioItem;
                    ShowStreamInfoListener listener = new ShowStreamInfoListener(this, audioItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] {audioItem.getUri()});
                }
                else {
                    pendingTrackItem = audioItem;
                    MediaMetadataListener listener = new MediaMetadataListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = audioItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder "F" and file "a.mp3" give "F/a.mp3". A null or
                            // empty folder leaves the file name alone.
                            String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ErrorTrackInfoRunnable2(this, audioItem));
                            }
                        }
                    }
                    else {
                        StreamTrackInfoTask streamTask = new StreamTrackInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] {audioItem.getUri()});
                    }
                }
            }
			else {
				if (uiHandler != null) {
					uiHandler.post(new UnableTrackInfoRunnable(this));
				}
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
		}
		else if (id == 0) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    /**
     * Binds the audio and cache services and registers the four receivers. Each filter lists the
     * actions its receiver tests. onStop undoes every step, and the null and flag checks make a
     * repeated onStart harmless.
     */
    @Override
	protected void onStart() {
		super.onStart();
		seekBar = (SeekBar) findViewById(R.id.progress_bar);

        AdManager.showInterstitial(this);

        getSupportActionBar();
		int oldThemeIndex = themeIndex;

        playbackSource = PodcastPreferences.getPlaybackMode(this);

        startAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"), audioCacheConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast3005$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				this.registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast3005$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast3005$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast3005$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        Analytics.startPageTracking(this, "Podcast");
	}

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache task, unbinds both services and unregisters the receivers. The cache store
     * is detached from the adapter before the cache service is unbound, so the adapter no longer
     * refers to it. Views are dropped and the spinner is hidden.
     */
    @Override
	protected void onStop() {
		super.onStop();

		AudioService tempAudioService = audioService;
		if (playlistExpandable && !Podcast3005_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (audioBound || bindingAudio) {
			unbindService(audioConnection);
			audioBound = false;
			bindingAudio = false;
		}

		PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheStore(null);
		}

		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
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
		seekBar = null;

		hideRefreshProgress();

		AdManager.initAds(this);

        Analytics.stopTracking(this);
    }

	/**
	 * Clears any deferred spinner request along with the shown one.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

    /**
     * Gives the service the new playlist while keeping its current track. A service with no
     * playlist just receives it. If the service's playlist neither matches the activity's playlist
     * nor is the same playlist as the new one, nothing changes. Otherwise the current track is
     * found in the new playlist by the old index, then by item, then by URI. The cursor moves only
     * to a valid index, and the player state is copied.
     */
    void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int activeOldTrackIndex = oldPlaylist.getCurrentIndex();
                    // The old index is trusted only if it still names the item the service is
                    // actually playing.
                    if (activeOldTrackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(activeOldTrackIndex), audioService.getCurrentItem())) {
                        AudioItem oldAudioItem = audioService.getCurrentItem();
                        if (oldAudioItem != null) {
                            activeOldTrackIndex = newPlaylist.indexOf(oldAudioItem);
                            if (activeOldTrackIndex == -1) {
                                activeOldTrackIndex = newPlaylist.indexOfUri(oldAudioItem.getUri());
                            }
                        }
                        else {
                            activeOldTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(activeOldTrackIndex)) {
                        newPlaylist.setCurrentIndex(activeOldTrackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

	/**
	 * Kept in fields so onStop's unbindService gets the same connection objects used to bind.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection7(this);

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		// setPackage changes the caller's intent in place and returns it.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
