/*
 * Shows a podcast's episode list with playback controls, and drives playback and downloads through
 * two bound services: an audio player service and an audio cache service. onCreate builds the
 * playlist from resource arrays, or asks a playlist manager service to load it when it is
 * expandable. onStart binds both services and registers four broadcast receivers; onStop saves,
 * unbinds and unregisters them in turn. Context menu entries carry their action in the group id
 * and the list row in the item id, and onContextItemSelected turns them back into playlist
 * indexes. List scroll and player state go to preferences on pause, while track-info dialog state
 * travels in the saved instance bundle.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Podcast3004 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Holds -1 until onCreate looks up this activity's index with ActionBarHelper. The action bar
	 * check and the share fallback title both use that index.
	 */
	int themeId = -1;

	/**
	 * The playlist shown in the list. When the playlist is expandable, onCreate leaves it unset,
	 * so list and menu handlers check it for null before use.
	 */
	Playlist playlist;

	/**
	 * The two flags together keep startAudioService from binding twice while a bind is pending.
	 * onStop unbinds when either is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;

	/**
	 * Cancelled and cleared in onStop, so a refresh task never outlives the started state.
	 */
	PodcastCacheRefreshTask2 cacheLoadTask;

	/**
	 * List view state taken from the saved bundle. onResume applies it once and then drops it, so
	 * later resumes keep the current scroll.
	 */
	private Parcelable savedListState;

	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
	 * then shows the spinner. The flag survives recreation through the bundle.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept or removed.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, onStop sends the playlist to the manager service to be saved.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configurationChanging;

	/**
	 * Vertical scroll of the track-info dialog's scroll view. onSaveInstanceState captures it
	 * while the dialog is showing, and onCreate restores it.
	 */
	int trackInfoScrollY;

	/**
	 * Gates the context menu's share entry and its handler.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Stays null until the options menu is built, or when refresh is removed; the spinner methods
	 * test for that.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Lets onPrepareDialog post error toasts so they run after the dialog callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * One toast reused by setRepeatMode, so quick taps replace its text instead of queueing new
	 * toasts.
	 */
	private Toast toast = null;

	private ImageView backgroundImageView;

	/**
	 * Last text given to setTrackTitle, saved and restored across recreation.
	 */
	private String statusText;

	/**
	 * Added to list row positions to turn them into playlist indexes, in the context menu, its
	 * handler and row clicks.
	 */
	private int playlistOffset;

	/**
	 * Looked up lazily. onStop and playTrackAt clear it so the next setTrackTitle finds the view
	 * again.
	 */
	private TextView trackTitleView;

	private RepeatingTask playbackListener = new RepeatingTask(new PodcastBlinkRunnable2(this));

	Runnable progressRunnable = new PodcastProgressRunnable2(this);

	/**
	 * progressSeekBar is found in onStart and dropped in onStop; currentTimeView is found lazily
	 * by setCurrentTime.
	 */
	SeekBar progressSeekBar;
	TextView currentTimeView;

	/**
	 * The same connection object has to be passed to bindService and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);

	private Podcast3004$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Most handlers null-check this reference before use; onDestroy clears it.
	 */
	AudioService audioService;

	private Podcast3004$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Passed to bind in onStart and unbind in onStop. audioCacheBindRequested stops a second bind
	 * while the first is still pending.
	 */
	private ServiceConnection audioCacheServiceConnection = new PodcastCacheConnection(this);
	boolean audioCacheBound;
	private boolean audioCacheBindRequested;
	AudioCacheService audioCacheService;

	CacheStore dataSource;

	private Podcast3004$SetRingtoneReceiver setRingtoneReceiver;

	private Podcast3004$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * These flags gate context menu groups 1, 2 and 3 (ringtone, notification, alarm) in
	 * onContextItemSelected.
	 */
	private boolean ringtoneTypeRingtoneEnabled = false;
	private boolean ringtoneTypeNotificationEnabled = false;
	private boolean ringtoneTypeAlarmEnabled = false;
	
	/**
	 * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
	 * reads its scroll view.
	 */
	private View trackInfoView;
	/**
	 * trackInfoTask is the lookup started for dialog 3 and is cancelled in onDestroy.
	 * pendingTrackInfoItem is saved as "GettingTrackInfo", so onCreate can tell a lookup was
	 * running.
	 */
	boolean trackInfoRequested = false;
	TrackInfoTask trackInfoTask;
	AudioItem pendingTrackInfoItem;

	/**
	 * Values shown in the track-info dialog. A null or empty value hides that section's header,
	 * line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * When true, onPrepareDialog fills dialog 2. onCreate also uses it to pick a zero max age for
	 * the playlist load.
	 */
	boolean showingTrackInfo;

	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	// True when the item's file is present in the audio cache
	boolean isDownloaded(String uri) {
		// A missing cache service, a null uri or an empty uri all yield false before any file
		// check.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Builds "listening to" text: the title, then an optional parenthesised part, then the uri.
	 * For example, title T, artist A, no album and a date give "<listening_to> T (A, <date>)
	 * <uri>". With no title, the text is the prefix plus the uri. With neither title nor uri it
	 * returns "", so callers can substitute the activity title.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = getString(R.string.listening_to);

			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text += " " + title;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// The parenthesised part joins the non-empty fields among artist, album and date
				// with ", " in that order, and is omitted when all three are empty.
				if (hasArtist || hasAlbum || hasDate) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasDate) {
							// DateParser turns the raw publication date into a Date, shown as an
							// abbreviated locale date.
							long millis = DateParser.parse(date).getTime();
							text += ", "
									+ DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum) {
						text += album;
						if (hasDate) {
							long millis = DateParser.parse(date).getTime();
							text += ", "
									+ DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasDate) {
						long millis = DateParser.parse(date).getTime();
						text += DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					text += ")";
				}
				// The uri is appended after a space, so shared text carries a link next to the
				// description.
				text = (text.length() > 0 ? text + " " : text) + item.getUri();
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text += " " + item.getUri();
				}
				else {
					// Clears the prefix too, so an item with neither title nor uri yields empty
					// text.
					text = "";
				}
			}
		}
		return text;
	}

	/**
	 * Before handing the item to SetRingtoneService, checks in order that external storage is
	 * mounted, that a playlist exists and the index is valid, and that the track is not a live
	 * stream; each failure shows its own toast. The service gets the item, the playlist folder and
	 * the type, and replies through the RINGTONE_SET and ERROR broadcasts registered in onStart.
	 */
	private void setItemAsRingtone(int itemPosition, int callerRingtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(itemPosition) ? playlist.getItem(itemPosition) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(callerRingtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE",
								callerRingtoneType);
						startService(ringtoneIntent);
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(callerRingtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on first use, or rebinds the current playlist and cache store into the
	 * existing one. It then scrolls to the row and pixel offset that saveListState wrote. The
	 * defaults of 0 and 0 put the list at its top.
	 */
	void restoreListState(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3004));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);

					// Only replaces the cache store while bound, so the null that onStop set stays
					// until the cache service is available again.
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}

			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int offsetTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(position, offsetTop);
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's
	// current track when its playlist is the same one
	final void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing until both the service and a new playlist exist. When the service has no
		// playlist, the new one is handed over without further checks.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service's playlist matches this activity's playlist field, the index
				// search is skipped and only the player state is copied.
				if (!oldPlaylist.matches(playlist)) {
					// A different playlist playing in the service is left alone and keeps running.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Reuses the old current index only when it still points at the service's
					// current item. Otherwise it searches the new playlist by item, then by uri.
					// For example, if the old index is 3 but the service now plays an item found
					// at 5 in the new list, the new list's current index becomes 5. No current
					// item gives -1, which leaves the new playlist's index unchanged.
					int position = oldPlaylist.getCurrentIndex();
					if (position == -1
							|| !AudioItem.isSame(oldPlaylist.getItem(position), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							position = newPlaylist.indexOf(currentItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							position = -1;
						}
					}

					if (newPlaylist.isValidIndex(position)) {
						// This will preserve the track reported by the
						// player
						newPlaylist.setCurrentIndex(position);
					}
				}
				// Copies the service's player state so the list shows the same playing or paused
				// state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	void startCacheLoadTask() {
		// A fresh task is created on every call, because AsyncTask instances run only once. onStop
		// cancels it.
		cacheLoadTask = new PodcastCacheRefreshTask2(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.startSession(this);

		if (themeId == -1) {
			// Look up the index of this activity
			themeId = ActionBarHelper.getActivityIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);

			ActionBarHelper.assertValidIndex(themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null) {
			backgroundImageView.setImageResource(R.drawable.podcast3004_background_image);
		}

		boolean startedLoad = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a track-info lookup was running before recreation.
			startedLoad = pendingTrackInfoItem != null;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Puts the saved status text back into the title view.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		if (!Podcast3004_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3004_track_types,
					R.array.Podcast3004_track_files);
			if (playlistExpandable) {
				// Expandable playlists get a refresh action and are loaded by
				// the playlist manager service
				needRefreshAction = true;

				// The max age stays 0 when track info was shown or being fetched before
				// recreation; otherwise it is 24*60*60*1000 = 86,400,000 ms.
				long maxAge = 0;
				if (!showingTrackInfo && startedLoad == false) {
					// Playlist refresh checks no more than once a day
					maxAge = 24 * 60 * 60 * 1000L;
				}

				// The explicit component class targets the manager service. Results arrive as
				// PLAYLIST_LOADED and related broadcasts, handled by the receiver that onStart
				// registers.
				Intent loadIntent = new Intent(
						"com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.action.LOAD", null, this,
						Podcast3004_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",
						"Podcast3004_playlist.json");
				loadIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

				startService(loadIntent);
			}
			else {
				// This playlist is only loaded from the resources directly,
				// no need to expand
				playlist = new PlaylistExpander(this)
						.setPath("Podcast3004/podcast_playlist_217365_2392_3004")
						.addTracks(
								this,
								R.array.Podcast3004_track_files,
								R.array.Podcast3004_track_titles,
								R.array.Podcast3004_track_descriptions,
								R.array.Podcast3004_track_types)
						.setAdvanceMode(PlaylistAdvanceMode.MANUAL)
						.setShuffleMode(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev2392.app217365.Podcast3004_Episode")
						.build();

				// Update the list view
				restoreListState(lv);
			}
		}
		else {
			// On recreation these flags were already restored from the bundle, so only a fresh
			// start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3004_track_types,
						R.array.Podcast3004_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Podcast3004_PlaylistManager.isExpanding(this)) {
				// If the menu is not built yet, showRefreshProgress defers the spinner through
				// startProgressWhenReady.
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
	}

	final ShuffleMode getPlaybackOrder() {
		ShuffleMode order = ShuffleMode.SEQUENTIAL;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				order = audioService.getShuffleMode();
			}
			else {
				order = ShuffleMode.SEQUENTIAL;
			}
		}
		return order;
	}

	final boolean isPlaylistPlaying() {
		// True only when the bound service plays this same playlist. prev and next use it to
		// choose between sending a service action and moving the local index.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its pixel top in activity preferences. For example, row 7
	 * scrolled 12 px up stores 7 and -12, and restoreListState feeds those to setSelectionFromTop.
	 * It also stores the player state name and current index when a playlist exists. onPause and
	 * refresh call it.
	 */
	private void saveListState() {
		// Get the current row position and top
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// Persist this information in preferences (not the saved instance
		// state).
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// commit writes synchronously, so the values are on disk before the activity can
				// be stopped.
				ed.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			// Restore list scroll position
			ListView lv = getListView();
			lv.onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AdManager.resumeAds();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Keeps the state for onResume instead of applying it now.
		savedListState = state.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration
		// change
		configurationChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {

		super.onSaveInstanceState(state);

		// Also kept in the field, so a resume without recreation can restore the same scroll.
		savedListState = getListView().onSaveInstanceState();
		state.putParcelable("listState", savedListState);

		// Stored only while a lookup is pending; onCreate treats its presence as an interrupted
		// load.
		if (pendingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll is captured only while the dialog is showing and its view exists; otherwise no
		// scroll key is written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {

			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Keys must match the ones onCreate reads back.
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		progressSeekBar = (SeekBar) findViewById(R.id.progress_bar);

		AdManager.showInterstitial(this);

		getSupportActionBar();
		int selectedIndex = themeId;

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		startAudioService();

		// Binds at most once until onStop resets both flags.
		if (!audioCacheBound && !audioCacheBindRequested) {
			audioCacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
			bindService(intent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheServiceReceiver == null) {
			// Cache events here are downloaded, status change, already in cache, deleted, loaded,
			// cancelled and error.
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast3004$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3004$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast3004$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3004$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		Analytics.startPageTracking(this, "Podcast");
	}

	final void startAudioService() {

		// bindingInProgress is set before bindService, so a second call during a pending bind does
		// nothing.
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;

			Intent audioService = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			audioService.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);

			bindService(audioService, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Sends the manager service a shell playlist with the same path and modes but no tracks, plus
	 * the resource ids of the track arrays, asking it to expand and then save to the JSON file.
	 * The spinner is shown while it works. If the builder returns null, it shows an error toast
	 * and rebuilds the list from the current playlist.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.action.EXPAND", null, this,
				Podcast3004_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this)
		.setPath("Podcast3004/podcast_playlist_217365_2392_3004")
		.setAdvanceMode(PlaylistAdvanceMode.MANUAL)
		.setShuffleMode(getPlaybackOrder())
		.setRepeatMode(RepeatMode.OFF)
		.setDetailActivity("com.mivorio.dev2392.app217365.Podcast3004_Episode")
		.build();

		if (newPlaylist != null) {
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3004_track_files);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3004_track_titles);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3004_track_descriptions);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3004_track_types);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3004_playlist.json");
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);

			showRefreshProgress();
		}
		else {

			// Can't create a new playlist, error
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			
			// Still need to restore the list
			restoreListState(getListView());
		}
	}

	/**
	 * Asks the manager service to write the current playlist to the same JSON file that the load
	 * and expand requests use. onStop calls it when the playlist is expandable and no save is
	 * already running.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.action.SAVE", null, this,
				Podcast3004_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3004_playlist.json");
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	void setTrackTitle(String newTitle) {

		// statusText is updated even when the view is missing, so the saved state still carries
		// the text.
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}

	/**
	 * Accepts only the three RingtoneManager types used by the ringtone menu groups; any other
	 * value throws.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Sets the playlist's current index, then, when the service and the list item exist, hands the
	 * playlist to the service and sends a play intent carrying the index. A saved cache progress
	 * for the item's uri is passed as a seek position so playback resumes. A negative progress
	 * sends no seek.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Reads the item through the list adapter using the same index as the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setRememberPosition(true);
				
				Intent i = new Intent(audioService.getPlayAction());
				i.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
				
				if (audioCacheService != null) {
					int seekPosition = audioCacheService.getProgress(item.getUri());
					if (seekPosition >= 0) {

						i.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
					}
				}
				
				startService(i);
				
				// Drops the cached title view so the next setTrackTitle looks it up again.
				trackTitleView = null;
				if (!serviceBound) {
					bindingInProgress = true;
					bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	final void hideRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	private void showRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
	 * the named preferences file that the repeat indicator reads back. A toast appears only for a
	 * non-empty message; options menu choices pass null.
	 */
	private void setRepeatMode(RepeatMode newMode, String progressMessagePlural) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", newMode.name());
				ed.commit();
			}
		}

		if (progressMessagePlural != null && progressMessagePlural.length() > 0) {
			if (progressMessagePlural != null && progressMessagePlural.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(progressMessagePlural);
					toast.show();
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int trackIndex = playlistOffset + info.position;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				if (item != null && item.isDownloadable() && !item.isLocal()
						&& !audioCacheService.isCached(item.getUri())) {

					String url = item.getUri();
					CacheState status;

					// Download is offered unless the item is queued, downloading, downloaded or
					// playing. Download-and-play is also hidden while the item is streaming.
					boolean needsDownloadButton = audioCacheService != null
							&& (status = audioCacheService.getStatus(url)) != CacheState.QUEUED
							&& status != CacheState.DOWNLOADING
							&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING;

					if (needsDownloadButton) {
						CacheState streamingStatus = audioCacheService.getStatus(item.getUri());
						if (streamingStatus != CacheState.STREAMING) {
							menu.add(11, info.position, 0,
									R.string.podcast_context_menu_download_and_play);
						}

						menu.add(12, info.position, 0,
								R.string.podcast_context_menu_download);
					}
					boolean needsCancelDownloadButton = audioCacheService != null
							&& audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING;
					if (needsCancelDownloadButton) {
						menu.add(13, info.position, 0,
								R.string.podcast_context_menu_cancel_download);
					}

					// Stream is offered unless the item is streaming, downloading, downloaded or
					// playing. For example, a QUEUED item gets stream but no download entries.
					boolean needsStreamButton = audioCacheService != null
							&& (status = audioCacheService.getStatus(item.getUri())) != CacheState.STREAMING
							&& status != CacheState.DOWNLOADING
							&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING;

					if (needsStreamButton) {
						menu.add(14, info.position, 0,
								R.string.podcast_context_menu_stream);
					}

					// True when this row is the current track of the playlist the service is
					// playing.
					boolean currentItem = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if (currentItem && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.podcast_context_menu_pause);
					}
					if (currentItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
					else {

						// A non-current track still gets rewind when the cache holds a saved
						// position above 0.
						int position = 0;
						if (audioCacheService != null) {
							position = audioCacheService.getProgress(item.getUri());
						}
						if (position > 0) {
							menu.add(18, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
				}
				else {
					boolean currentItem = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					// In this branch the playlist's own player state decides play, pause and stop
					// instead of asking the service.
					PlayerState state = playlist.getPlayerState();

					// Play is offered unless this row is the current track and already Playing.
					if (!currentItem || state != PlayerState.Playing) {
						menu.add(15, info.position, 0,
								R.string.podcast_context_menu_play);
					}

					if (currentItem) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.podcast_context_menu_pause);
						}

						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.podcast_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
					else {

						// Offer rewind for a track with a saved position
						int position = 0;
						if (audioCacheService != null) {
							position = audioCacheService.getProgress(item.getUri());
						}
						if (position > 0) {
							menu.add(18, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}

					// Delete is offered only for items already in the cache.
					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(19, info.position, 0,
								R.string.podcast_context_menu_delete);
					}
				}
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// An item id of -1 is passed to the superclass. Otherwise the row is shifted by
		// playlistOffset, the group id picks the action, and unknown groups also go to the
		// superclass. Every known group counts as handled even when its guards skip the work.
		boolean handled = false;
		
		int itemPosition = item.getItemId();
		if (itemPosition != -1) {
			// The item id is the list position of the selected row
			itemPosition += playlistOffset;
	
			switch (item.getGroupId()) {
	
				case 15: // play
					playTrackAt(itemPosition);
					Analytics.trackEvent("Podcast", "Play", "Podcast3004");
					break;
	
				case 11: // download and play
					// Downloads through the bound cache service or, when it is not bound, through
					// a DOWNLOAD intent with AUTOPLAY true. The last startDownload argument
					// differs from case 12 in the same way AUTOPLAY does.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							}
							else {
								// Use an Intent to add the item to the queue
								Intent i = new Intent(
										"com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								i.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
								i.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
								startService(i);
							}

							Analytics.trackEvent("Podcast", "Play", "Podcast3004");
						}
					}
					break;
	
				case 14: // stream
					playTrackAt(itemPosition);
					Analytics.trackEvent("Podcast", "Play", "Podcast3004");
					break;
	
				case 16: // pause
					// Pause and stop act only when the row is the current track of the service's
					// playlist.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
							audioService.syncPlaylist();
							audioService.setRememberPosition(true);
	
							startService(new Intent(audioService.getPauseAction()));
						}
					}
					break;
	
				case 17: // stop
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
							audioService.syncPlaylist();
							audioService.setRememberPosition(true);
	
							startService(new Intent(audioService.getStopAction()));
						}
					}
					break;
	
				case 18: // rewind
					// For the current track, seeks to 0 and clears the saved progress; for any
					// other track, only clears the saved progress. The list is then redrawn so the
					// row reflects the reset.
					if (audioService != null && playlist != null) {
						boolean rewound = false;
						boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemPosition);
						if (isCurrentItem) {
							audioService.syncPlaylist();
							audioService.setRememberPosition(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(itemPosition), 0);
							}
							rewound = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(itemPosition), 0);
							rewound = true;
						}

						if (rewound) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
	
				case 19: // delete
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								Intent i = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
								i.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
								startService(i);
							}
						}
					}
	
					break;
	
				case 4: // share
					// Uses the same text as buildNowPlayingText, falling back to the activity
					// title when that text is empty.
					if (shareEnabled) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemPosition);
							if (audioItem != null) {
								String text = buildNowPlayingText(audioItem);
								if (text.length() == 0) {
									String title = ActionBarHelper.getActivityTitle(this, themeId);
									text = getString(R.string.listening_to) + " " + title;
								}

								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {

								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
	
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
	
				case 12: // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							}
							else {
								// Use an Intent to add the item to the queue
								Intent i = new Intent(
										"com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								i.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
								i.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
					break;
	
				case 13: // cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				case 1: // set as ringtone
					// The ringtone groups act only when the matching enable flag is set.
					if (ringtoneTypeRingtoneEnabled) {
						setItemAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
	
				case 2: // set as notification sound
					if (ringtoneTypeNotificationEnabled) {
						setItemAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3: // set as alarm sound
					if (ringtoneTypeAlarmEnabled) {
						setItemAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 6: // show track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Stores the item and opens dialog 3; its onPrepareDialog starts the
							// lookup.
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");

				Intent intent = buildShareIntent();
				provider.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateOptionsMenu(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Chooses text in priority order. First comes the service's now-playing text, skipped when it
	 * equals the no_track string, followed by the current item's uri. Next comes the playlist's
	 * current item. Last comes "listening to" plus the activity title. For example, a service with
	 * no now-playing data and a playlist index of -1 falls through to the title.
	 */
	private Intent buildShareIntent() {

		Intent sendIntent = null;

		String text = "";

		if (audioService != null && audioService.hasNowPlaying()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to) + " " + title;
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text += " ";
				}

				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			String playlistTitle = buildNowPlayingText(playlist.getCurrentItem());
			if (playlistTitle != null && playlistTitle.length() > 0) {
				text = playlistTitle;
			}
		}

		if (text.length() == 0) {
			String title = ActionBarHelper.getActivityTitle(this, themeId);
			text = getString(R.string.listening_to) + " " + title;
		}

		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		return sendIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.preferences:
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(prefsIntent);

				handled = true;
				break;
			case R.id.refresh:
				// Saves the scroll first, so the list rebuilt after expansion can return to the
				// same place.
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast3004");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				Intent sendIntent = buildShareIntent();
				handled = true;
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				break;
			case R.id.shuffle_mode_on: {
				ShuffleMode newMode = ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				// Opens the episode screen for the current track only when the service plays this
				// playlist and it has a current index; otherwise shows a toast.
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentPosition = playlist.getCurrentIndex();
					if (isCurrentPlaylist && currentPosition != -1) {
						Intent intent = new Intent(this, Podcast3004_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentPosition);
						intent.putExtra("PLAYLIST", playlist);
						startActivity(intent);
					}
					else {
						Toast
								.makeText(this, R.string.no_current_track_available,
										Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track_available,
							Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();

		AudioService player = audioService;

		// Save the playlist when stopping if it's expandable
		if (playlistExpandable) {
			// Skipped while the manager is already saving, to avoid a second save request.
			if (!Podcast3004_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (serviceBound || bindingInProgress) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}

		// The adapter loses its cache store before the cache service is unbound, so rows stop
		// querying it.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}

		if (audioCacheBound || audioCacheBindRequested) {
			unbindService(audioCacheServiceConnection);
			audioCacheBound = false;
			audioCacheBindRequested = false;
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
		progressSeekBar = null;

		hideRefreshProgress();

		AdManager.initAds(this);

		Analytics.stopTracking(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save the current position
		saveListState();

		AdManager.preloadInterstitial();
		AdManager.destroyAds();

		configurationChanging = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AudioService player = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/**
	 * Opens the episode screen for the selected track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + playlistOffset;
		// Negative indexes are skipped. The episode screen receives the playlist and the index,
		// and CLEAR_TOP reuses an existing episode screen.
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast3004_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The current-track item is visible only when the service plays this playlist and it has a
		// current index.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentPosition = playlist.getCurrentIndex();
				item.setVisible(isCurrentPlaylist && currentPosition != -1);
			}
			else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 3: // getting track info
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new PodcastDialogCancelListener(this));

				break;
			case 2: // track info
				LayoutInflater i = LayoutInflater.from(this);
				View v = trackInfoView = i.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(v)
						.setPositiveButton(R.string.ok, new PodcastDialogOkListener(this))
						.setOnCancelListener(new PodcastCancelListener3(this)).create();
				break;
			case 0: // about
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {

				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// An empty title falls back to the no_title string instead of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.no_title));
					}
				}

				View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
				View artistImageView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.VISIBLE);
					}
					if (artistImageView != null) {
						artistImageView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.GONE);
					}
					if (artistImageView != null) {
						artistImageView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
				View albumImageView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.VISIBLE);
					}
					if (albumImageView != null) {
						albumImageView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.GONE);
					}
					if (albumImageView != null) {
						albumImageView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
				View yearImageView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.VISIBLE);
					}
					if (yearImageView != null) {
						yearImageView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.GONE);
					}
					if (yearImageView != null) {
						yearImageView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastImageView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.VISIBLE);
					}
					if (shoutcastImageView != null) {
						shoutcastImageView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.GONE);
					}
					if (shoutcastImageView != null) {
						shoutcastImageView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeaderView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionImageView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.VISIBLE);
					}
					if (descriptionImageView != null) {
						descriptionImageView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						final ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// Scrolling is posted so it runs after the description has been laid
							// out.
							sv.post(new PodcastScrollRunnable2(this, sv));
						}
					}
				}
				else {
					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.GONE);
					}
					if (descriptionImageView != null) {
						descriptionImageView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem pendingItem = pendingTrackInfoItem;
			if (pendingItem != null) {
				// Live streams are queried remotely by uri. Other items are read by
				// AssetTrackInfoTask from a packaged asset, or by StreamTrackInfoTask from their
				// uri.
				if (pendingItem.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = pendingItem;
					PodcastTrackInfoListener listener = new PodcastTrackInfoListener(this, pendingItem);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);

					this.trackInfoTask = task;
					task.execute(pendingItem.getUri());
				}
				else {

					pendingTrackInfoItem = pendingItem;
					PodcastMetadataListener listener = new PodcastMetadataListener(this, pendingItem);

					if (pendingItem.isAsset()) {

						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);

						this.trackInfoTask = task;
						try {
							String itemUri = pendingItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;

							// A null or empty folder leaves the uri as the asset path; otherwise
							// the path is folder + "/" + uri.
							String fullPath = itemUri;
							if (audioFolder != null && !"".equals(audioFolder)) {
								fullPath = audioFolder + "/" + itemUri;
							}

							AssetFileDescriptor desc = getAssets().openFd(
									fullPath);
							task.execute(desc);
						}
						catch (IOException e) {
							// A missing asset clears the task and pending item, then posts an
							// error runnable for the item.
							e.printStackTrace();

							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new PodcastTrackInfoErrorRunnable2(this, pendingItem));
							}
						}
					}
					else {
						StreamTrackInfoTask task = new StreamTrackInfoTask(listener);
						this.trackInfoTask = task;

						task.execute(pendingItem.getUri());
					}
				}
			}
			else {
				// With no pending item, a toast is posted and the error is recorded in analytics.
				if (handler != null) {
					handler.post(new PodcastUnableToastRunnable(this));
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent i = new Intent(audioService.getPlayAction());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					startService(i);
					
					Analytics.trackEvent("Podcast", "Play", "Podcast3004");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction()));
				}
				else if (playlist != null) {
					playlist.moveToNext(PlaylistAdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The toggled shuffle mode is computed but not applied
				ShuffleMode newMode = getPlaybackOrder() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE
						: ShuffleMode.SEQUENTIAL;
			}
			else if (id == R.id.indicator_repeat_box) {
				
				// Selects the repeat mode that follows the current one,
				// starting from OFF
				RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the value
				// setRepeatMode stored, or OFF when unset. For example, a stored ONE_TRACK
				// switches to ALL_TRACKS and shows "Repeating all songs."
				switch (currentMode) {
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

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		// setPackage changes the caller's intent itself, so the intent keeps the package after
		// this call returns.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		// The same package restriction applies to every bind this activity makes.
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
