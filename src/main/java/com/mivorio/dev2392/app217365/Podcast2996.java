/*
 * A list screen for one podcast's episodes that drives playback, downloads and sharing through
 * services that run apart from it. onCreate either builds the playlist at once from bundled
 * resource arrays or asks the playlist manager to load one, whose result arrives through the
 * playlist receiver; onStart binds the audio and cache services and registers four receivers, and
 * onStop undoes each step. The playlist field is shared by the screen, the list adapter and the
 * audio service, which receives it before each play request so that TRACK_INDEX extras refer to
 * the same list.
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
import android.os.Build;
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

public class Podcast2996
		extends
			SherlockListActivity
		implements
			android.view.View.OnClickListener
{
	/**
	 * Used to post track-info error callbacks back onto the thread that created the activity.
	 */
	private final Handler handler;
	/**
	 * True while the track info dialog is showing; it is saved in the bundle and, when set, makes
	 * onCreate request the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	private TextView trackTitleView;
	private View trackInfoView;
	/**
	 * Stays -1 until onCreate asks ActionBarHelper for this activity's theme index.
	 */
	int themeIndex = -1;
	boolean trackInfoRequested;
	/**
	 * Overwritten from the preferences in onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private ServiceConnection audioConnection;
	private Podcast2996$AudioServiceReceiver audioReceiver;
	/**
	 * Cleared with audioCacheBound in onStop; onStart binds the cache service only while both are
	 * false.
	 */
	boolean audioServiceBound;
	private ServiceConnection cacheConnection;
	private Podcast2996$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Set when the cache service bind is issued in onStart, so a second start does not bind it
	 * again.
	 */
	boolean audioCacheBound;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it and hideRefreshProgress clears it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * Whether the playlist comes from the manager rather than fixed resource arrays; it decides
	 * whether onStop saves the playlist.
	 */
	private boolean playlistIsExpandable;
	private Podcast2996$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The item whose info the progress dialog is fetching; saved in the bundle so a recreated
	 * screen starts the fetch again.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Last text set as the track title, kept so it survives recreation.
	 */
	private String statusText;
	TextView currentTimeView;
	private ImageView backgroundImage;
	/**
	 * Cleared through clearExpandTask.
	 */
	CacheStore expandTask;
	/**
	 * The running cache-state refresh, cancelled in onStop.
	 */
	CacheStateRefreshTask loadCacheTask;
	/**
	 * The running track-info fetch, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Null until the cache connection supplies it; every use checks it, and download, delete and
	 * rewind fall back to intents or skip the step when it is null.
	 */
	AudioCacheService cacheService;
	private Toast toast;
	/**
	 * The playlist shown in the list; null until built in onCreate or delivered by the playlist
	 * receiver.
	 */
	Playlist playlist;
	/**
	 * Null until the audio connection supplies it and again after onDestroy, so every caller
	 * checks it.
	 */
	AudioService audioService;
	/**
	 * With audioBindingPending, keeps bindAudioService from binding twice; onStop clears both
	 * after unbinding.
	 */
	boolean audioConnected;
	private boolean isRetainingInstance;
	private boolean audioBindingPending;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * The ringtone, notification and alarm context actions check these flags before acting; only
	 * the share menu starts enabled.
	 */
	private boolean ringtoneMenuEnabled;
	private boolean notificationMenuEnabled;
	private boolean alarmMenuEnabled;
	private boolean shareMenuEnabled;
	/**
	 * When true the share item uses a ShareActionProvider; when false the item is removed from the
	 * options menu.
	 */
	private boolean shareActionEnabled;
	private Podcast2996$PlaylistManagerReceiver playlistReceiver;
	SeekBar seekBar;
	/**
	 * Repeats PodcastBlinkRunnable, which reads blinkVisible.
	 */
	private RepeatingTask playerStateListener;
	// Whether the next blink shows the current time (PodcastBlinkRunnable).
	boolean blinkVisible;
	/**
	 * Runs PodcastProgressRunnable.
	 */
	Runnable refreshRunnable;
	/**
	 * Vertical scroll offset of the info dialog's text, read from its scroll view in
	 * onSaveInstanceState and restored after layout.
	 */
	int trackInfoScrollY;
	/**
	 * The five track-info strings below fill the info dialog in onPrepareDialog and are saved
	 * across recreation.
	 */
	String trackInfoTitle;
	String trackInfoDescription;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Added to list positions and context-menu item ids to turn them into playlist indices.
	 */
	private int indexOffset;
	
	/**
	 * Sets the default flags and builds the handler, both service connections and the repeating
	 * runnables, each of which holds this activity.
	 */
	public Podcast2996()
	{
		this.toast = null;
		this.audioConnected = false;
		this.audioBindingPending = false;
		this.ringtoneMenuEnabled = false;
		this.notificationMenuEnabled = false;
		this.alarmMenuEnabled = false;
		this.shareMenuEnabled = true;
		this.shareActionEnabled = false;
		this.trackInfoRequested = false;
		this.handler = new Handler();
		this.audioConnection = new PodcastAudioServiceConnection(this);
		this.cacheConnection = new PodcastCacheServiceConnection(this);
		this.playerStateListener = new RepeatingTask(new PodcastBlinkRunnable(this));
		this.refreshRunnable = new PodcastProgressRunnable(this);
	}
	
	/**
	 * Builds share text for one item as the listening_to prefix, the title, an optional bracket of
	 * album, artist and formatted date, then the URI. Only non-empty fields enter the bracket, and
	 * it is left out when all three are empty; for example title T and artist A alone give
	 * "listening_to T (A) uri". Without a title the text is just the prefix and the URI, and with
	 * neither it returns an empty string so callers can substitute the activity title.
	 */
	private String describeNowPlaying(final AudioItem audioItem)
	{
		String text = "";
		if (audioItem != null)
		{
			final String listeningTo = this.getString(R.string.listening_to);
			final String title = audioItem.getTitle();
			if (title != null && title.length() > 0)
			{
				String description = String.valueOf(listeningTo) + " " + title;
				final String album = audioItem.getAlbum();
				final boolean hasAlbum = album != null && album.length() > 0;
				final String artist = audioItem.getArtist();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final String date = audioItem.getPubDate();
				final boolean hasDate = date != null && date.length() > 0;
				if (hasAlbum || hasArtist || hasDate)
				{
					String details = String.valueOf(description) + " (";
					if (hasAlbum)
					{
						String albumDetails = String.valueOf(details) + album;
						if (hasArtist)
						{
							albumDetails = String.valueOf(albumDetails) + ", " + artist;
						}
						if (hasDate)
						{
							// The date string is parsed by DateParser and formatted by DateUtils
							// only when it is non-empty, so an item without a date never reaches
							// the parser.
							albumDetails = String.valueOf(albumDetails) + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
						}
						details = albumDetails;
					}
					else if (hasArtist)
					{
						String artistDetails = String.valueOf(details) + artist;
						if (hasDate)
						{
							artistDetails = String.valueOf(artistDetails) + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
						}
						details = artistDetails;
					}
					else if (hasDate)
					{
						details = String.valueOf(details) + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
					}
					description = String.valueOf(details) + ")";
				}
				// The description always starts with the prefix and title here, so it is non-empty
				// and a space always separates it from the URI.
				if (description.length() > 0)
				{
					description = String.valueOf(description) + " ";
				}
				text = String.valueOf(description) + audioItem.getUri();
			}
			else
			{
				final String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
				{
					text = String.valueOf(listeningTo) + " " + audioItem.getUri();
				}
			}
		}
		return text;
	}
	
	static String formatTime(final int position)
	{
		return TimeFormatter.formatTime(position);
	}
	
	/**
	 * Checks external storage, the playlist, the index and the track type in that order, showing a
	 * toast for the first that fails. Only a non-live track is passed to SetRingtoneService
	 * together with the playlist folder and the ringtone type; the outcome comes back as a
	 * broadcast to the ringtone receiver. getRingtoneTypeName throws for types other than 1, 2 and
	 * 4, which are the only ones the context menu passes.
	 */
	private void setAsRingtone(final int index, final int ringtoneType)
	{
		// "mounted" is Environment.MEDIA_MOUNTED; read-only or absent storage takes the toast
		// branch below.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (this.playlist == null)
			{
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
			else
			{
				AudioItem item = null;
				if (this.playlist.isValidIndex(index))
				{
					item = this.playlist.getItem(index);
				}
				if (item == null)
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else if (item.getTrackType().isLiveStream())
				{
					Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
				}
				else
				{
					final Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
					intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					this.startService(intent);
				}
			}
		}
		else
		{
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates the adapter on first use, otherwise points the existing adapter at the current
	 * playlist, then scrolls back to the row and pixel offset that savePlaybackState stored under
	 * listIndex and listTop. A null cache service is not pushed onto an existing adapter, so it
	 * keeps the store it already has; a null list view does nothing.
	 */
	private void refreshListAdapter(final ListView listView)
	{
		if (listView != null)
		{
			if (this.getListAdapter() == null)
			{
				// The new adapter gets the cache service as it is now, which may still be null
				// before the cache connection completes.
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast2996));
			}
			else
			{
				final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(this.playlist);
					if (this.cacheService != null)
					{
						adapter.setCacheStore(this.cacheService);
					}
				}
			}
			final SharedPreferences preferences = this.getPreferences(0);
			if (preferences != null)
			{
				// Defaults of 0 and 0 put the first row at the top when nothing was saved.
				this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
			}
		}
	}
	
	static void refreshList(final Podcast2996 podcast2996, final ListView listView)
	{
		podcast2996.refreshListAdapter(listView);
	}
	
	/**
	 * Applies the mode to the service and the playlist, writes it as REPEAT_MODE to the
	 * preferences file the repeat button reads back, then shows text in a single reused toast.
	 * Null or empty text, as passed from the options menu, shows no toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String text)
	{
		if (this.audioService != null)
		{
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null)
		{
			this.playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so the repeat button's next press already reads the
				// new mode and continues the cycle from it.
				edit.commit();
			}
		}
		if (text != null && text.length() > 0 && text != null && text.length() > 0)
		{
			// One toast is created lazily and reused, so quick presses replace its text instead of
			// queueing several toasts.
			if (this.toast == null)
			{
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null)
			{
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Stores the text so onSaveInstanceState can keep it, then looks up the title view lazily;
	 * playTrack and onStop drop the cached view so it is found again in the current layout.
	 */
	private void setTrackTitle(final String statusText)
	{
		this.statusText = statusText;
		if (this.trackTitleView == null)
		{
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null)
		{
			this.trackTitleView.setText(statusText);
		}
	}
	
	static boolean access$3000()
	{
		return false;
	}
	
	/**
	 * True only when the cache service is connected and its path for the URI names an existing
	 * file; a null or empty URI gives false without asking the service.
	 */
	static boolean isDownloaded(final Podcast2996 podcast2996, final String s)
	{
		return podcast2996.cacheService != null && s != null && s.length() > 0 && new File(podcast2996.cacheService.getPath(s)).exists();
	}
	
	/**
	 * Marks the index current, hands the playlist to the service and starts its play action with
	 * TRACK_INDEX and, when the cache holds a saved position, SEEK_TO. Nothing is started while
	 * the service is not connected. When no connection is recorded, a bind is issued with the same
	 * intent and audioBindingPending is set so bindAudioService does not bind again.
	 */
	private void playTrack(final int currentIndex)
	{
		if (this.playlist != null)
		{
			this.playlist.setCurrentIndex(currentIndex);
		}
		// Requires the list adapter to exist; the item is read through it at the same index passed
		// to the service.
		final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(currentIndex);
		if (audioItem != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.syncPlaylist();
			this.audioService.setRememberPosition(true);
			final Intent intent = new Intent(this.audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentIndex);
			if (this.cacheService != null)
			{
				final int resumePosition = this.cacheService.getProgress(audioItem.getUri());
				// A stored position of 90000, for example, is sent as SEEK_TO 90000; a negative
				// value adds no extra, so playback starts where the service chooses.
				if (resumePosition >= 0)
				{
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", resumePosition);
				}
			}
			this.startService(intent);
			this.trackTitleView = null;
			if (!this.audioConnected)
			{
				this.audioBindingPending = true;
				this.bindService(intent, this.audioConnection, 1);
			}
		}
	}
	
	/**
	 * Hands playlist to the audio service after carrying over its playing position. With no
	 * service playlist it is attached directly; if the service's playlist matches the screen's,
	 * only the player state is copied. A service holding a different playlist returns early
	 * untouched. For the same playlist in another instance, the service's index is kept while it
	 * still holds the current item; otherwise the item is searched in the new list, first as an
	 * item then by URI. Example: service index 3 no longer holds current item X, X sits at 5 in
	 * the new list, so 5 is set.
	 */
	static void attachPlaylist(final Podcast2996 podcast2996, final Playlist playlist)
	{
		if (podcast2996.audioService != null && playlist != null)
		{
			final Playlist servicePlaylist = podcast2996.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (!servicePlaylist.matches(podcast2996.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(playlist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// An index of -1, or one whose item differs from what the service is playing,
					// cannot be trusted, so the current item is searched for instead.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), podcast2996.audioService.getCurrentItem()))
					{
						final AudioItem currentItem = podcast2996.audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = playlist.indexOf(currentItem);
							if (index == -1)
							{
								index = playlist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or one outside the new list leaves its current index as it
					// was.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlayerState(podcast2996.audioService.getPlayerState());
			}
			podcast2996.audioService.setPlaylist(playlist);
			podcast2996.audioService.syncPlaylist();
		}
	}
	
	static boolean access$3600()
	{
		return false;
	}
	
	/**
	 * Maps the ringtone types used by the context menu to display names for toasts; any value
	 * other than 1, 2 or 4 throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type)
	{
		switch (type)
		{
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
			case 1:
			{
				return this.getString(R.string.ringtone);
			}
			case 2:
			{
				return this.getString(R.string.notification_sound);
			}
			case 4:
			{
				return this.getString(R.string.alarm_sound);
			}
		}
	}
	
	static boolean access$4000()
	{
		return true;
	}
	
	/**
	 * The three-argument form exists from API 33; here it marks each receiver as not exported, and
	 * older versions use the two-argument form.
	 */
	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= 33)
		{
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Clears the pending info item and returns null.
	 */
	static AudioItem clearPendingTrackInfoItem(final Podcast2996 podcast2996)
	{
		podcast2996.pendingTrackInfoItem = null;
		return null;
	}
	
	/**
	 * The repeat mode the playlist receiver gives every loaded or expanded playlist.
	 */
	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}
	
	/**
	 * Resets the info dialog's saved scroll offset and returns 0.
	 */
	static int resetTrackInfoScroll(final Podcast2996 podcast2996)
	{
		podcast2996.trackInfoScrollY = 0;
		return 0;
	}
	
	static boolean access$4800()
	{
		return false;
	}
	
	/**
	 * Drops the finished or cancelled info task and returns null.
	 */
	static TrackInfoTask clearTrackInfoTask(final Podcast2996 podcast2996)
	{
		podcast2996.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Asks the playlist manager to rebuild the playlist from the episode resource arrays and save
	 * it to the playlist file, and shows the refresh spinner until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it. The template playlist sent along carries the path, manual
	 * advance, play order, repeat mode and detail screen the built playlist should use. If the
	 * builder returns null the user is told and the list is redrawn with the playlist already
	 * held.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.EXPAND", null, this, Podcast2996_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistExpander(this).setPath("Podcast2996/podcast_playlist_217365_2392_2996").setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev2392.app217365.Podcast2996_Episode").build();
		if (newPlaylist != null)
		{
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2996_track_files);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2996_track_titles);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2996_track_descriptions);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2996_track_types);
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2996_playlist.json");
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			this.refreshListAdapter(this.getListView());
		}
	}
	
	/**
	 * Gives the play order for new and loaded playlists; the local starts as SEQUENTIAL, so that
	 * is the value returned.
	 */
	final ShuffleMode getPlayOrder()
	{
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (this.playlist != null)
			{
				shuffleMode = this.playlist.getShuffleMode();
			}
			else if (this.audioService != null)
			{
				shuffleMode = this.audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Records the first visible row and its pixel offset so refreshListAdapter can scroll back
	 * with setSelectionFromTop; an empty list stores offset 0. With a playlist, its player state
	 * name and current index are saved as well. Called from onPause and before each manual
	 * refresh.
	 */
	private void savePlaybackState()
	{
		final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		// The first child is the first visible row; its top is 0 or negative when partly scrolled
		// off, so -40 means 40 pixels of that row are hidden.
		final View childAt = this.getListView().getChildAt(0);
		int top;
		if (childAt == null)
		{
			top = 0;
		}
		else
		{
			top = childAt.getTop();
		}
		final SharedPreferences preferences = this.getPreferences(0);
		if (preferences != null)
		{
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);
				if (this.playlist != null)
				{
					edit.putString("playerState", this.playlist.getPlayerState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * Finds the time view lazily and does nothing when the layout has none; onStop does not clear
	 * this cached view.
	 */
	static void setCurrentTime(final Podcast2996 podcast2996, final String text)
	{
		if (podcast2996.currentTimeView == null)
		{
			podcast2996.currentTimeView = (TextView) podcast2996.findViewById(R.id.time_current);
		}
		if (podcast2996.currentTimeView != null)
		{
			podcast2996.currentTimeView.setText(text);
		}
	}
	
	static void showTrackTitle(final Podcast2996 podcast2996, final String trackTitle)
	{
		podcast2996.setTrackTitle(trackTitle);
	}
	
	/**
	 * True when the service is connected and holds the same playlist as the screen; the receivers
	 * and the prev and next buttons use it to choose between commanding the service and moving the
	 * local playlist.
	 */
	final boolean isPlayingOwnPlaylist()
	{
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. While the service has something playing, the text is
	 * the service's now-playing text, unless it is the no_track placeholder, followed by the
	 * current item's URI. Otherwise the playlist's current item is described by
	 * describeNowPlaying, and if both give nothing the text names the activity title.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		if (this.audioService != null && this.audioService.hasNowPlaying())
		{
			final String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null
				&& nowPlaying.length() > 0
				&& !nowPlaying.equals(this.getString(R.string.no_track)))
			{
				text = String.valueOf(this.getString(R.string.listening_to)) + " " + nowPlaying;
			}
			final AudioItem item = this.audioService.getCurrentItem();
			if (item != null)
			{
				if (text.length() > 0)
				{
					text = String.valueOf(text) + " ";
				}
				text = String.valueOf(text) + item.getUri();
			}
		}
		else if (this.playlist != null
			&& this.playlist.getCurrentIndex() != -1)
		{
			text = this.describeNowPlaying(this.playlist.getCurrentItem());
		}
		if (text.length() == 0)
		{
			text = String.valueOf(this.getString(R.string.listening_to)) + " " + ActionBarHelper.getActivityTitle(this, this.themeIndex);
		}
		final Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", text);
		return intent;
	}
	
	/**
	 * Swaps the refresh item for an indeterminate progress view; before the options menu exists
	 * the request is stored in startProgressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (this.refreshItem != null)
		{
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenReady = false;
		}
		else
		{
			this.startProgressWhenReady = true;
		}
	}
	
	/**
	 * Removes the spinner and clears any stored request so a later menu rebuild does not show it
	 * again.
	 */
	final void hideRefreshProgress()
	{
		if (this.refreshItem != null)
		{
			this.refreshItem.setActionView(null);
		}
		this.startProgressWhenReady = false;
	}
	
	/**
	 * Replaces the task reference with a new refresh task and runs it; onStop cancels only the
	 * latest one.
	 */
	static void startCacheStateRefresh(final Podcast2996 podcast2996)
	{
		podcast2996.loadCacheTask = new CacheStateRefreshTask(podcast2996);
		if (podcast2996.loadCacheTask != null)
		{
			podcast2996.loadCacheTask.execute(new Void[0]);
		}
	}
	
	/**
	 * Sends the current playlist to the manager service to be written to the playlist file; the
	 * result returns as PLAYLIST_SAVED, which the playlist receiver ignores.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.SAVE", null, this, Podcast2996_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2996_playlist.json");
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", this.playlist);
		this.startService(intent);
	}
	
	/**
	 * Binds at most once per start: a bind that is pending or connected is left alone, and onStop
	 * clears both flags after unbinding so the next onStart binds again.
	 */
	final void bindAudioService()
	{
		if (!this.audioConnected && !this.audioBindingPending)
		{
			this.audioBindingPending = true;
			final Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			this.bindService(intent, this.audioConnection, 1);
		}
	}
	
	static CacheStore clearExpandTask(final Podcast2996 podcast2996)
	{
		podcast2996.expandTask = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Handles the player buttons. Play, pause and stop act only when the service is connected;
	 * prev and next command the service only while it plays this screen's playlist, and otherwise
	 * just move the local playlist's current index and redraw the list. The repeat box cycles the
	 * stored repeat mode.
	 */
	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			final int id = view.getId();
			if (id == R.id.play)
			{
				if (this.audioService != null)
				{
					// Play always re-sends the playlist so TRACK_INDEX refers to it; with no
					// playlist index 0 is requested.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.syncPlaylist();
					final Intent intent = new Intent(this.audioService.getPlayAction());
					int currentIndex;
					if (this.playlist != null)
					{
						currentIndex = this.playlist.getCurrentIndex();
					}
					else
					{
						currentIndex = 0;
					}
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					this.startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast2996");
				}
			}
			else if (id == R.id.pause)
			{
				if (this.audioService != null)
				{
					this.startService(new Intent(this.audioService.getPauseAction()));
				}
			}
			else if (id == R.id.stop)
			{
				if (this.audioService != null)
				{
					this.startService(new Intent(this.audioService.getStopAction()));
				}
			}
			else if (id == R.id.prev)
			{
				if (this.isPlayingOwnPlaylist())
				{
					this.startService(new Intent(this.audioService.getPreviousAction()));
				}
				else if (this.playlist != null)
				{
					this.playlist.moveToPrevious();
					final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
					if (baseAdapter != null)
					{
						baseAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (this.isPlayingOwnPlaylist())
				{
					this.startService(new Intent(this.audioService.getNextAction()));
				}
				else if (this.playlist != null)
				{
					this.playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
					final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
					if (baseAdapter != null)
					{
						baseAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				ShuffleMode shuffleMode;
				if (this.getPlayOrder() == ShuffleMode.SEQUENTIAL)
				{
					shuffleMode = ShuffleMode.SHUFFLE;
				}
				else
				{
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles from the stored REPEAT_MODE, OFF when unset: OFF to ONE_TRACK, ONE_TRACK
				// to ALL_TRACKS, ALL_TRACKS back to OFF. setRepeatMode stores the new value so the
				// next press continues the cycle; a stored name that is not a RepeatMode constant
				// makes valueOf throw.
				switch (RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name())))
				{
					case OFF:
					{
						this.setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
						break;
					}
					case ONE_TRACK:
					{
						this.setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
						break;
					}
					case ALL_TRACKS:
					{
						this.setRepeatMode(RepeatMode.OFF, "Repeat is off.");
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Runs a row action from the context menu: the item id is the list position, shifted by
	 * indexOffset into a playlist index, and the group id picks the action added in
	 * onCreateContextMenu. Unknown groups and items with id -1 go to the superclass; every handled
	 * group reports true even when its guard skips the action.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem)
	{
		final int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1)
		{
			// With indexOffset 0, long-pressing the fourth row gives item id 3 and playlist index
			// 3.
			final int index = this.indexOffset + itemId;
			final int groupId = menuItem.getGroupId();
			// Groups 1, 2 and 3 set ringtone types 1, 2 and 4, 4 shares, 6 opens track info, and
			// 11 to 19 are download-and-play, download, cancel, stream, play, pause, stop, rewind
			// and delete.
			switch (groupId)
			{
				default:
				{
					return super.onContextItemSelected(menuItem);
				}
				case 2:
				{
					if (this.notificationMenuEnabled)
					{
						this.setAsRingtone(index, 2);
					}
					break;
				}
				case 1:
				{
					if (this.ringtoneMenuEnabled)
					{
						this.setAsRingtone(index, 1);
					}
					break;
				}
				case 3:
				{
					if (this.alarmMenuEnabled)
					{
						this.setAsRingtone(index, 4);
					}
					break;
				}
				case 4:
				{
					if (this.shareMenuEnabled)
					{
						Intent intent = null;
						if (this.playlist == null)
						{
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
						else
						{
							final AudioItem item = this.playlist.getItem(index);
							if (item != null)
							{
								String text = this.describeNowPlaying(item);
								if (text.length() == 0)
								{
									text = String.valueOf(this.getString(R.string.listening_to)) + " " + ActionBarHelper.getActivityTitle(this, this.themeIndex);
								}
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", text);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						if (intent != null)
						{
							this.startActivity(intent);
						}
					}
					break;
				}
				case 6:
				{
					if (this.playlist != null)
					{
						final AudioItem item = this.playlist.getItem(index);
						if (item != null)
						{
							item.getTrackType().isLiveStream();
							this.pendingTrackInfoItem = item;
							// The progress dialog's onPrepareDialog starts the fetch for
							// pendingTrackInfoItem, so the item must be set before this call.
							this.showDialog(3);
						}
					}
					break;
				}
				case 16:
				{
					if (this.audioService != null)
					{
						boolean isCurrent = false;
						if (this.playlist != null)
						{
							final boolean isOwnPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
							if (isOwnPlaylist && this.playlist.isCurrentIndex(index))
							{
								isCurrent = true;
							}
						}
						// Pause and stop act only on the row that is the service's current track
						// in this same playlist; other rows are ignored.
						if (isCurrent)
						{
							this.audioService.syncPlaylist();
							this.audioService.setRememberPosition(true);
							this.startService(new Intent(this.audioService.getPauseAction()));
						}
					}
					break;
				}
				case 17:
				{
					if (this.audioService != null)
					{
						boolean isCurrent = false;
						if (this.playlist != null)
						{
							final boolean isOwnPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
							if (isOwnPlaylist && this.playlist.isCurrentIndex(index))
							{
								isCurrent = true;
							}
						}
						if (isCurrent)
						{
							this.audioService.syncPlaylist();
							this.audioService.setRememberPosition(true);
							this.startService(new Intent(this.audioService.getStopAction()));
						}
					}
					break;
				}
				case 18:
				{
					if (this.audioService != null && this.playlist != null)
					{
						boolean rewound = false;
						// For the playing row the service seeks to 0 and the saved cache progress
						// is reset; for any other row only the saved progress is cleared, which
						// needs the cache service. The list is redrawn only when one of these
						// happened.
						if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
						{
							this.audioService.syncPlaylist();
							this.audioService.setRememberPosition(true);
							this.audioService.seekTo(0);
							if (this.cacheService != null)
							{
								this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
							}
							rewound = true;
						}
						else if (this.cacheService != null)
						{
							this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
							rewound = true;
						}
						if (rewound)
						{
							final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
							if (baseAdapter != null)
							{
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 12:
				{
					if (this.playlist != null)
					{
						final AudioItem item = this.playlist.getItem(index);
						if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream())
						{
							// With the cache service connected the download starts directly;
							// otherwise a DOWNLOAD intent is sent with AUTOPLAY false, so the
							// cache receiver will not start playback.
							if (this.cacheService != null)
							{
								this.cacheService.startDownload(item.getUri(), false, false);
								break;
							}
							final Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
							downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
						}
					}
					break;
				}
				case 11:
				{
					if (this.playlist != null)
					{
						final AudioItem item = this.playlist.getItem(index);
						if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream())
						{
							if (this.cacheService != null)
							{
								// Autoplay is requested, so when the cache receiver gets
								// DOWNLOADED or ALREADY_IN_CACHE for this URI it starts playing
								// the row.
								this.cacheService.startDownload(item.getUri(), false, true);
							}
							else
							{
								final Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
								this.startService(downloadIntent);
							}
							Analytics.trackEvent("Podcast", "Play", "Podcast2996");
						}
					}
					break;
				}
				case 13:
				{
					if (this.playlist != null && this.cacheService != null)
					{
						final AudioItem item = this.playlist.getItem(index);
						if (item != null)
						{
							this.cacheService.cancelDownload(item.getUri());
						}
					}
					break;
				}
				case 14:
				{
					// Stream and play both go through playTrack with the row's index.
					this.playTrack(index);
					Analytics.trackEvent("Podcast", "Play", "Podcast2996");
					break;
				}
				case 15:
				{
					this.playTrack(index);
					Analytics.trackEvent("Podcast", "Play", "Podcast2996");
					break;
				}
				case 19:
				{
					if (this.playlist != null)
					{
						final AudioItem item = this.playlist.getItem(index);
						if (item != null)
						{
							if (this.cacheService != null)
							{
								// Deletion goes through the service when it is connected and
								// otherwise as a DELETE intent; the DELETED broadcast then shows a
								// toast if the track is in the playlist.
								this.cacheService.deleteItem(item.getUri());
								break;
							}
							final Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
							deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", item.getUri());
							this.startService(deleteIntent);
						}
					}
					break;
				}
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	
	/**
	 * Sets up the list screen and obtains a playlist in one of three ways. If the manager is
	 * already loading or expanding, its result is awaited and only the spinner is restored.
	 * Otherwise an expandable playlist is requested from the manager, and a fixed one is built at
	 * once from the resource arrays and shown.
	 */
	@Override
	public void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		Analytics.startSession((Context) this);
		if (this.themeIndex == -1)
		{
			this.themeIndex = ActionBarHelper.getActivityIndex(this);
		}
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null)
		{
			ActionBarHelper.setupActionBar(supportActionBar);
			ActionBarHelper.assertValidIndex(this.themeIndex);
		}
		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null)
		{
			this.backgroundImage.setImageResource(R.drawable.podcast2996_background_image);
		}
		boolean trackInfoPending = false;
		// Restores the info dialog state, status text and refresh flags written by
		// onSaveInstanceState under the same keys.
		if (bundle != null)
		{
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (this.pendingTrackInfoItem != null)
			{
				trackInfoPending = true;
			}
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null)
			{
				this.setTrackTitle(this.statusText);
			}
			this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		if (!Podcast2996_PlaylistManager.isLoadingOrExpanding(this))
		{
			this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast2996_track_types, R.array.Podcast2996_track_files);
			if (this.playlistIsExpandable)
			{
				this.needRefreshAction = true;
				long maxAge;
				// The maximum age sent is 0 while track info is shown or pending, otherwise
				// 86400000 milliseconds, which is 24 hours.
				if (this.showingTrackInfo || trackInfoPending)
				{
					maxAge = 0L;
				}
				else
				{
					maxAge = 86400000L;
				}
				final Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.LOAD", null, this, Podcast2996_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2996_playlist.json");
				intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				this.startService(intent);
			}
			else
			{
				// A fixed playlist is built here directly, so no manager broadcast follows and the
				// list can be filled at once.
				this.playlist = new PlaylistExpander(this).setPath("Podcast2996/podcast_playlist_217365_2392_2996").addTracks(this, R.array.Podcast2996_track_files, R.array.Podcast2996_track_titles, R.array.Podcast2996_track_descriptions, R.array.Podcast2996_track_types).setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev2392.app217365.Podcast2996_Episode").build();
				this.refreshListAdapter(listView);
			}
		}
		else
		{
			// With a saved bundle the flags restored above are kept; only a fresh start recomputes
			// them.
			if (bundle == null)
			{
				this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast2996_track_types, R.array.Podcast2996_track_files);
				this.needRefreshAction = this.playlistIsExpandable;
			}
			// The spinner is shown only for an expansion in progress, not a plain load.
			if (Podcast2996_PlaylistManager.isExpanding(this))
			{
				this.showRefreshProgress();
			}
		}
		this.setVolumeControlStream(3);
		AdManager.showBannerInGroup(this, (LinearLayout) this.findViewById(R.id.contentLayout));
	}
	
	/**
	 * Builds the row menu for a valid playlist index; invalid indices get no items at all. Item
	 * ids are the list position and groups name the actions handled in onContextItemSelected.
	 * Cache and playback entries appear only when the cache service is connected, and share is
	 * added for any valid row when enabled.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		final int position = adapterContextMenuInfo.position;
		final int index = this.indexOffset + position;
		if (this.playlist != null && this.playlist.isValidIndex(index))
		{
			final AudioItem item = this.playlist.getItem(index);
			if (item != null)
			{
				contextMenu.setHeaderTitle(item.getTitle());
			}
			else
			{
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.cacheService != null)
			{
				// Remote downloadable items not yet cached get download, cancel, stream, pause,
				// stop and rewind as their cache and player state allow; cached, local or
				// non-downloadable items take the else branch with play, pause, stop, rewind and
				// delete.
				if (item != null && item.isDownloadable() && !item.isLocal() && !this.cacheService.isCached(item.getUri()))
				{
					final String uri = item.getUri();
					boolean canDownload = false;
					if (this.cacheService != null)
					{
						final CacheState state = this.cacheService.getStatus(uri);
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing; download-and-play is further withheld while it is streaming.
						canDownload = state != CacheState.QUEUED
							&& state != CacheState.DOWNLOADING
							&& state != CacheState.DOWNLOADED
							&& state != CacheState.PLAYING;
					}
					if (canDownload)
					{
						if (this.cacheService.getStatus(item.getUri()) != CacheState.STREAMING)
						{
							contextMenu.add(11, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_download_and_play);
						}
						contextMenu.add(12, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_download);
					}
					final String downloadingUri = item.getUri();
					if (this.cacheService != null && this.cacheService.getStatus(downloadingUri) == CacheState.DOWNLOADING)
					{
						contextMenu.add(13, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_cancel_download);
					}
					final String streamUri = item.getUri();
					boolean canStream = false;
					if (this.cacheService != null)
					{
						final CacheState streamState = this.cacheService.getStatus(streamUri);
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						canStream = streamState != CacheState.STREAMING
							&& streamState != CacheState.DOWNLOADING
							&& streamState != CacheState.DOWNLOADED
							&& streamState != CacheState.PLAYING;
					}
					if (canStream)
					{
						contextMenu.add(14, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_stream);
					}
					final boolean isCurrent = this.audioService != null
						&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(index);
					if (isCurrent && this.audioService.isPlaying())
					{
						contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_pause);
					}
					// Stop appears when the current row is playing or paused, and rewind only when
					// the service position is past 0; for other rows rewind appears when the cache
					// holds saved progress.
					if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused()))
					{
						contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0)
						{
							contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_rewind);
						}
					}
					else if (this.cacheService.getProgress(item.getUri()) > 0)
					{
						contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_rewind);
					}
				}
				else
				{
					final boolean isCurrent = this.audioService != null
						&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(index);
					final PlayerState playerState = this.playlist.getPlayerState();
					// Play is hidden only while this row is the service's current track and the
					// playlist's state is Playing.
					if (!isCurrent || playerState != PlayerState.Playing)
					{
						contextMenu.add(15, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_play);
					}
					if (isCurrent)
					{
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
						{
							contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped)
						{
							contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0)
						{
							contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_rewind);
						}
					}
					else if (this.cacheService.getProgress(item.getUri()) > 0)
					{
						contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_rewind);
					}
					if (item != null && this.cacheService.isCached(item.getUri()))
					{
						contextMenu.add(19, adapterContextMenuInfo.position, 0, R.string.podcast_context_menu_delete);
					}
				}
			}
			if (this.shareMenuEnabled)
			{
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 3 is the progress dialog shown while track info is fetched, 0 the about dialog and 2
	 * the track info view. The inflated info view is kept in trackInfoView so onPrepareDialog can
	 * fill it and onSaveInstanceState can read its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;
		switch (id)
		{
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
			case 3:
			{
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PodcastCancelListener(this));
				dialog = progressDialog;
				break;
			}
			case 0:
			{
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			}
			case 2:
			{
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(R.string.ok, new Podcast2996DialogClickListener(this)).setOnCancelListener(new Podcast2996DismissListener(this)).create();
				break;
			}
		}
		return dialog;
	}
	
	/**
	 * The share item keeps a ShareActionProvider only when shareActionEnabled; otherwise it is
	 * removed. The refresh item is kept only for expandable playlists, and a spinner requested
	 * before the menu existed is shown now that the item can host it.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (this.shareActionEnabled)
		{
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(this.buildShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateOptionsMenu(supportMenuInflater, menu);
		if (this.needRefreshAction)
		{
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady)
			{
				this.showRefreshProgress();
			}
		}
		else
		{
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running track info fetch and drops the references to the service and the
	 * background image.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null)
		{
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * Opens the episode screen with the whole playlist and the clicked row's index, then lets the
	 * superclass handle the click.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id)
	{
		final int index = position + this.indexOffset;
		if (index >= 0)
		{
			final Intent intent = new Intent(this, Podcast2996_Episode.class);
			intent.addFlags(67108864);
			intent.putExtra("TRACK_INDEX", index);
			intent.putExtra("PLAYLIST", this.playlist);
			this.startActivity(intent);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Returns true for items handled here; items left false fall through to ActionBarHelper and
	 * then the superclass. Repeat items report false when there is no playlist, so another handler
	 * may take them.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem)
	{
		boolean b = true;
		switch (menuItem.getItemId())
		{
			default:
			{
				b = false;
				break;
			}
			case R.id.stop:
			{
				if (this.audioService != null)
				{
					this.startService(new Intent(this.audioService.getStopAction()));
					break;
				}
				break;
			}
			case R.id.preferences:
			{
				this.startActivity(new Intent(this, PodcastPreferences.class));
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved before expanding so the rebuilt list returns to the
				// same rows.
				this.savePlaybackState();
				this.expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast2996");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				break;
			}
			case R.id.share:
			{
				this.startActivity(this.buildShareIntent());
				break;
			}
			case R.id.shuffle_mode_on:
			{
				final ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				b = false;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				final ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				b = false;
				break;
			}
			case R.id.repeat_mode_off:
			{
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					break;
				}
				b = false;
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					break;
				}
				b = false;
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					break;
				}
				b = false;
				break;
			}
			case R.id.goto_current_track:
			{
				if (this.playlist != null && this.audioService != null)
				{
					final boolean isOwnPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					final int currentIndex = this.playlist.getCurrentIndex();
					// The current-track entry opens the episode screen only when the service plays
					// this playlist and it has a current index; otherwise a toast explains.
					if (isOwnPlaylist && currentIndex != -1)
					{
						final Intent intent = new Intent(this, Podcast2996_Episode.class);
						intent.addFlags(67108864);
						intent.putExtra("TRACK_INDEX", currentIndex);
						intent.putExtra("PLAYLIST", this.playlist);
						this.startActivity(intent);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
		return b || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * Saves the list position and playlist state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		this.savePlaybackState();
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
		this.isRetainingInstance = false;
	}
	
	/**
	 * For dialog 2, fills each info field and hides its heading, divider and text when the value
	 * is empty. For dialog 3, starts the fetch for the pending item: live streams use a remote
	 * task, bundled assets open a file descriptor under the playlist folder, and other items read
	 * their URI as a stream. Results return through the callbacks, which hold this activity.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (this.showingTrackInfo && this.trackInfoView != null)
			{
				final TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
					{
						titleText.setText(this.trackInfoTitle);
					}
					else
					{
						titleText.setText(this.getString(R.string.no_title));
					}
				}
				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so scrolling runs after layout, when the saved offset can be
							// applied to the filled text.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
			if (pendingTrackInfoItem != null)
			{
				if (pendingTrackInfoItem.getTrackType().isLiveStream())
				{
					this.pendingTrackInfoItem = pendingTrackInfoItem;
					final Podcast2996StreamInfoCallback callback = new Podcast2996StreamInfoCallback(this, pendingTrackInfoItem);
					final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					this.trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { pendingTrackInfoItem.getUri() });
				}
				else
				{
					this.pendingTrackInfoItem = pendingTrackInfoItem;
					final Podcast2996MetadataCallback podcast2996MetadataCallback = new Podcast2996MetadataCallback(this, pendingTrackInfoItem);
					if (pendingTrackInfoItem.isAsset())
					{
						final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(podcast2996MetadataCallback);
						this.trackInfoTask = assetTask;
						try
						{
							// Asset paths are relative to the playlist folder when one is set;
							// folder a and URI b.mp3 give a/b.mp3.
							String path = pendingTrackInfoItem.getUri();
							final String folder = this.playlist != null ? this.playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
								path = String.valueOf(folder) + "/" + path;
							}
							assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
						}
						catch (IOException ex)
						{
							// When the asset cannot be opened the task and pending item are
							// cleared and the error is reported later through the handler.
							ex.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackInfoItem = null;
							if (this.handler != null)
							{
								this.handler.post(new Podcast2996TrackInfoErrorRunnable(this, pendingTrackInfoItem));
							}
						}
					}
					else
					{
						final StreamTrackInfoTask streamTask = new StreamTrackInfoTask(podcast2996MetadataCallback);
						this.trackInfoTask = streamTask;
						streamTask.execute(new String[] { pendingTrackInfoItem.getUri() });
					}
				}
			}
			else
			{
				// Without a pending item nothing can be fetched, so a failure runnable is posted
				// and the error is tracked.
				if (this.handler != null)
				{
					this.handler.post(new Podcast2996TrackInfoFailedRunnable(this));
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}
	
	/**
	 * Shows the current-track item under the same condition onOptionsItemSelected checks before
	 * opening the episode screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		final MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			if (this.playlist != null && this.audioService != null)
			{
				final boolean isOwnPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				final int currentIndex = this.playlist.getCurrentIndex();
				item.setVisible(isOwnPlaylist && currentIndex != -1);
			}
			else
			{
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, which applies it to the list.
		this.listState = bundle.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		AdManager.resumeAds();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks the activity as being recreated; onPause resets the flag.
		this.isRetainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves list scroll state, the pending info item, the info dialog's fields and scroll offset,
	 * the refresh flags and the status text; onCreate and onRestoreInstanceState read the same
	 * keys.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.pendingTrackInfoItem != null)
		{
			bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		bundle.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds the audio and cache services and registers the four receivers, each only if not
	 * already done, so a repeated start does not register twice; onStop reverses every step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.showInterstitial(this);
		this.getSupportActionBar();
		this.playbackMode = PodcastPreferences.getPlaybackMode(this);
		this.seekBar = (SeekBar) findViewById(R.id.progress_bar);
		this.bindAudioService();
		// The cache bind happens only while neither bound flag is set; onStop clears both after
		// unbinding.
		if (!this.audioServiceBound && !this.audioCacheBound)
		{
			this.audioCacheBound = true;
			this.bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"), this.cacheConnection, 1);
		}
		if (this.cacheReceiver == null)
		{
			final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			this.cacheReceiver = new Podcast2996$AudioCacheServiceReceiver(this);
			if (this.cacheReceiver != null)
			{
				this.registerAppReceiver(this.cacheReceiver, cacheFilter);
			}
		}
		if (this.audioReceiver == null)
		{
			final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			audioFilter.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Podcast2996$AudioServiceReceiver(this);
			if (this.audioReceiver != null)
			{
				this.registerAppReceiver(this.audioReceiver, audioFilter);
			}
		}
		if (this.ringtoneReceiver == null)
		{
			final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Podcast2996$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
			{
				this.registerAppReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}
		if (this.playlistReceiver == null)
		{
			final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new Podcast2996$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null)
			{
				this.registerAppReceiver(this.playlistReceiver, playlistFilter);
			}
		}
		Analytics.startPageTracking(this, "Podcast");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache refresh, unbinds both services, detaches the cache store from the adapter and
	 * unregisters each receiver, nulling every field so onStart registers afresh. Cached views are
	 * dropped so they are looked up again after the next start.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		AudioService audioService = this.audioService;
		if (this.playlistIsExpandable && !Podcast2996_PlaylistManager.isSavingOrExpanding(this))
		{
			this.savePlaylist();
		}
		if (this.loadCacheTask != null)
		{
			this.loadCacheTask.cancel(true);
			this.loadCacheTask = null;
		}
		if (this.audioConnected || this.audioBindingPending)
		{
			this.unbindService(this.audioConnection);
			this.audioConnected = false;
			this.audioBindingPending = false;
		}
		final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
		if (playlistAdapter != null)
		{
			// The adapter loses its store before the cache service is unbound, so it stops reading
			// from the service.
			playlistAdapter.setCacheStore((CacheStore) null);
		}
		if (this.audioCacheBound)
		{
			this.unbindService(this.cacheConnection);
			this.audioServiceBound = false;
			this.audioCacheBound = false;
		}
		if (this.cacheReceiver != null)
		{
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		if (this.audioReceiver != null)
		{
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null)
		{
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null)
		{
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service.setPackage(getPackageName()));
	}

	/**
	 * Binds go through the same package pinning, since the audio and cache services are also named
	 * only by action.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
