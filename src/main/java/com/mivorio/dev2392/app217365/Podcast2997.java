/*
 * An Android list screen for one podcast's playlist. From it the user can play, pause, stop and
 * step through tracks, download, stream, rewind or delete cached episodes, share what is playing,
 * view track details, and set a track as a ringtone. On create it either builds the playlist
 * straight from string-array resources or, when the playlist is expandable, asks a playlist
 * manager service to load a saved JSON copy; when that load fails, it asks the manager to expand
 * the playlist instead. Between onStart and onStop it binds a playback service and a cache service
 * and registers four broadcast receivers, whose callbacks redraw the list, move the seek bar and
 * swap in new playlists. Context menu items carry the row position as their item id and the action
 * as their group id, so onCreateContextMenu and onContextItemSelected must agree on both.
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

public class Podcast2997 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills it, or starts work for it, every time it is shown.
	 */
	private final static int ABOUT_DIALOG = 0;
    private final static int TRACK_INFO_DIALOG = 2;
	private final static int DOWNLOADING_PROGRESS_DIALOG = 3;

	/**
	 * Context menu group ids. onCreateContextMenu adds each item under one of these groups with
	 * the row position as the item id, and onContextItemSelected switches on the group; any group
	 * not handled there goes to the superclass.
	 */
	private final static int MENU_GROUP_SET_AS_RINGTONE = 1;
	private final static int MENU_GROUP_SET_AS_NOTIFICATION_SOUND = 2;
	private final static int MENU_GROUP_SET_AS_ALARM_SOUND = 3;
	private final static int MENU_GROUP_SHARE = 4;
	private final static int MENU_GROUP_TRACK_INFO = 6;
	private final static int MENU_GROUP_DOWNLOAD = 11;
	private final static int MENU_GROUP_DOWNLOAD_ONLY = 12;
	private final static int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private final static int MENU_GROUP_STREAM = 14;
	private final static int MENU_GROUP_PLAY = 15;
	private final static int MENU_GROUP_PAUSE = 16;
	private final static int MENU_GROUP_STOP = 17;
	private final static int MENU_GROUP_REWIND = 18;
	private final static int MENU_GROUP_DELETE = 19;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate. A key changed on one
	 * side only loses that value across a rotation.
	 */
	private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private final static String STATUS_TEXT = "StatusText";
	private final static String START_PROGRESS = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String IS_EXPANDABLE_LIST = "PlaylistIsExpandable";

	/**
	 * When false, onCreateOptionsMenu removes the share action item from the inflated menu.
	 */
	private boolean shareMenuEnabled = false;
	
	private ImageView backgroundView;
	
	/**
	 * Playlist shown in the list. It is null until onCreate builds it or the playlist manager
	 * broadcasts one, and each loaded or expanded list replaces it outright.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * Refresh action item, kept so showRefreshProgress can swap a spinner into it. It is null
	 * before the menu exists and when the menu drops the refresh item.
	 */
	private MenuItem refreshItem;
	/**
	 * Marks a spinner request made while refreshItem was null; onCreateOptionsMenu replays it, and
	 * it is saved across rotations.
	 */
	private boolean progressShowing;
	private TextView titleView;
	/**
	 * Seek bar fed by position broadcasts. It is looked up in onStart and cleared in onStop, so
	 * broadcasts arriving in between are skipped by the receiver's null check.
	 */
	SeekBar progressBar;
	TextView timeCurrentView;
	private PlaybackMode repeatMode = PlaybackMode.STREAM;
	/**
	 * Decides whether the options menu keeps its refresh item; onCreate sets it only for
	 * expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Last text put in the title view, saved so onCreate can show it again after a rotation.
	 */
	private String statusText;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is later passed
     * back to look up the activity title.
     */
    int themeId = -1;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0 and positions equal indices.
	 */
	private int indexOffset;
	/**
	 * Bound playback service. onDestroy resets it to null, and almost every use checks it first.
	 */
	AudioService audioService;
	/**
	 * Cache binding flags. audioCacheBinding is set when bindService is called, and onStop unbinds
	 * if either flag is set, so a bind still in progress is also released.
	 */
	boolean cacheServiceConnected;
	private boolean audioCacheBinding;
	/**
	 * Cache service used for downloads, saved progress and deletes. When it is null, download and
	 * delete fall back to sending intents to the cache service by action.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Each receiver is created and registered in onStart and unregistered and nulled in onStop;
	 * the null checks stop a second registration.
	 */
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * One toast reused for repeat-mode messages, so quick taps replace its text rather than queue
	 * up new toasts.
	 */
	private Toast toast = null;
	/**
	 * Player binding flags, handled the same way as the cache flags: set when binding starts, and
	 * both cleared after unbindService in onStop.
	 */
	boolean playerBound = false;
	private boolean playerBinding = false;
	/**
	 * Each flag gates one "set as" context menu group; with a flag false, choosing that group does
	 * nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	boolean trackInfoRequested = false;
	/**
	 * Track info dialog contents. They are saved and restored with the instance state so
	 * onPrepareDialog can refill the dialog after a rotation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. When it is non-null at save time it goes into the
	 * bundle, and onCreate treats that as a pending info request.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
	 * dropped.
	 */
	private Parcelable listState;
	/**
	 * Whether the playlist is loaded and expanded through the manager service; onStop saves the
	 * playlist only when this is set.
	 */
	private boolean playlistExpandable;
	private RepeatingTask itemListenerHolder = new RepeatingTask(new PodcastBlinkTask(this));
	
	// posts track info error messages on the UI thread
	private final Handler handler = new Handler();
	
	/**
	 * The same connection instances must be handed to unbindService in onStop as were handed to
	 * bindService.
	 */
	private ServiceConnection playerConnection = new PodcastServiceConnection(this);

	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection2(this);

	Runnable updateRunnable = new PodcastProgressTask(this);

	/**
	 * Cache sync task started when the cache service broadcasts that this podcast's cache file has
	 * loaded; onStop cancels it.
	 */
	PlaylistCacheSyncTask expandTask;
	
	/**
	 * Build the track listening info text and returns it as a string formatted
	 * like:
	 * 
	 * Listening to Name (Artist, Album, Date) URL
	 * 
	 * <p>
	 * Note that the description is not included
	 * 
	 * @param item AudioItem to build text for
	 * @return Singular string for item
	 */
	private String buildListeningText(AudioItem item) {
		// Starts empty, so a null item, or one with neither a title nor a URI, returns "" and
		// callers substitute their own fallback. Example: title "Ep 5", artist "Ann", no album, a
		// date present gives the listening_to text, then " Ep 5 (Ann, " plus the formatted date,
		// then ") " and the URI.
		String text = "";

		if (item != null) {
			String listening = getString(R.string.listening_to);
			String name = item.getTitle();

			// With a title, the URI always follows it; without one, only the listening_to text and
			// the URI are used.
			if (name != null && name.length() > 0) {
				text = listening + " " + name;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getPubDate();

				boolean artistAvailable = artist != null && artist.length() > 0;
				boolean albumAvailable = album != null && album.length() > 0;
				boolean dateAvailable = date != null && date.length() > 0;

				// Parentheses appear only when at least one of artist, album or date is present,
				// and commas go only between the parts that exist.
				if (artistAvailable || albumAvailable || dateAvailable) {
					text += " (";

					if (artistAvailable) {
						text += artist;

						if (albumAvailable) {
							text += ", " + album;
						}

						if (dateAvailable) {
							// The raw publication date is parsed by DateParser, then rendered by
							// DateUtils as an abbreviated, date-only string for the device.
							long datetime = DateParser.parse(date).getTime();
							int modifiers = DateUtils.FORMAT_ABBREV_ALL
									| DateUtils.FORMAT_SHOW_DATE;
							date = DateUtils.formatDateTime(this, datetime,
									modifiers);
							text += ", " + date;
						}
					} else if (albumAvailable) {
						text += album;

						if (dateAvailable) {
							long datetime = DateParser.parse(date).getTime();
							int modifiers = DateUtils.FORMAT_ABBREV_ALL
									| DateUtils.FORMAT_SHOW_DATE;
							date = DateUtils.formatDateTime(this, datetime,
									modifiers);

							text += ", " + date;
						}
					} else if (dateAvailable) {
						long datetime = DateParser.parse(date).getTime();
						int modifiers = DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_DATE;
						date = DateUtils.formatDateTime(this, datetime,
								modifiers);
						text += date;
					}

					text += ")";
				}

				// text already holds at least the listening_to text and the title here, so a space
				// always separates it from the URI.
				if (text.length() > 0) {
					text += " ";
				}

				text += item.getUri();
			} else {
				String url = item.getUri();

				if (url != null && url.length() > 0) {
					text = listening + " " + item.getUri();
				}
			}
		}

		return text;
	}

	private void setAsRingtone(int listIndex, int ringtoneType) {
		// Ringtones need mounted external storage; without it the user gets a toast naming the
		// ringtone type and nothing else happens.
		boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		if (sdAvailable) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				
				if (playlist.isValidIndex(listIndex)) {
					selectedItem = playlist.getItem(listIndex);
				}
				
				if (selectedItem != null) {
					// A live stream has no file to copy, so it is refused with a toast. Other
					// items go to SetRingtoneService together with the playlist folder and the
					// RingtoneManager type, and that service reports back through
					// SetRingtoneReceiver.
					if (selectedItem.getTrackType().isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager constants, which are the only values the context menu
						// passes.
						String ringtoneTypeName = ringtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
						Toast messageToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						messageToast.show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast noSelectionToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					noSelectionToast.show();
				}
			} else {
				Toast noplaylist = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
				noplaylist.show();
			}
		} else {
			String ringtoneTypeName = ringtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast messageToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			messageToast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view) {
		// Handles the transport and indicator buttons, telling them apart by view id.
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist and syncs it before the play intent, so
					// playback starts from this list. Without a playlist the track index falls
					// back to 0. Player type 2 is the same value startAudioService sends.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent intent = new Intent(audioService.getPlayAction());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast2997");
				}
			} else if (viewId == R.id.pause){
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);				
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service is playing this playlist, previous and next are sent to the
				// service. Otherwise only the playlist's current index moves and the rows redraw;
				// no audio starts.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();					
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}					
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode = getPlayOrder() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode is read from
				// the preference that setRepeatMode writes, and the stored name must be a
				// RepeatMode constant for valueOf to succeed.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the row position set in onCreateContextMenu; an id of -1 is left to
		// the superclass.
		boolean handled = true;
		
		int menuIndex = item.getItemId();
		
		if (menuIndex != -1) {
			int listIndex = indexOffset + menuIndex;

			switch (item.getGroupId()) {
			case MENU_GROUP_SET_AS_RINGTONE:
				// Each "set as" group acts only when its enabled flag is true, and passes the
				// matching RingtoneManager type.
				if (ringtoneEnabled) {
					int ringtoneType = RingtoneManager.TYPE_RINGTONE;
					setAsRingtone(listIndex, ringtoneType);
				}
				break;
			case MENU_GROUP_SET_AS_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					setAsRingtone(listIndex, ringtoneType);
				}
				break;
			case MENU_GROUP_SET_AS_ALARM_SOUND:
				if (alarmEnabled) {
					int ringtoneType = RingtoneManager.TYPE_ALARM;
					setAsRingtone(listIndex, ringtoneType);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					// Build intent for sharing
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(listIndex);
						
						if (selectedItem != null) {
							String trackName = buildListeningText(selectedItem);
							
							if (trackName.length() == 0) {
								String activityName = ActionBarHelper.getActivityTitle(this, themeId);
								trackName = getString(R.string.listening_to) + " " + activityName;
							}
							
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", trackName);
						} else {
							Toast noSelectionToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							noSelectionToast.show();
						}
					} else {
						Toast noplaylist = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
						noplaylist.show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// Only records the item and shows the progress dialog; onPrepareDialog
						// reads trackInfoItem and starts the actual fetch.
						trackInfoItem = selectedItem;
						showDialog(DOWNLOADING_PROGRESS_DIALOG);
					}
				}
				break;
			case MENU_GROUP_PLAY:
                {
                    // Play and stream take the same path; playTrack hands the index to the service
                    // together with any saved cache position.
                    playTrack(listIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2997");
                }
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					
					if (selectedItem != null) {
						// Downloads only downloadable items that are not live streams. With the
						// cache service bound it is called directly; otherwise a DOWNLOAD intent
						// goes out with AUTOPLAY set to true. The DOWNLOADED broadcast then starts
						// playback in AudioCacheServiceReceiver.
						if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							String uri = selectedItem.getUri();
							if (audioCacheService != null) {
								audioCacheService.startDownload(uri, false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", uri);
								intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Podcast", "Play", "Podcast2997");
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					
					if (selectedItem != null) {
						// Same as download-and-play, except AUTOPLAY is false and the third
						// startDownload argument is false, so nothing plays once the file arrives.
						if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							String uri = selectedItem.getUri();
							if (audioCacheService != null) {
								audioCacheService.startDownload(uri, false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", uri);
								intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; without it this choice does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					
					if (selectedItem != null) {
						String uri = selectedItem.getUri();
						audioCacheService.cancelDownload(uri);
					}
				}
				break;
			case MENU_GROUP_STREAM:
                playTrack(listIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast2997");
				break;
			case MENU_GROUP_PAUSE:
				if (audioService != null) {
					boolean messageSent = false;
					// Pause and stop act only when the service is playing this playlist and the
					// index is valid. The intents carry no index, so they act on whatever the
					// service is playing, not necessarily the chosen row.
					boolean isPlayingPlaylist = playlist != null && playlist.matches(audioService.getPlaylist());
					
					if (isPlayingPlaylist) {
						messageSent = playlist.isValidIndex(listIndex);
					}
					
					if (messageSent) {
						audioService.syncPlaylist();
						audioService.setRememberPosition(true);
						Intent intent = new Intent(audioService.getPauseAction());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null) {
					boolean messageSent = false;
					boolean isPlayingPlaylist = playlist != null && playlist.matches(audioService.getPlaylist());
					
					if (isPlayingPlaylist) {
						messageSent = playlist.isValidIndex(listIndex);
					}
					
					if (messageSent) {
						audioService.syncPlaylist();
						audioService.setRememberPosition(true);
						Intent intent = new Intent(audioService.getStopAction());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean messageSent = false;
					// While this playlist is playing, rewind seeks the service to 0 and also
					// clears the cached progress. Otherwise it only resets the saved progress for
					// the row's URI. Either way the rows redraw so the progress shown updates.
					boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist())
							&& playlist.isValidIndex(listIndex);
					
					if (isPlayingPlaylist) {
						audioService.syncPlaylist();
						audioService.setRememberPosition(true);
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
						}
						messageSent = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
						messageSent = true;
					}
					
					if (messageSent) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					
					if (selectedItem != null) {
						String uri = selectedItem.getUri();

						// Deletes through the bound cache service or, when it is not bound,
						// through a DELETE intent. The resulting DELETED broadcast shows a toast.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The layout has to be set before getListView and findViewById below, which look up views
		// in it.
		setContentView(R.layout.audio_list);

		Analytics.startSession((Context) this);
		
        // themeId is resolved once per instance and then checked against ActionBarHelper's valid
        // range.
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this);
        }

        // setup the action bar (as needed)
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab);
            ActionBarHelper.assertValidIndex(themeId);
        }
        
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundView = (ImageView)findViewById(R.id.background_image);
		if (backgroundView != null) {
			backgroundView.setImageResource(R.drawable.podcast2997_background_image);
		}
		   
		boolean showDisplayTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// The info dialog counts as pending if it was showing or a fetch was in flight when
			// the state was saved; either case shortens the playlist cache age below.
			showDisplayTrackInfo = showingTrackInfo || trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressShowing = savedInstanceState.getBoolean(START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_LIST);
		}
		
		// If the manager is not already loading, this instance decides how to get the playlist. If
		// it is loading, this instance only restores flags and shows the spinner, and the
		// manager's broadcast delivers the list.
		if (!Podcast2997_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast2997_track_types,
					R.array.Podcast2997_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// a cached playlist is accepted for a day unless track info is being shown
				long maxAge = !showingTrackInfo && !showDisplayTrackInfo ? 1000 * 60 * 60 * 24 : 0;
				
				// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED;
				// PlaylistManagerReceiver adopts the list or falls back to expandPlaylist.
				String action = "com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.action.LOAD";
				Intent intent = new Intent(action, null, this, Podcast2997_PlaylistManager.class);
				String extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME";
				intent.putExtra(extraName, "Podcast2997_playlist.json");
				extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS";
				intent.putExtra(extraName, maxAge);
				startService(intent);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// with manual advance, repeat off and the shuffle mode from getPlayOrder, and is
				// shown at once.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Podcast2997/podcast_playlist_217365_2392_2997")
						.addTracks(this,
								R.array.Podcast2997_track_files,
								R.array.Podcast2997_track_titles,
								R.array.Podcast2997_track_descriptions,
								R.array.Podcast2997_track_types)
								.setAdvanceMode(PlaylistAdvanceMode.MANUAL)
								.setShuffleMode(getPlayOrder())
								.setRepeatMode(RepeatMode.OFF)
								.setDetailActivity("com.mivorio.dev2392.app217365.Podcast2997_Episode")
								.build();
				
				refreshListAdapter(listView);
			}
		} else {
			// Flags are recomputed only on a fresh start; after a rotation the values restored
			// above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast2997_track_types,
						R.array.Podcast2997_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Podcast2997_PlaylistManager.isExpanding(this)) {
				// refreshItem is still null because the menu does not exist yet, so this only sets
				// progressShowing, and onCreateOptionsMenu shows the spinner later.
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBannerInGroup(this, (LinearLayout)findViewById(R.id.contentLayout));
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View view,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the menu for one row. No items are added for an invalid index, and without the
		// cache service only share can appear.
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int listIndex = indexOffset + info.position;

		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem selectedItem = playlist.getItem(listIndex);
			
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				// This branch covers remote downloadable tracks that are not cached yet and offers
				// download and stream. The other branch covers local, cached or non-downloadable
				// tracks and offers play, delete and the transport actions.
				if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.isLocal() && !audioCacheService.isCached(selectedItem.getUri())) {
					String uri = selectedItem.getUri();
					
					boolean cacheAvailable = false;
					
					if (audioCacheService != null) {
						CacheState status = audioCacheService.getStatus(uri);
						// Download is offered unless the file is queued, downloading, downloaded
						// or playing, and download-and-play is also withheld while the file is
						// streaming.
						cacheAvailable = status != CacheState.QUEUED 
								&& status != CacheState.DOWNLOADING 
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING;
					}
					
					if (cacheAvailable) {
						// group ids = 11 and 12
						if (audioCacheService.getStatus(selectedItem.getUri()) != CacheState.STREAMING) {
							menu.add(MENU_GROUP_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_download_and_play);
						}
						menu.add(MENU_GROUP_DOWNLOAD_ONLY, info.position, 0, R.string.podcast_context_menu_download);
					}
					
					String uri2;
					uri2 = selectedItem.getUri();
					boolean isDownloading;
					isDownloading = audioCacheService != null && audioCacheService.getStatus(uri2) == CacheState.DOWNLOADING;
					
					if (isDownloading) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);
					}
					
					String uri3;
					uri3 = selectedItem.getUri();
					boolean isAvailable = false;
					if (audioCacheService != null) {
						CacheState status = audioCacheService.getStatus(uri3);
						// Stream is offered unless the file is already streaming, downloading,
						// downloaded or playing.
						isAvailable = status != CacheState.STREAMING
								&& status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING;
					}
					
					if (isAvailable) {
						menu.add(MENU_GROUP_STREAM, info.position, 0,
								R.string.podcast_context_menu_stream);
					}

					// True when the service is playing this playlist and the index is valid. Pause
					// needs it plus active playback; stop needs it plus playing or paused. Rewind
					// then depends on the service position; otherwise it depends on the progress
					// the cache saved for the row.
					boolean isProbablySuccessful = audioService != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isValidIndex(listIndex);

					if (isProbablySuccessful && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, info.position, 0,
								R.string.podcast_context_menu_pause);
					}

					if (isProbablySuccessful && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, info.position, 0,
								R.string.podcast_context_menu_stop);

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(selectedItem.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, info.position, 0,
								R.string.podcast_context_menu_rewind);
					}
				} else {
					boolean messageSent = false;
					if (audioService != null) {
						messageSent = playlist.matches(audioService.getPlaylist());
					}
					boolean isProbablySuccessful = false;
					
					if (messageSent) {
						isProbablySuccessful = playlist.isValidIndex(listIndex);
					}
					
					// Uses the playlist's own player state. Example: with the service on this list
					// and the state Paused, the menu gets Play and Stop, plus Rewind if the
					// service position is above 0.
					PlayerState state = playlist.getPlayerState();
					if (!(isProbablySuccessful && state == PlayerState.Playing)) {
						menu.add(MENU_GROUP_PLAY, info.position, 0,
								R.string.podcast_context_menu_play);
					}
					
					if (isProbablySuccessful) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, info.position, 0,
									R.string.podcast_context_menu_pause);
						}
						
						if (state != PlayerState.Stopped) {
							menu.add(MENU_GROUP_STOP, info.position, 0,
									R.string.podcast_context_menu_stop);
						}
						
						if (audioService != null) {
							if (audioService.getPosition() > 0) {
								menu.add(MENU_GROUP_REWIND, info.position, 0,
										R.string.podcast_context_menu_rewind);
							}
						}
					} else {
						if (audioCacheService.getProgress(selectedItem.getUri()) > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
					// Delete appears only when the cache holds the file for this row.
					if (selectedItem != null && audioCacheService.isCached(selectedItem.getUri())) {
						menu.add(MENU_GROUP_DELETE, info.position, 0,
								R.string.podcast_context_menu_delete);
					}
				}
			}

			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// Managed dialogs are created once per id and then reused, while onPrepareDialog runs on
		// every show. The info view is kept in a field so onPrepareDialog and onSaveInstanceState
		// can reach its child views.
		Dialog dialog = null;
		
		switch (dialogId) {
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
        case TRACK_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new PodcastDialogClickListener2(this))
                    .setOnCancelListener(new PodcastCancelResetListener(this)).create();
			break;
		case DOWNLOADING_PROGRESS_DIALOG:
			
			// An indeterminate spinner shown while track info is fetched; its cancel listener gets
			// this activity so the fetch can be dropped.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Podcast2997CancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		
		MenuInflater inflater = getSupportMenuInflater();
        // The share item is removed unless shareMenuEnabled is set. The refresh item stays only
        // when needRefreshAction is set, and a spinner asked for before the menu existed is shown
        // now.
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Fetch and store ShareActionProvider
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider) shareItem.getActionProvider();
                // store the intent that we want to share
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean superReturn = super.onCreateOptionsMenu(menu);
		result = superReturn;
		
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioService service = audioService;

		// Cancels a running info fetch, allowing interruption, and drops references to the
		// service, the item and the background image so they do not outlive the activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		// Opens the episode screen with the tapped index and the whole playlist as extras.
		// CLEAR_TOP brings back an episode screen already in the task instead of stacking another
		// one.
		int listIndex = indexOffset + position;

		if (listIndex >= 0) {
			Intent intent = new Intent(this, Podcast2997_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		
		super.onListItemClick(l, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch(item.getItemId()) {
		case R.id.goto_current_track:
			// Jumps to the current episode only when the service is playing this playlist and it
			// has a current index; otherwise the user gets a toast.
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				
				if (isPlayingPlaylist && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast2997_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.share:
			intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshListAdapter can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast2997");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			{
				ShuffleMode mode = ShuffleMode.SHUFFLE;
			}
			break;
		case R.id.shuffle_mode_off:
			{
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			}
			break;
		case R.id.repeat_mode_off:
			// Repeat choices need a playlist; without one they stay unhandled and fall through to
			// the helpers below.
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
		}
		
		// Anything not handled here goes to ActionBarHelper and then to the superclass, in that
		// order.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stores the scroll position and player state in the activity preferences;
		// refreshListAdapter reads the position back.
		saveListPosition();
		
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
		
		retainingConfiguration = false;
	}

	@Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        
        // Refilled on every show from the trackInfo fields. Each section's heading, divider and
        // text are all set to GONE when its value is empty, so no blank block is left; only the
        // title falls back to the no_title text.
        if (dialogId == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
            	TextView textView;
            	
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                		textView.setText(trackInfoTitle);
                	} else {
                		textView.setText(getString(R.string.no_title));
                	}
                }
                
            	View heading;
            	View line;

                heading = trackInfoView.findViewById(R.id.artist_heading);
            	line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                	if (heading != null) {
                		heading.setVisibility(View.VISIBLE);
                	}

                	if (line != null) {
                		line.setVisibility(View.VISIBLE);
                	}

                	if (textView != null) {
                		textView.setText(trackInfoArtist);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (heading != null) {
                		heading.setVisibility(View.GONE);
                	}
                	
                	if (line != null) {
                		line.setVisibility(View.GONE);
                	}
                	
                	if (textView != null) {
                		textView.setVisibility(View.GONE);
                	}
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
            	line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                	if (heading != null) {
                		heading.setVisibility(View.VISIBLE);
                	}

                	if (line != null) {
                		line.setVisibility(View.VISIBLE);
                	}

                	if (textView != null) {
                		textView.setText(trackInfoAlbum);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (heading != null) {
                		heading.setVisibility(View.GONE);
                	}
                	
                	if (line != null) {
                		line.setVisibility(View.GONE);
                	}
                	
                	if (textView != null) {
                		textView.setVisibility(View.GONE);
                	}
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
            	line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                	if (heading != null) {
                		heading.setVisibility(View.VISIBLE);
                	}

                	if (line != null) {
                		line.setVisibility(View.VISIBLE);
                	}

                	if (textView != null) {
                		textView.setText(trackInfoYear);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (heading != null) {
                		heading.setVisibility(View.GONE);
                	}
                	
                	if (line != null) {
                		line.setVisibility(View.GONE);
                	}
                	
                	if (textView != null) {
                		textView.setVisibility(View.GONE);
                	}
                }
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            	line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                	if (heading != null) {
                		heading.setVisibility(View.VISIBLE);
                	}

                	if (line != null) {
                		line.setVisibility(View.VISIBLE);
                	}

                	if (textView != null) {
                		textView.setText(trackInfoShoutcast);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (heading != null) {
                		heading.setVisibility(View.GONE);
                	}
                	
                	if (line != null) {
                		line.setVisibility(View.GONE);
                	}
                	
                	if (textView != null) {
                		textView.setVisibility(View.GONE);
                	}
                }
                
                heading = trackInfoView.findViewById(R.id.description_heading);
            	line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                	if (heading != null) {
                		heading.setVisibility(View.VISIBLE);
                	}

                	if (line != null) {
                		line.setVisibility(View.VISIBLE);
                	}

                	if (textView != null) {
                		textView.setText(trackInfoDescription);
                		textView.setVisibility(View.VISIBLE);
                		
                		// set the scroll position after the text has been updated
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Podcast2997ScrollTask(this, scrollView));
                        }
                	}
                } else {
                	if (heading != null) {
                		heading.setVisibility(View.GONE);
                	}
                	
                	if (line != null) {
                		line.setVisibility(View.GONE);
                	}
                	
                	if (textView != null) {
                		textView.setVisibility(View.GONE);
                	}
                }
            }
        } else if (dialogId == DOWNLOADING_PROGRESS_DIALOG) {
			
			// Every show of the progress dialog starts a new fetch. A live stream is queried
			// remotely, an asset is read through an asset file descriptor, and any other item is
			// read from its URI.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					
					trackInfoItem = item;
					
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
					
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					MetadataCallback2 callback = new MetadataCallback2(this, item);

					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;

						try {
							String filePath = item.getUri();

							// An asset path is prefixed with the playlist folder when there is
							// one. Example: folder "podcasts" and URI "ep1.mp3" open
							// "podcasts/ep1.mp3".
							String folderPath = playlist != null ? playlist.getFolder() : null;

							if (folderPath != null && !"".equals(folderPath)) {
								filePath = folderPath + "/" + filePath;
							}

							AssetFileDescriptor fd = getAssets().openFd(filePath);
							task.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared so no
							// pending fetch is saved, and the error is posted to the UI thread
							// through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							// error getting audio file
							if (handler != null) {
								TrackInfoErrorTask uiTask = new TrackInfoErrorTask(this, item);
								handler.post(uiTask);
							}
						}
					} else {
						StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item there is nothing to fetch, so a toast is posted and the failure
				// is sent to analytics.
				if (handler != null) {
					UnableToastTask task = new UnableToastTask(this);
					handler.post(task);
				}
				
				String label = "Error (AudioItem null)";
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", label);
			}
		} else if (dialogId == ABOUT_DIALOG) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		}
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		
		MenuItem playItem = menu.findItem(R.id.goto_current_track);
		// "Go to current track" is visible only when the service is playing this playlist and the
		// playlist has a current index.
		if (playItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				
				playItem.setVisible(isPlayingPlaylist && trackIndex != -1);
			} else {
				playItem.setVisible(false);
			}
		}
		
		boolean superReturn = super.onPrepareOptionsMenu(menu);
		result = superReturn;
		
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.resumeAds();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
	    // Set just before a configuration change; onPause clears it again.
	    retainingConfiguration = true;
	    return super.onRetainNonConfigurationInstance();
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Saves the list state both in the bundle and in listState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		// The item is saved only when a fetch is pending, so getParcelable in onCreate returns
		// null otherwise.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// key is omitted and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	trackInfoScrollY = scrollView.getScrollY();
            	savedInstanceState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS, progressShowing);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(IS_EXPANDABLE_LIST, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.showInterstitial(this);
		ActionBar actionBar = getSupportActionBar();
    	int themeNumber = themeId;
		// Playback mode is read again on each start so changes made in the preferences screen
		// apply.
		repeatMode = PodcastPreferences.getPlaybackMode(this);
		progressBar = (SeekBar) findViewById(R.id.progress_bar);
		
		startAudioService();

		// The cache service is bound only when neither connected nor already binding, so repeated
		// starts do not stack bindings.
		if (!cacheServiceConnected && !audioCacheBinding) {
			audioCacheBinding = true;
			String action = "com.mivorio.dev2392.app217365.AudioCache.action.START";
			Intent intent = new Intent(action);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Receivers for cache, playback, ringtone and playlist manager broadcasts. Each filter
		// lists exactly the actions its onReceive checks, plus the default category.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		Analytics.startPageTracking(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		AudioService service = audioService;
		
		// An expandable playlist is saved on stop unless the manager is already saving one.
		if (playlistExpandable && !Podcast2997_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		if (playerBound || playerBinding) {
			unbindService(playerConnection);
			playerBound = false;
			playerBinding = false;
		}

		// The adapter drops its cache store before the cache service is unbound below, so rows
		// stop querying a released service.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore)null);
		}

		if (cacheServiceConnected || audioCacheBinding) {
			unbindService(audioCacheConnection);
			cacheServiceConnected = false;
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
		
		// The cached views are dropped here, and setStatusText and onStart look them up again.
		titleView = null;
		progressBar = null;

		// A spinner left running would have no receiver to hide it after stop, so it is cleared
		// here.
		hideRefreshProgress();
		
		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}

	private void playTrack(int listIndex) {
		// Sets the current index first. The item is then fetched through the list adapter, which
		// must already be set.
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}
		
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(listIndex);
		
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setRememberPosition(true);
		
			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", listIndex);
			
			// restore the saved position from the cache, if there is one
			AudioCacheService cache = audioCacheService;
			// The cached progress is sent as SEEK_TO whenever it is 0 or more, so a track rewound
			// to 0 is told to start from the beginning.
			if (cache != null) {
				String uri = selectedItem.getUri();
				int progress = cache.getProgress(uri);
				
				if (progress >= 0) {
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
				}
			}
			
            startService(intent);
            
            // Forces setStatusText to look the title view up again.
            titleView = null;

			// Binds with the same play intent if the player is not bound yet, so controls work
			// after the track starts.
			if (!playerBound) {
				playerBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	private String ringtoneTypeName(int ringtoneType) {
		String typeName;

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
			// Any other type is rejected with an exception naming the value.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeName;
	}
	
	/**
	 * The template playlist carries the path and the modes but no tracks; the track resource array
	 * ids travel as extras for the manager to fill in. SAVE_AFTER_EXPANDING has the manager write
	 * the result, which arrives as PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		String action = "com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.action.EXPAND";
		Intent intent = new Intent(action, null, this, Podcast2997_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setPath("Podcast2997/podcast_playlist_217365_2392_2997")
				.setAdvanceMode(PlaylistAdvanceMode.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev2392.app217365.Podcast2997_Episode")
				.build();
		
		if (newPlaylist != null) {
			String extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST";
			intent.putExtra(extraName, newPlaylist);
			extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID";
			intent.putExtra(extraName, R.array.Podcast2997_track_files);
			extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID";
			intent.putExtra(extraName, R.array.Podcast2997_track_titles);
			extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
			intent.putExtra(extraName, R.array.Podcast2997_track_descriptions);
			extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID";
			intent.putExtra(extraName, R.array.Podcast2997_track_types);
			extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME";
			intent.putExtra(extraName, "Podcast2997_playlist.json");
			extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
			intent.putExtra(extraName, true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Shuffle mode used when building or adopting playlists; as written it returns SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = false;
		
		if (audioService != null && playlist != null) {
			playingPlaylist = playlist.matches(audioService.getPlaylist());
		}
		
		return playingPlaylist;
	}
	
	private Intent buildShareIntent() {
		String trackName = "";
		
		// Prefers the service's now-playing text unless it equals the no_track placeholder, then
		// appends the current item's URI. Example: text "Ep 5" and URI u give the listening_to
		// text, " Ep 5 " and u.
		if (audioService != null && audioService.hasNowPlaying()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to) + " " + title;
			}
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				
				trackName += item.getUri();
			}
		} else {
			// When nothing is playing, the playlist's current item is described instead. The final
			// fallback is the listening_to text plus the activity title.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				trackName = buildListeningText(item);
			}
		}
		
		if (trackName.length() == 0) {
			String activityName = ActionBarHelper.getActivityTitle(this, themeId);
			trackName = getString(R.string.listening_to) + " " + activityName;
		}
		
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", trackName);
		return intent;
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Applies the mode to the service and to the playlist, then stores its name under
		// REPEAT_MODE in the same preferences the repeat indicator reads. commit writes it
		// synchronously.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		// An empty or null message changes the mode silently; the menu choices pass null.
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	private void setStatusText(String text) {
		statusText = text;
		// The title view is looked up lazily, because playTrack and onStop clear the cached
		// reference.
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * The checks short-circuit, so getPath is called only with the service bound and a non-empty
	 * URI; the result is true only if that path exists on disk.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	private void showRefreshProgress() {
		// With the menu item available the spinner shows now and the pending flag is cleared.
		// Otherwise the flag is set, and onCreateOptionsMenu shows the spinner once it creates the
		// item.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}
	
	private void saveListPosition() {
        // remember the index and top of the top element on screen
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {                    
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) { 
		        editor.putInt("listIndex", index);   
		        editor.putInt("listTop", top);  
		        
				if (playlist != null) {
			        editor.putString("playerState", playlist.getPlayerState().name()); 
			        editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
		        editor.commit();
			}
		}
	}
	
	final void savePlaylist() {
		// Hands the current playlist to the manager to write as JSON; the manager answers with
		// PLAYLIST_SAVED, which needs no handling here.
		String action = "com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.action.SAVE";
		Intent intent = new Intent(action, null, this, Podcast2997_PlaylistManager.class);
		String extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME";
		intent.putExtra(extraName, "Podcast2997_playlist.json");
		extraName = "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST";
		intent.putExtra(extraName, playlist);
		startService(intent);
	}
	
	final void startAudioService() {
		// playerBinding blocks a second bind while the first connection is still pending.
		if (!playerBound && !playerBinding) {
			playerBinding = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter. Later calls swap in the new playlist, and
			// replace the cache store only when one is bound, keeping the old store otherwise.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, 
						R.layout.podcast_list_row_podcast2997));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			
			// Restores the position saved by saveListPosition, or the top of the list when nothing
			// was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
		        int top = prefs.getInt("listTop", 0);  
		        
		        getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Hands the refreshed playlist to the audio service. When the service is
	 * playing the same list, its current track is selected in the refreshed one.
	 */
	private void syncPlaylist(Playlist refreshedPlaylist) {
		if (audioService != null && refreshedPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null) {
				// If the service holds this same object, only the repeat mode is copied before the
				// list is handed over again.
				boolean matchesOriginal = serviceList == refreshedPlaylist;

				if (!matchesOriginal) {
					// A list that does not match is left alone and the service keeps playing its
					// own list. Example: the service's index 3 no longer holds its current item,
					// and that item sits at 5 in the refreshed list, so the refreshed list gets
					// index 5.
					boolean matchesNew = serviceList.matches(refreshedPlaylist);

					if (matchesNew) {
						int index = serviceList.getCurrentIndex();

						// The service's index is kept when it still points at the service's
						// current item. Otherwise the item is searched for in the refreshed list,
						// first by identity and then by URI.
						boolean isCached = index != -1 
								&& AudioItem.isSame(serviceList.getItem(index), 
										audioService.getCurrentItem());

						if (!isCached) {
							AudioItem item = audioService.getCurrentItem();

							if (item != null) {
								index = refreshedPlaylist.indexOf(item);

								if (index == -1) {
									String uri = item.getUri();
									index = refreshedPlaylist.indexOfUri(uri);
								}
							} else {
								index = -1;
							}
						}

						if (refreshedPlaylist.isValidIndex(index)) {
							refreshedPlaylist.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}

				// When the service has no playlist, this step is skipped and the refreshed list is
				// handed over as it is.
				refreshedPlaylist.setRepeatMode(audioService.getRepeatMode());
			}

			audioService.setPlaylist(refreshedPlaylist);
			audioService.syncPlaylist();
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A status change only redraws the rows, which read their state from the cache.
			if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
				
				if (uri != null && uri.length() > 0) {
					int listIndex = -1;
					if (playlist != null) {
						listIndex = playlist.indexOfUri(uri);
					}
					// A finished or already-cached download starts playback only when AUTOPLAY was
					// requested and the URI is in this playlist. startAudioService rebinds the
					// player if needed.
					if (listIndex != -1) {
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
						if (autoplay) {
							if (audioService != null) {
								audioService.setPlaylist(playlist);
								audioService.syncPlaylist();
								audioService.setRememberPosition(true);
							}
							Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
							playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", listIndex);
							playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
							startService(playIntent);
							startAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
				
				if (uri != null && uri.length() > 0) {
					// The deletion toast appears only for URIs that belong to this playlist.
					if (playlist != null && playlist.indexOfUri(uri) != -1) {
						Toast.makeText(Podcast2997.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");

				// Only this podcast's cache file starts the cache sync task; other file names are
				// ignored.
				if (filename != null && filename.equals("Podcast2997_cache.dat")) {
					expandTask = new PlaylistCacheSyncTask(Podcast2997.this);
					if (expandTask != null) {
						expandTask.execute();
					}
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every playback broadcast is ignored unless the service is playing this playlist, so
			// another list's progress never moves this screen's seek bar.
			if (isPlayingPlaylist()) {

				if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);

					// update UI on the list
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
					if (progressBar != null) {
						int seekPosition = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
						// The maximum is reset from the service's duration on each update, so a
						// track change adjusts the bar's scale.
						progressBar.setMax(audioService.getDuration());
						progressBar.setProgress(seekPosition);
						
						if (timeCurrentView == null) {
							timeCurrentView = (TextView)findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(TimeFormatter.formatTime(seekPosition));
						}
					}
				} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					if (message != null) {
						setStatusText(message);
					}
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean replaceIfEmpty;
				// Computed before the field is replaced, so it compares the service's playlist
				// with the list shown until now. The new list is pushed to the service only when
				// the service has no list or was playing the old one.
				replaceIfEmpty = audioService != null 
	                    && (audioService.getPlaylist() == null 
	                    || audioService.getPlaylist().matches(playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getPlayOrder();

				Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				if (loadedPlaylist != null) {
					// The loaded list gets repeat off and the current shuffle mode. It is synced
					// with the service, shown, saved back, and then the menu is rebuilt.
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncPlaylist(playlist);

					refreshListAdapter(getListView());
					
					savePlaylist();
					
					if (replaceIfEmpty) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
					}
					
					invalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A saved playlist that could not be loaded is replaced by expanding a new one
				// from the resources.
				expandPlaylist();
			} else if ("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean replaceIfEmpty;
				replaceIfEmpty = audioService != null 
						&& (audioService.getPlaylist() == null 
						|| audioService.getPlaylist().matches(playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getPlayOrder();

				// Handled like PLAYLIST_LOADED but without saving, because the expand request
				// already asked the manager to save.
				Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncPlaylist(playlist);

					refreshListAdapter(getListView());

					if (replaceIfEmpty) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
					}
					
					invalidateOptionsMenu();
				}

				// The spinner is hidden even when no playlist came back.
				hideRefreshProgress();
			} else if ("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.Podcast2997.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
				
				if (status != null) {
					// The status must name a PlaylistStatus constant; only an expansion error
					// changes the screen, by hiding the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					
					switch (playlistStatus) {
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

	public class SetRingtoneReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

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
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		// setPackage changes the caller's intent as well, so the play intent that playTrack binds
		// with still carries the package set by startService.
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
