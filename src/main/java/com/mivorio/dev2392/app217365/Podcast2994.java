/*
 * Shows a podcast playlist as a list and lets the user play, stream, download, delete, rewind and
 * share episodes while following the player's state. onCreate either asks the playlist manager
 * service to load a saved, expandable playlist or builds a fixed one from resource arrays. onStart
 * binds the audio and audio cache services and registers four broadcast receivers that write back
 * into this activity's package-level fields; onStop saves the playlist, unbinds and unregisters
 * them. Playback commands attach the playlist to the audio service with setPlaylist and
 * syncPlaylist, then send an action intent through startService, which pins every intent to this
 * package.
 */
package com.mivorio.dev2392.app217365;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import java.util.Date;

public class Podcast2994 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Playlist shown in the list; null until built in onCreate or delivered by the playlist
	 * manager receiver, which replaces it on every load or expansion.
	 */
	Playlist playlist;
	CacheStore adapterListener;
	SeekBar progressBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Every use either checks it for null or sits behind isCurrentPlaylistPlaying, which checks
	 * it; cleared in onDestroy.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Item whose track info dialog 3 should fetch; saved as GettingTrackInfo so a recreated
	 * activity can resume the request.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * True while the track info dialog is up; saved and restored with the trackInfo fields shown
	 * by dialog 2.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, read from the live view in onSaveInstanceState and
	 * restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it once and clears
	 * it.
	 */
	private Parcelable savedListState;
	/**
	 * Last text passed to setTrackTitle, saved so a recreated activity shows the same title or
	 * error.
	 */
	private String statusText;

	/**
	 * Whether the playlist is built by the playlist manager; onStop saves the playlist only when
	 * this is true.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the refresh menu item is kept; onCreateOptionsMenu removes it otherwise.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * True when the refresh indicator was requested before the refresh item existed, so
	 * onCreateOptionsMenu shows it later.
	 */
	private boolean refreshInProgress;

	private ServiceConnection audioServiceConnection = new Podcast2994$AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	private Podcast2994$AudioServiceReceiver audioServiceReceiver;
	private Podcast2994$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast2994$SetRingtoneReceiver ringtoneReceiver;
	private Podcast2994$PlaylistManagerReceiver playlistManagerReceiver;
	private boolean retainingConfiguration;
	
	private View trackInfoView;
	/**
	 * Added to adapter positions to turn them into playlist indices in clicks and context menus.
	 */
	private int listOffset;

	private PlaybackMode repeatMode = PlaybackMode.STREAM;
	/**
	 * One Toast reused by applyRepeatMode, so quick taps replace the text instead of queueing
	 * messages.
	 */
	private Toast toast = null;

	CacheRefreshTask playlistLoadTask;
	TrackInfoTask trackInfoTask;

	// Menu options and theme
	int themeId = -1;
	private boolean shareMenuEnabled = false;

	// Context menu options that are offered
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * bound/binding pairs: binding is set as bindService is called, so neither onStart nor
	 * bindAudioService binds twice, and onStop unbinds whenever either flag is set.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	boolean audioServiceConnected = false;
	private boolean audioServiceBinding = false;

	boolean pendingRestore = false;

	/**
	 * Handler for posting track info results to the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	private RepeatingTask progressTracker = new RepeatingTask(new VisibilityToggler(this));
	// Whether the next blink shows the current time (VisibilityToggler).
	boolean blinkOn;

	/**
	 * Callback removed from the progress bar's queue by stopProgressUpdates.
	 */
	Runnable updateRunnable = new ProgressUpdater(this);

	/**
	 * Builds share text as "listening_to Title (Artist, Album, date) uri", leaving out empty parts
	 * and the parentheses when all three are empty; with title "Ep1", artist "A" and no album or
	 * date it gives "<listening_to> Ep1 (A) <uri>". Without a title it is the listening text plus
	 * the URI, or "" when the URI is empty too.
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String listening = getString(R.string.listening_to);
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				result += (listening + " " + itemTitle);
				String itemArtist = item.getArtist();
				String itemAlbum = item.getAlbum();
				String itemYear = item.getPubDate();
				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					if (hasArtist) {
						result += itemArtist;
						if (hasAlbum) {
							result += ", " + itemAlbum;
						}

						if (hasYear) {
							// The publication date string is parsed and shown as an abbreviated
							// date in the device's locale.
							Date itemDate = DateParser.parse(itemYear);
							String yearText = DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							result += ", " + yearText;
						}
					} else if (hasAlbum) {
						result += itemAlbum;
						if (hasYear) {
							Date itemDate = DateParser.parse(itemYear);
							String yearText = DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							result += ", " + yearText;
						}
					} else if (hasYear) {
						Date itemDate = DateParser.parse(itemYear);
						String yearText = DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						result += yearText;
					}
					result += ")";
				}
				// The result always starts with the listening text here, so a space always
				// separates it from the URI.
				if (result.length() > 0)
					result += " ";
				String description = item.getUri();
				result += description;
			} else {
				String description = item.getUri();
				if (description != null && description.length() > 0)
					result += (listening + " " + item.getUri());
			}
		}
		return result;
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three constants.
	 */
	private String ringtoneTypeName(int type) {
		if (type == RingtoneManager.TYPE_RINGTONE)
			return getString(R.string.ringtone);
		else if (type == RingtoneManager.TYPE_NOTIFICATION)
			return getString(R.string.notification_sound);
		else if (type == RingtoneManager.TYPE_ALARM)
			return getString(R.string.alarm_sound);
		else
			throw new IllegalArgumentException("Invalid type: " + type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list); 
		Analytics.startSession(this);

		// Resolved only once per instance; the value picks the action bar setup and the fallback
		// share title.
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar abar = getSupportActionBar();
		if (abar != null) {
			ActionBarHelper.setupActionBar(abar);
			ActionBarHelper.assertValidIndex(themeId);
		}

		// Read information from activity being restored
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is being restored when a fetch was pending or the dialog was showing;
			// either case changes the maximum playlist age below.
			restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Also re-stores statusText, so it survives a further recreation.
				setTrackTitle(statusText);
			}
			// The refresh spinner state and menu flags come from the bundle here; the fresh-start
			// branches below overwrite or compute them.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			backgroundImage.setImageResource(R.drawable.podcast2994_background_image);

		// 1000 × 60 × 60 × 24 = 86,400,000 ms, sent to the manager as MAX_AGE_MILLISECS with the
		// LOAD request.
		long maxAge = 1000 * 60 * 60 * 24; // 24 hours

		// A load already running for an earlier instance will report through the receivers
		// registered in onStart, so a second LOAD is not sent.
		if (!Podcast2994_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2994_track_types, R.array.Podcast2994_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes 0 instead of 24 hours when track info is being shown or restored.
				if (showingTrackInfo || restoringTrackInfo)
					maxAge = 0;
				
				// Ask the playlist manager to load the saved playlist
				Intent downloaderService = new Intent(Podcast2994.this, Podcast2994_PlaylistManager.class);
				downloaderService.setAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.LOAD");
				downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2994_playlist.json");
				downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(downloaderService);
			} else {
				// A fixed playlist is built synchronously from the four resource arrays, with
				// manual advance and repeat off, and shown at once.
				String path = "Podcast2994/podcast_playlist_217365_2392_2994";
				playlist = new PlaylistExpander(this)
						.setPath(path)
						.addTracks(this, R.array.Podcast2994_track_files, R.array.Podcast2994_track_titles,
								R.array.Podcast2994_track_descriptions, R.array.Podcast2994_track_types)
						.setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev2392.app217365.Podcast2994_Episode").build();
				refreshListAdapter(listView);
			}
		} else {
			// On a fresh start the flags are computed; on recreation the bundle values read above
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2994_track_types, R.array.Podcast2994_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If refresh is in progress, show the progress indicator
			if (Podcast2994_PlaylistManager.isExpanding(this)) {
				// If the menu does not exist yet, this only records the request for
				// onCreateOptionsMenu.
				showRefreshIndicator();
			}
		}

		// The volume controls should adjust the music volume while in this activity
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// When sharing is off the share item is removed; otherwise its action provider gets the
		// text from buildShareIntent.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		if (needRefreshAction) {
			// Kept so show/hideRefreshIndicator can swap the item's action view later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Shows a spinner that was requested before this menu was built.
			if (refreshInProgress) {
				showRefreshIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem trackItem = menu.findItem(R.id.goto_current_track);
		if (trackItem != null) {
			// The go-to-current-track item is visible only when the service is playing this
			// playlist and it has a current index.
			if (playlist != null && audioService != null) {
				boolean currentPlayerPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				trackItem.setVisible(currentPlayerPlaylist && (trackIndex != -1));
			} else
				trackItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds an empty playlist with the same path and settings as the fixed one and sends it to
	 * the manager's EXPAND action with the four resource array IDs and the JSON file name to save
	 * to; the result arrives as PLAYLIST_EXPANDED or ERROR in the playlist manager receiver.
	 */
	void expandPlaylist() {
		Intent downloaderService = new Intent(Podcast2994.this, Podcast2994_PlaylistManager.class);
		downloaderService.setAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.EXPAND");

		String path = "Podcast2994/podcast_playlist_217365_2392_2994";
		Playlist newPlaylist = new PlaylistExpander(this).setPath(path)
				.setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev2392.app217365.Podcast2994_Episode").build();

		if (newPlaylist != null) {
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", newPlaylist);
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast2994_track_files);
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast2994_track_titles);
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast2994_track_descriptions);
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast2994_track_types);
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2994_playlist.json");
			downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(downloaderService);

			// Make sure that refresh indicator shows animated progress
			showRefreshIndicator();
		} else {
			// If the builder returns null, the user is warned and the list keeps showing the
			// existing playlist.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	ShuffleMode getShuffleMode() {
		// The local holds SEQUENTIAL when the null check runs, so the method returns SEQUENTIAL.
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getShuffleMode();
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	void refreshListAdapter(ListView listView) {
		// The adapter is created once; later calls give the existing one the current playlist and
		// cache store.
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast2994);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter
						) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service does not clear the adapter's store here; onStop does
					// that.
					if (audioCacheService != null)
						adapter.setCacheStore(audioCacheService);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Scroll position saved by savePlaybackState; missing keys give index 0 and offset
				// 0, the top of the list.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track
	 * the service is on when it plays the same playlist.
	 */
	void attachPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldAudioPlaylist = audioService.getPlaylist();
			if (oldAudioPlaylist != null) {
				// When the service's playlist does not match the activity's current one, only a
				// new playlist that is the same playlist as the service's is attached; otherwise
				// the method returns and the service keeps playing its own list.
				if (!oldAudioPlaylist.matches(playlist)) {
					if (!oldAudioPlaylist.isSamePlaylist(newPlaylist))
						return;

					// Copy index of current item
					int index = oldAudioPlaylist.getCurrentIndex();
					// The stored index is trusted only if it still points at the item the service
					// is playing; otherwise the item is looked up in the new list, first as an
					// object and then by URI, so an episode moved from index 3 to 4 by a refresh
					// is still found.
					if (index == -1 || !AudioItem.isSame(oldAudioPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Try to get index from current item
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							index = newPlaylist.indexOf(trackItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(trackItem.getUri());
						} else
							index = -1;
					}

					// An index of -1 or out of range leaves the new playlist's current index as
					// built.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The player state is copied so rows drawn from the new playlist show the
				// service's play state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}

			// Attach the new playlist to the audio service
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	boolean cachedFileExists(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// service's cache path for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	private void showRefreshIndicator() {
		// With a menu item the spinner shows at once and the pending flag clears; without one the
		// request is remembered for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared in both cases, so a later menu rebuild does not bring the spinner back.
		refreshInProgress = false;
	}

	void savePlaylist() {
		// Start service to save the playlist
		Intent downloaderService = new Intent(Podcast2994.this, Podcast2994_PlaylistManager.class);
		downloaderService.setAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.SAVE");
		downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2994_playlist.json");
		// The playlist travels as a parcel extra; the activity does not wait, and the manager's
		// PLAYLIST_SAVED broadcast triggers nothing here.
		downloaderService.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
		startService(downloaderService);
	}

	private Intent buildShareIntent() {
		String listening = "";
		// Prefers the service's now-playing text and its current item's URI; the no_track string
		// is left out so it is not shared as a title.
		if (audioService != null && audioService.hasNowPlaying()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				listening += (getString(R.string.listening_to) + " " + trackTitle);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null) {
				if (listening.length() > 0)
					listening += " ";
				listening += trackItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			listening = describeItem(item);
		}
		// When nothing was found, the share text falls back to the listening text plus the
		// activity title.
		if (listening.length() == 0) {
			String activityTitle = ActionBarHelper.getActivityTitle(this, themeId);
			listening = getString(R.string.listening_to) + " " + activityTitle;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listening);

		return shareIntent;
	}

	/**
	 * Saves the list position and the player state in activity preferences.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// Pixel offset of the first visible row; 0 when the list has no rows. Together with the
		// index it lets setSelectionFromTop restore the exact scroll.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					// The player state and current track are stored by name and index with the
					// scroll position in one commit.
					editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		// Key names here must match the reads in onCreate and onRestoreInstanceState.
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Read from the live dialog view so a reopened dialog can return to the same
				// scroll position.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Saved under the key onCreate reads back into refreshInProgress.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list once.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity is being recreated for a configuration change; onPause clears it.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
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

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the scroll position and player state in preferences whenever
		// the activity leaves the foreground.
		savePlaybackState();
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
		retainingConfiguration = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running info task is cancelled with interruption allowed and the pending item dropped,
		// so the fetch is not resumed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		// Release the background image
		if (backgroundImage != null) {
			// Both the image and the background drawable are cleared so the activity no longer
			// holds the large background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll position.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DialogDismissListener(this))
					.setOnCancelListener(new CancelFlagResetListener(this))
					.create();
			break;
		}

		// Displayed while track information is being read.
		case 3: {
			// Cancelling this progress dialog goes to CancelTaskOnCancelListener, which receives
			// this activity.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		}

		case 0: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section's heading, line and text are shown only when the value is non-empty and
			// hidden with GONE otherwise, so empty sections take no space.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.no_title));
				}

				// Artist
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				// Album
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				// Streaming Status
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				// Description
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the stored scroll offset is applied after the dialog has
							// laid out its text.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch each time it is prepared, choosing the task by track type;
			// the callback receives this activity and the item.
			if (pendingTrackInfoItem != null) {
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem.getTrackType().isLiveStream()) {
					// Handle live stream audio
					pendingTrackInfoItem = audioItem;
					RemoteInfoCallback callback = new RemoteInfoCallback(this, audioItem);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					this.trackInfoTask = task;
					// Live streams are read remotely from their URI.
					task.execute(audioItem.getUri());
				} else {
					// Handle audio from raw or asset file
					pendingTrackInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						this.trackInfoTask = task;
						AssetFileDescriptor fd;
						try {
							String filename = audioItem.getUri();
							// Asset files sit under the playlist's folder when it has one; with
							// folder "audio" and URI "ep1.mp3" the path is "audio/ep1.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = filename;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + filename;
							}
							fd = getAssets().openFd(path);
							task.execute(fd);
						} catch (IOException e) {
							// On an open failure the task and pending item are cleared and an
							// error is posted to the UI thread, so the dialog is not left waiting.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null)
								uiHandler.post(new TrackInfoErrorRunnable(this, audioItem));
						}
					} else {
						StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
						this.trackInfoTask = task;
						// Files that are not assets are read from their URI as a stream.
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Without a pending item there is nothing to fetch; a failure is posted to the UI
				// thread and an analytics event is recorded.
				if (uiHandler != null)
					uiHandler.post(new TrackInfoFailureRunnable(this));
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.showInterstitial(this);
		getSupportActionBar();

		// The playback preference is read again on each start, so changes made in the preferences
		// screen apply.
		repeatMode = PodcastPreferences.getPlaybackMode(this);
		// Looked up again because onStop nulls it.
		progressBar = (SeekBar) findViewById(R.id.progress_bar);

		// Bind to the audio service
		bindAudioService();

		// Bind to the AudioCache service
		if (!this.audioCacheBound && !this.audioCacheBinding) {
			this.audioCacheBinding = true;
			Intent audioCacheIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
			bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register broadcast receiver
		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast2994$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast2994$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
			intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast2994$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter2);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter3.addAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter3.addAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter3.addAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter3.addAction("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.ERROR");
			intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast2994$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter3);
			}
		}

		Analytics.startPageTracking(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AudioService service = audioService;

		// Save the expandable playlist
		if (playlistExpandable && !Podcast2994_PlaylistManager.isSaving(this))
			savePlaylist();

		// Clean up playlist async tasks
		if (playlistLoadTask != null) {
			// An unfinished cache refresh task is cancelled so it does not outlive the visible
			// activity.
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Disconnect the service connection
		if (audioServiceConnected || audioServiceBinding) {
			this.unbindService(audioServiceConnection);
			audioServiceConnected = false;
			audioServiceBinding = false;
		}

		// Disconnect from the audio cache service
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// The adapter drops its cache store before the cache service is unbound, so rows stop
		// querying it.
		if (adapter != null)
			adapter.setCacheStore(null);

		if (audioCacheBound || audioCacheBinding) {
			this.unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		// Unregister the broadcast receiver
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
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

		// Release views so that they can be garbage collected
		trackTitleView = null;
		progressBar = null;

		// Allow new refresh
		hideRefreshIndicator();

		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adapter positions plus listOffset give the playlist index; the detail screen receives
		// the index and the whole playlist as a parcel.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast2994_Episode.class);
			// CLEAR_TOP brings back an episode screen already in the task instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}


		// Default list item selection.
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Applies the mode to the service and playlist and stores its name as REPEAT_MODE, which the
	 * repeat indicator in onClick reads to pick the next mode; a non-empty message is shown in the
	 * reused toast.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		// Apply the setting to the player
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save this as current mode
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			// Display a short message indicating current mode
			if (message != null && message.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	void showCurrentTime(String time) {
		// The time view is looked up lazily and cached, shared with the audio service receiver.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	void stopProgressUpdates() {
		// Removes pending update callbacks from the progress bar's message queue; nothing happens
		// once onStop has released the bar.
		if (progressBar != null)
			progressBar.removeCallbacks(updateRunnable);
	}

	void setTrackTitle(String value) {
		// Stores the text so onSaveInstanceState can restore it even when the view is not found.
		statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here fall through to ActionBarHelper and then the superclass.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.preferences:
		{
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;
		}
		case R.id.refresh:
			// The scroll position is saved first so refreshListAdapter restores it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast2994");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// The shuffle items stay unhandled, so they go on to ActionBarHelper.
		case R.id.shuffle_mode_on:
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items are handled only once a playlist exists.
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction());
				Podcast2994.this.startService(stopIntent);
			}
			handled = true;
			break;
		}
		case R.id.goto_current_track: {
			if (playlist == null || audioService == null) {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			} else {
				// Check if audio service is playing this playlist before showing
				// current item
				boolean currentPlayerPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (currentPlayerPlaylist && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast2994_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
			}
			handled = true;
			break;
		}
		default:
			handled = false;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the activity to the audio service.
	 */
	void bindAudioService() {
		if (!audioServiceConnected && !audioServiceBinding) {
			// Set before bindService, so calls from the cache receiver or playTrackAt before the
			// connection completes do not bind again.
			audioServiceBinding = true;
			Intent audioServiceIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			audioServiceIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Checks whether the audio service is running with this playlist.
	 * 
	 * @return true if the audio service has this playlist attached
	 */
	boolean isCurrentPlaylistPlaying() {

		// Check if audio service is running with this playlist
		boolean currentPlayerPlaylist = audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return currentPlayerPlaylist;
	}

	/**
	 * Makes the item the playlist's current one, attaches the playlist to the service and sends
	 * its play action with the index. The item is read from the adapter at the same index, which
	 * assumes adapter positions equal playlist indices.
	 */
	private void playTrackAt(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setRememberPosition(true);
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
				if (audioCacheService != null) {
					// A cached progress of 0 or more is sent as SEEK_TO; after a rewind it is 0,
					// so playback starts from the beginning; negative values are left out.
					int offset = audioCacheService.getProgress(audioItem.getUri());
					if (offset >= 0)
						intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", offset);
				}
				Podcast2994.this.startService(intent);
				// Forces setTrackTitle to look the view up again.
				trackTitleView = null;

				// Make sure the audio service is bound
				if (!audioServiceConnected) {
					audioServiceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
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
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}

	@Override
	public void onClick(View whichView) {
		if (whichView == null)
			return;
		int id = whichView.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				Intent intent = new Intent(audioService.getPlayAction());
				// Plays the playlist's current index, or 0 when no playlist exists.
				int index = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
				intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
				Podcast2994.this.startService(intent);
				
				Analytics.trackEvent("Podcast", "Play", "Podcast2994");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction());
				Podcast2994.this.startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				Podcast2994.this.startService(intent);
			}
		} else if (id == R.id.prev) {
			// When the service plays this playlist, previous/next go to the service and start
			// playback; otherwise only the playlist's cursor moves and the list redraws.
			if (isCurrentPlaylistPlaying()) {
				// Go to previous track and start playing previous track
				Intent intent = new Intent(audioService.getPreviousAction());
				Podcast2994.this.startService(intent);
			} else if (playlist != null) {
				// Switch to previous track but don't start playing it
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				// Go to next track and start playing next track
				Intent intent = new Intent(audioService.getNextAction());
				Podcast2994.this.startService(intent);
			} else if (playlist != null) {
				// Switch to next track but don't start playing it
				playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			ShuffleMode mode = getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
		} else if (id == R.id.indicator_repeat_box) {
			SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
			// The stored name was written by applyRepeatMode with mode.name(); a missing value
			// reads as OFF, and a string that is not a RepeatMode name makes valueOf throw.
			RepeatMode mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			// Each tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
			switch (mode) {
			case OFF:
				applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
				break;
			case ONE_TRACK:
				applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
				break;
			case ALL_TRACKS:
				applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items carry the adapter position as their item id and the action as their group id;
		// onContextItemSelected adds listOffset back and switches on the group.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null)
				menu.setHeaderTitle(audioItem.getTitle());
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Remote downloadable items not yet cached get the download, cancel and stream
				// options; any other item gets the play, pause, stop, rewind and delete options.
				if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.isLocal() && !audioCacheService.isCached(audioItem.getUri())) {
					// Item can be downloaded or streamed
					String uri = audioItem.getUri();
					boolean notDownloaded = false;
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getStatus(uri);
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing; download-and-play is also hidden while it streams.
						notDownloaded = state != CacheState.QUEUED
								&& state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING;
					}
					if (notDownloaded) {
						if (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING)
							menu.add(11, info.position, 0,
									R.string.podcast_context_menu_download_and_play);
						menu.add(12, info.position, 0,
								R.string.podcast_context_menu_download);
					}
					
					// Cancel download option
					String downloadUri = audioItem.getUri();
					boolean isDownloading = audioCacheService != null
							&& audioCacheService.getStatus(downloadUri) == CacheState.DOWNLOADING;
					if (isDownloading) {
						menu.add(13, info.position, 0,
								R.string.podcast_context_menu_cancel_download);
					}

					// Stream option
					String streamUri = audioItem.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						CacheState streamState = audioCacheService.getStatus(streamUri);
						// Stream is offered unless the item is streaming, downloading, downloaded
						// or playing, so a queued item can still be streamed.
						canStream = streamState != CacheState.STREAMING
								&& streamState != CacheState.DOWNLOADING
								&& streamState != CacheState.DOWNLOADED
								&& streamState != CacheState.PLAYING;
					}
					if (canStream) {
						menu.add(14, info.position, 0,
								R.string.podcast_context_menu_stream);
					}

					boolean isCurrentItem = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentItem && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.podcast_context_menu_pause);
					}
					if (isCurrentItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0,
									R.string.podcast_context_menu_rewind);
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.podcast_context_menu_rewind);
					}
				} else {
					// Item is downloaded or plays without downloading
					boolean isCurrentItem = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					PlayerState currentState = playlist.getPlayerState();
					// Play is offered unless this item is the current one and the playlist's state
					// is Playing.
					if (!isCurrentItem || currentState != PlayerState.Playing)
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);

					if (isCurrentItem) {
						if (currentState == PlayerState.Playing
								|| currentState == PlayerState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.podcast_context_menu_pause);
						}
						// Stop is offered for the current item in any state other than Stopped.
						if (currentState != PlayerState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.podcast_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0,
									R.string.podcast_context_menu_rewind);
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.podcast_context_menu_rewind);
					}

					// Delete option
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(19, info.position, 0,
								R.string.podcast_context_menu_delete);
					}
				}
			}
			// Show the option to share this track
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		// An item id of -1 is not one of the items added in onCreateContextMenu, so it goes to the
		// superclass.
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String listening = describeItem(audioItem);
							if (listening.length() == 0) {
								String activityTitle = ActionBarHelper.getActivityTitle(this, themeId);
								listening = getString(R.string.listening_to) + " " + activityTitle;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// The dialog's onPrepareDialog starts the info fetch for
						// pendingTrackInfoItem.
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioCacheItem = playlist.getItem(position);
					// Live streams and non-downloadable items are skipped. A bound cache service
					// downloads directly; otherwise a DOWNLOAD intent carries the URI and the
					// AUTOPLAY extra that the cache receiver checks to start playback.
					if (audioCacheItem != null && audioCacheItem.isDownloadable()
							&& !audioCacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioCacheItem.getUri(), false, true);
						} else {
							// Start downloading audio item
							Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioCacheItem.getUri());
							intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast2994");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioCacheItem = playlist.getItem(position);
					if (audioCacheItem != null && audioCacheItem.isDownloadable()
							&& !audioCacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioCacheItem.getUri(), false, false);
						} else {
							// Start downloading audio item
							Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioCacheItem.getUri());
							intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel works only through the bound cache service; no intent path exists here.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioCacheItem = playlist.getItem(position);
					if (audioCacheItem != null) {
						audioCacheService.cancelDownload(audioCacheItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(position);
				Analytics.trackEvent("Podcast", "Play", "Podcast2994");
				break;
			case 15:
				playTrackAt(position);
				Analytics.trackEvent("Podcast", "Play", "Podcast2994");
				break;
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setRememberPosition(true);
					Intent intent = new Intent(audioService.getPauseAction());
					Podcast2994.this.startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setRememberPosition(true);
					Intent intent = new Intent(audioService.getStopAction());
					Podcast2994.this.startService(intent);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean currentPlayerPlaylist = playlist.isSamePlaylist(audioService
							.getPlaylist());
					// For the playing item the service seeks to 0 as well; for any other item only
					// the cache's stored progress is reset, which needs the cache service.
					if (currentPlayerPlaylist && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setRememberPosition(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							// Reset to 0 so a later playTrackAt sends SEEK_TO 0 instead of
							// resuming.
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						}
					}

					// The list redraws only when something was reset, so rows drop the progress
					// display.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(position);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							// A bound cache service deletes directly; otherwise a DELETE intent is
							// sent, and the DELETED broadcast leads the cache receiver to show a
							// toast.
							audioCacheService.deleteItem(deleteItem.getUri());
						} else {
							// Ask the cache service to delete the file
							Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", deleteItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly, skipping the handled flag.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	private void setAsRingtone(final int position, final int type) {
		// Setting a ringtone needs mounted external storage; otherwise a toast names the requested
		// sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position)
						: null;
				if (audioItem != null) {
					// Live streams are refused with a message naming the sound type.
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist's folder and the type; its
						// result comes back as a broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

}
