/*
 * Shows one podcast's episode list and drives playback, download caching, ringtone export, sharing
 * and the track-info dialogs from it. onCreate either builds the playlist directly from resource
 * arrays or asks the playlist manager service to load or expand it. Broadcasts from that service,
 * the audio service and the audio cache arrive at four nested receivers, which replace mPlaylist,
 * rebind the adapter or start playback. onStart binds the audio and cache services and registers
 * the receivers, and onStop unbinds and unregisters them, so the service fields can be null at any
 * time and are checked before use. List rows map to playlist indices through mListOffset, and the
 * list position persists in activity preferences between sessions.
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

/**
 * onClick dispatches by view id for play, pause, stop, prev, next and the shuffle and repeat
 * indicators. List rows, the context menu and the options menu go through the activity callbacks
 * further down.
 */
public class Podcast3002 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Keys for the instance-state Bundle, written in onSaveInstanceState and read back in onCreate
     * and onRestoreInstanceState. Each must stay unique within the bundle, since a shared key
     * would overwrite another value.
     */
    private final static String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
    private final static String LIST_STATE_KEY = "listState";
    private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private final static String START_PROGRESS_ACTION_KEY = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private final static String STATUS_TEXT_KEY = "StatusText";
    /**
     * Handed to PlaylistExpander.setPath both when onCreate builds the playlist locally and when
     * expandPlaylist asks the manager to rebuild it, so both routes name the same playlist.
     */
    private final static String PLAYLIST_NAME = "Podcast3002/podcast_playlist_217365_2392_3002";

    /**
     * File name sent to the playlist manager with every load, save and expand request.
     */
    private final static String PLAYLIST_FILENAME = "Podcast3002_playlist.json";
    /**
     * Only cache LOADED broadcasts that name this file start a cache sync task; broadcasts naming
     * any other file are ignored.
     */
    private final static String CACHE_FILENAME = "Podcast3002_cache.dat";
    /**
     * Sent as the load request's max age in onCreate when no track-info fetch is pending;
     * 86,400,000 ms is 24 × 60 × 60 × 1000.
     */
    private final static long UPDATE_INTERVAL_INACTIVE = 86400000L; // One day

    /**
     * Ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog refills it
     * or starts work on every show.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TASK_PROGRESS_DIALOG_ID = 3;

    // Context menu groups
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    /**
     * Group ids double as the switch keys in onContextItemSelected. Every item id is the list row,
     * so the group alone picks the action.
     */
    private static final int PLAYBACK_GROUP_SHOW_TRACK_INFO = 6;
    private static final int PLAYBACK_GROUP_STREAM_AND_CACHE = 11;
    private static final int PLAYBACK_GROUP_CACHE_ONLY = 12;
    private static final int PLAYBACK_GROUP_CANCEL_CACHE = 13;
    private static final int PLAYBACK_GROUP_STREAM_ONLY = 14;
    private static final int PLAYBACK_GROUP_CUSTOM_PLAY = 15;
    private static final int PLAYBACK_GROUP_CUSTOM_PAUSE = 16;
    private static final int PLAYBACK_GROUP_CUSTOM_STOP = 17;
    private static final int PLAYBACK_GROUP_CUSTOM_REWIND = 18;
    private static final int DOWNLOAD_GROUP_DELETE_DOWNLOADED_FILE = 19;

    // Broadcast Receivers
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    // Track Info Task
    TrackInfoTask mTask;
    /**
     * Item whose track info is being fetched. It is set by the track-info context action and saved
     * under GETTING_TRACK_INFO_KEY, so a recreated activity knows a fetch was in progress.
     */
    AudioItem mAudioItem;

    // Cache load task
    Podcast3002CacheSyncTask mCacheLoadTask;

    // Track Info Dialog Data
    boolean mShowingTrackInfo;
    boolean mRequestedTrackInfo = false;
    // Blink state of the current-time view (Podcast3002BlinkRunnable)
    boolean trackInfoRequested;
    /**
     * Scroll offset of the track-info scroll view, captured in onSaveInstanceState and read back
     * in onCreate so the description reopens where it was.
     */
    int mOldScrollY;

    /**
     * Last text given to setTrackTitle; it is saved under STATUS_TEXT_KEY and reapplied in
     * onCreate.
     */
    private String mStatusText;

    /**
     * Inflated in onCreateDialog for the track-info dialog and filled in onPrepareDialog; null
     * until that dialog has been created.
     */
    private View mTrackInfoView;
    /**
     * Looked up lazily by setTrackTitle. It is cleared in onStop and after starting playback, so
     * the next call finds the view again.
     */
    private TextView mTrackTitleView;

    /**
     * Playlist backing the list adapter. It is replaced wholesale when the playlist manager
     * broadcasts a loaded or expanded playlist.
     */
    Playlist mPlaylist;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and the share text uses
     * it to look up the fallback activity title.
     */
    int mThemeId = -1;

    /**
     * Reread from PodcastPreferences on each onStart.
     */
    private PlaybackMode mPlayerMode = PlaybackMode.STREAM;

    // Track info strings
    String mTrackInfoTitle;
    /**
     * Strings shown by onPrepareDialog in the track-info dialog. Each is hidden with its heading
     * and separator when null or empty, and all of them are saved in the instance state.
     */
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;

    // Audio Cache
    AudioCacheService mAudioCacheService;
    /**
     * True from bindService until onStop unbinds the cache service. It is kept apart from
     * mAudioCacheConnected so that a bind still in progress is also unbound.
     */
    private boolean mAudioCacheBound;

    /**
     * Refresh action item, found in onCreateOptionsMenu only when mNeedRefreshAction is set. While
     * it is null, showProgress defers the spinner.
     */
    private MenuItem mRefreshItem;
    /**
     * SeekBar found in onStart and cleared in onStop; the audio receiver sets its max and progress
     * from position broadcasts.
     */
    SeekBar mProgressBar;
    /**
     * Looked up lazily by setCurrentTime and by the position broadcast handler.
     */
    TextView mTimeCurrentView;

    /**
     * One Toast reused by setRepeatMode, so quick repeat toggles replace the text instead of
     * queueing several toasts.
     */
    private Toast mToast = null;

    CacheStore mPendingLoadTask;

    // UI Update Runnable
    Runnable mUpdateRunnable = new Podcast3002ProgressRunnable(this);

    // Audio Service Connection
    AudioService mAudioService;
    /**
     * Connection flags for the two services. Each pairs with a bind-pending flag, so onStop knows
     * whether unbindService is needed.
     */
    boolean mAudioCacheConnected;
    boolean mServiceConnected = false;
    /**
     * Set when bindService is called and cleared in onStop. Together with mServiceConnected it
     * stops bindAudioService from binding twice.
     */
    private boolean mServiceBindPending = false;

    // Used by Track Info dialog
    private final Handler mHandler = new Handler();

    // Interface for creating ringtone files
    private boolean mRingtoneEnabled = false;
    /**
     * Each of these flags gates its context-menu action in onContextItemSelected; the action does
     * nothing when its flag is false.
     */
    private boolean mNotificationEnabled = false;
    private boolean mAlarmEnabled = false;
    /**
     * Controls both the share entry added in onCreateContextMenu and its handling in
     * onContextItemSelected.
     */
    private boolean mShareEnabled = true;

    // Interface for share action
    private boolean mShareActionEnabled = false;

    /**
     * List view state taken from the restored Bundle and applied once in onResume, then cleared.
     */
    private Parcelable mListState;
    private ImageView mBackgroundImage;

    // Progress indicator while expanding
    private boolean mProgressActive;
    /**
     * True when the playlist can be expanded, so onCreateOptionsMenu keeps the refresh item; it is
     * saved across recreation.
     */
    private boolean mNeedRefreshAction;
    private boolean mRetainingConfig;
    /**
     * Decides whether onStop asks the manager to save the playlist.
     */
    private boolean mPlaylistExpandable;

    /**
     * Added to list row positions to get playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected. Example: row 3 with offset 0 is playlist index 3.
     */
    private int mListOffset;

    /**
     * Connection objects handed to bindService; the same instances must be passed to unbindService
     * in onStop, or the unbind would not match the bind.
     */
    private ServiceConnection mAudioServiceConnection = new Podcast3002PlaylistConnection(
            this);

    private ServiceConnection mAudioCacheServiceConnection = new Podcast3002CacheConnection(
            this);

    private RepeatingTask mListenerWrapper = new RepeatingTask(
            new Podcast3002BlinkRunnable(this));

    /**
     * Acts on audio service broadcasts only while this activity's playlist is the one the service
     * holds, so broadcasts about another playlist leave this screen untouched.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast3002 activity;

        public AudioServiceReceiver(Podcast3002 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isCurrentPlaylist also guarantees that mAudioService is non-null, which the
            // POSITION_CHANGED branch relies on when it reads the duration.
            if (activity.isCurrentPlaylist()) {
                if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
                    @SuppressWarnings("unused")
                    String state = intent
                            .getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
                    @SuppressWarnings("unused")
                    int playerType = intent.getIntExtra(
                            "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
                    // A state change can alter which row shows as playing, so the whole list is
                    // rebound.
                    BaseAdapter adapter = (BaseAdapter) activity
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.mProgressBar != null) {
                        // Example: a broadcast with SEEK_POSITION 65000 sets the bar's max to the
                        // service duration and its progress to 65000. A missing extra reads as 0.
                        int pos = intent.getIntExtra(
                                "com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                        activity.mProgressBar.setMax(activity.mAudioService.getDuration());
                        activity.mProgressBar.setProgress(pos);
                        // The view is looked up lazily here because a broadcast can arrive before
                        // any other code has cached it.
                        if (activity.mTimeCurrentView == null) {
                            activity.mTimeCurrentView = (TextView) activity
                                    .findViewById(R.id.time_current);
                        }
                        if (activity.mTimeCurrentView != null) {
                            activity.mTimeCurrentView.setText(TimeFormatter
                                    .formatTime(pos));
                        }
                    }
                } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    // Do nothing
                } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED"
                        .equals(action)) {
                    // Do nothing
                } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
                    // Service errors are shown in the title line rather than in a toast; a null
                    // message leaves the title unchanged.
                    String errorString = intent
                            .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                    if (errorString != null) {
                        activity.setTrackTitle(errorString);
                    }
                }
            }
        }
    }

    /**
     * Follows audio cache broadcasts. Status changes rebind the list, and a finished or already
     * present download can start playback. A deletion shows a toast, and a loaded cache file
     * starts a sync task.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast3002 activity;

        public AudioCacheServiceReceiver(Podcast3002 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Update list so download status is refreshed
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE"
                    .equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                // An empty or missing URI cannot be matched to a playlist item, so the broadcast
                // is dropped.
                if (uri == null || uri.length() == 0)
                    return;

                // Check if track is in current playlist
                int index = -1;
                if (activity.mPlaylist != null) {
                    index = activity.mPlaylist.indexOfUri(uri);
                }
                // Downloads of tracks outside this playlist are ignored; a null mPlaylist also
                // leaves the index at -1.
                if (index == -1)
                    return;

                // Check for autoplay
                boolean autoplay = intent.getBooleanExtra(
                        "com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                // Only broadcasts carrying AUTOPLAY true start playback here; the intent path of
                // download-and-play in the context menu sets that extra.
                if (!autoplay)
                    return;

                // Start track from local file
                if (activity.mAudioService != null) {
                    // The playlist is pushed to the service before the play intent, so TRACK_INDEX
                    // refers to this list. When the service is not bound yet, the intent goes out
                    // without that step and bindAudioService follows.
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.syncPlaylist();
                    activity.mAudioService.setRememberPosition(true);
                }
                Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                activity.startService(playIntent);
                activity.bindAudioService();
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (uri == null || uri.length() == 0)
                    return;
                // The toast appears only for tracks that belong to this playlist.
                if (activity.mPlaylist != null
                        && activity.mPlaylist.indexOfUri(uri) != -1) {
                    Toast.makeText(activity,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
                // Load/refresh cache from file
                String fileName = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
                // Other cache files can send the same broadcast, so only CACHE_FILENAME triggers a
                // reload.
                if (fileName == null || !fileName.equals(CACHE_FILENAME)) {
                    return;
                }
                // Start cache load task
                activity.mCacheLoadTask = new Podcast3002CacheSyncTask(
                        activity);
                if (activity.mCacheLoadTask != null) {
                    activity.mCacheLoadTask.execute();
                }
                // The adapter is rebound right away as well, without waiting for the sync task to
                // finish.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies playlist manager results. A loaded or expanded playlist replaces mPlaylist, and a
     * missing saved playlist triggers an expansion. An expansion error stops the progress
     * indicator.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast3002 activity;

        public PlaylistManagerReceiver(Podcast3002 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Remember whether the service is using this playlist
                boolean restartPlayback = activity.mAudioService != null
                        && (activity.mAudioService.getPlaylist() == null || activity.mAudioService
                        .getPlaylist().isSamePlaylist(activity.mPlaylist));
                // Settings to apply to the loaded playlist
                RepeatMode repeatMode = RepeatMode.OFF;
                // restartPlayback, computed just above, compares the service's playlist with the
                // old mPlaylist before the loaded one replaces it. It is true when the service has
                // no playlist or already holds this one. The shuffle mode for the new list is
                // taken here as well.
                ShuffleMode oldShuffleMode = activity.getPlayOrder();
                // Get the loaded playlist
                Playlist newPlaylist = intent
                        .getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
                // A null extra leaves the current playlist and menu untouched.
                if (newPlaylist != null) {
                    activity.mPlaylist = newPlaylist;
                    // Whatever repeat mode the loaded playlist carried is replaced by OFF, and the
                    // shuffle mode is carried over from getPlayOrder.
                    activity.mPlaylist.setRepeatMode(repeatMode);
                    activity.mPlaylist.setShuffleMode(oldShuffleMode);
                    // Order matters: the service sync carries the play position and state into the
                    // new list before the adapter is rebound to it and before it is saved.
                    activity.syncPlaylistWithService(activity.mPlaylist);
                    activity.restoreListPosition(activity.getListView());
                    activity.savePlaylist();
                    // The new list is pushed only if the service was on this playlist or had none,
                    // so playback of another playlist is not replaced.
                    if (restartPlayback) {
                        activity.mAudioService.setPlaylist(activity.mPlaylist);
                        activity.mAudioService.syncPlaylist();
                    }
                    // Menu items such as go-to-current-track depend on mPlaylist, so the menu is
                    // rebuilt.
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist is available, so one is built by expansion; the
                // PLAYLIST_EXPANDED and ERROR branches below handle the outcome.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Remember whether the service is using this playlist
                boolean restartPlayback = activity.mAudioService != null
                        && (activity.mAudioService.getPlaylist() == null || activity.mAudioService
                        .getPlaylist().isSamePlaylist(activity.mPlaylist));
                // Settings to apply to the expanded playlist
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode oldShuffleMode = activity.getPlayOrder();
                // Get the expanded playlist
                Playlist newPlaylist = intent
                        .getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
                // Unlike the load branch, no save is requested here, since the expand intent
                // already set SAVE_AFTER_EXPANDING.
                if (newPlaylist != null) {
                    activity.mPlaylist = newPlaylist;
                    activity.mPlaylist.setRepeatMode(repeatMode);
                    activity.mPlaylist.setShuffleMode(oldShuffleMode);
                    activity.syncPlaylistWithService(activity.mPlaylist);
                    activity.restoreListPosition(activity.getListView());
                    if (restartPlayback) {
                        activity.mAudioService.setPlaylist(activity.mPlaylist);
                        activity.mAudioService.syncPlaylist();
                    }
                    activity.invalidateOptionsMenu();
                }
                // Progress stops even when the broadcast carried no playlist.
                activity.hideProgress();
            } else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status string that names no
                    // PlaylistStatus constant.
                    PlaylistStatus errorCode = PlaylistStatus
                            .valueOf(statusString);
                    // Only ERROR_EXPANDING needs handling here, because it ends the progress that
                    // expandPlaylist started.
                    switch (errorCode) {
                        case ERROR_EXPANDING:
                            activity.hideProgress();
                            break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast3002 activity;

        public SetRingtoneReceiver(Podcast3002 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Builds the share line for one item. Example: title Ep 5, artist Ann, no album and a pub date
     * give listening_to + " Ep 5 (Ann, <date>) " + uri. With no title the line is listening_to
     * plus the URI. With neither title nor URI, or a null item, the result is an empty string.
     */
    private String buildTrackDescription(AudioItem audioItem) {
        String playingString = "";
        if (audioItem != null) {
            playingString = getString(R.string.listening_to);
            String songTitle = audioItem.getTitle();
            if (songTitle != null && songTitle.length() > 0) {
                // Add song title
                playingString += " " + songTitle;
                // The value named title is read from getArtist, so the parenthesis lists artist,
                // album, then date, and skips any missing part without a stray comma.
                String title = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getPubDate();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasTitle || hasAlbum || hasYear) {
                    // Add open parenthesis
                    playingString += " (";
                    if (hasTitle) {
                        // Add title
                        playingString += title;
                        if (hasAlbum) {
                            playingString += ", " + album;
                        }
                        if (hasYear) {
                            // The pub date is parsed by DateParser and then formatted by DateUtils
                            // as an abbreviated date for the device locale.
                            playingString += ", "
                                    + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        playingString += album;
                        if (hasYear) {
                            playingString += ", "
                                    + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        playingString += DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    playingString += ")";
                }
                // Append the track location
                playingString = (playingString.length() > 0 ? playingString + " "
                        : playingString) + audioItem.getUri();
            } else {
                // With no title, the URI is the only detail. An empty URI yields an empty string
                // rather than the bare listening_to text.
                songTitle = audioItem.getUri();
                if (songTitle != null && songTitle.length() > 0) {
                    playingString += " " + audioItem.getUri();
                } else {
                    playingString = "";
                }
            }
        }

        return playingString;
    }

    /**
     * Hands one playlist item to SetRingtoneService to become a ringtone, notification or alarm
     * sound. type must be one of these three RingtoneManager types, since getRingtoneTypeName
     * throws for any other.
     */
    private void setAsRingtone(int position, int type) {
        final String state = android.os.Environment.getExternalStorageState();
        // Unmounted storage, a missing playlist, an invalid index and a live stream each end in a
        // toast instead of a service call.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            if (mPlaylist != null) {
                AudioItem audioItem;
                if (mPlaylist.isValidIndex(position)) {
                    audioItem = mPlaylist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // Live streams are refused with a toast that names the requested sound type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra(
                                "com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER",
                                mPlaylist.getFolder());
                        setRingtoneIntent.putExtra(
                                "com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Creates the adapter on the first call and reuses it afterwards with the new playlist and
     * cache store. It then scrolls to the row and pixel offset saved by saveListPosition. Example:
     * listIndex 12 and listTop -30 put row 12 thirty pixels above the list's top edge.
     */
    private void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, mPlaylist,
                        mAudioCacheService,
                        R.layout.podcast_list_row_podcast3002);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(mPlaylist);
                    // A null cache service leaves whatever store the adapter already has.
                    if (mAudioCacheService != null) {
                        audioAdapter.setCacheStore(mAudioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Missing preferences default to the first row at offset 0.
                int lastPosition = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(lastPosition, offset);
            }
        }
    }

    /**
     * Applies a repeat mode to the service and to the playlist, whichever exist, and persists it
     * under REPEAT_MODE. Non-empty text is shown as a short toast. Null text, as the options menu
     * passes, shows nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(repeatMode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(repeatMode);
        }

        // The repeat indicator in onClick reads the current mode from this named preferences file,
        // so both places must use the same name and key.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next toggle reads the new value.
                edit.commit();
            }
        }
        if (text != null && text.length() > 0) {
            if (text != null && text.length() > 0) {
                if (mToast == null) {
                    mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (mToast != null) {
                    mToast.setText(text);
                    mToast.show();
                }
            }
        }
    }

    /**
     * The text is stored first, so it survives recreation through mStatusText even when the title
     * view is not in the layout.
     */
    private void setTrackTitle(String title) {
        mStatusText = title;
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
            mTrackTitleView.setText(title);
        }
    }

    // Starts the cache sync task; kept in mCacheLoadTask so onStop can cancel it
    void refreshList() {
        mCacheLoadTask = new Podcast3002CacheSyncTask(this);
        mCacheLoadTask.execute();
    }

    /**
     * The time view is cached after the first successful lookup; a layout without it makes this a
     * no-op.
     */
    void setCurrentTime(String time) {
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrentView != null) {
            mTimeCurrentView.setText(time);
        }
    }

    // True if the audio cache holds a local file for the given URI
    final boolean hasCachedFile(String uri) {
        // Example: with the cache bound and uri ep1.mp3, the result is whether the file at the
        // cache's path for ep1.mp3 exists. An unbound cache or an empty uri gives false without
        // touching the disk.
        return mAudioCacheService != null && uri != null && uri.length() > 0
                && new File(mAudioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts streaming one track. It marks the track current, hands the playlist to the service,
     * and sends the service's play action with the index and any resume point, then binds if
     * needed. It expects the list adapter set up by restoreListPosition. Without a bound service
     * only the current index changes.
     */
    private void startPlaybackService(int trackIndex) {
        // Set the playlist
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(trackIndex);
        }

        // The adapter, not mPlaylist, supplies the item here; its URI keys the resume point.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null && mAudioService != null) {
            mAudioService.setPlaylist(mPlaylist);
            mAudioService.syncPlaylist();
            mAudioService.setRememberPosition(true);

            Intent playIntent = new Intent(mAudioService.getPlayAction());
            playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
            if (mAudioCacheService != null) {
                // Set start position for cached copy if cached file exists
                int position = mAudioCacheService.getProgress(audioItem.getUri());
                // A negative progress means there is no resume point, so no SEEK_TO is sent; zero
                // is still sent.
                if (position >= 0) {
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
                }
            }
            startService(playIntent);
            // Forces setTrackTitle to look the view up again.
            mTrackTitleView = null;
            // The play intent doubles as the bind intent. mServiceBindPending makes onStop unbind
            // it even if the connection never completes.
            if (!mServiceConnected) {
                // Remember that we bound audio service
                // so we can unbind when stopped
                mServiceBindPending = true;
                bindService(playIntent, mAudioServiceConnection,
                        BIND_AUTO_CREATE);
            }
        }
    }

    // Carries the play position and state of the service's playlist over to the given one
    private void syncPlaylistWithService(Playlist playlist) {
        // Nothing happens without a bound service and a playlist. If the service's playlist
        // matches mPlaylist, only the player state is copied before the push. If it is a different
        // playlist from the given one, the method returns before the service is touched.
        if (mAudioService != null && playlist != null) {
            Playlist oldPlaylist = mAudioService.getPlaylist();
            if (oldPlaylist != null) {
                if (!oldPlaylist.matches(mPlaylist)) {
                    if (!oldPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int pos = oldPlaylist.getCurrentIndex();
                    // The service's current index may no longer point at its current item, for
                    // example after a refresh reorders the list. The item is then searched in the
                    // new playlist, first with indexOf and then by URI. Example: the item sat at 4
                    // but is now at 6, so the search returns 6.
                    if (pos == -1
                            || !AudioItem.isSame(oldPlaylist.getItem(pos),
                            mAudioService.getCurrentItem())) {
                        // Current track is not at expected position, see if we can find it
                        AudioItem item = mAudioService.getCurrentItem();
                        if (item != null) {
                            pos = playlist.indexOf(item);
                            if (pos == -1) {
                                pos = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // An unresolved position (-1) leaves the new playlist's current index as it
                    // was.
                    if (playlist.isValidIndex(pos)) {
                        playlist.setCurrentIndex(pos);
                    }
                }
                playlist.setPlayerState(mAudioService.getPlayerState());
            }
            // This also runs when the service had no playlist, so a first sync installs this one.
            mAudioService.setPlaylist(playlist);
            mAudioService.syncPlaylist();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = null;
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
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return typeName;
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from resource arrays and save it
     * afterwards, then starts the refresh spinner. The result comes back as a PLAYLIST_EXPANDED or
     * ERROR broadcast to PlaylistManagerReceiver.
     */
    final void expandPlaylist() {
        final Class<Podcast3002_PlaylistManager> serviceClass = Podcast3002_PlaylistManager.class;
        final String action = "com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.EXPAND";
        Intent manageIntent = new Intent(action, null, this,
                serviceClass);
        // The seed playlist carries only the path and settings; the track arrays travel separately
        // as resource ids.
        Playlist playlist = new PlaylistExpander(this).setPath(PLAYLIST_NAME)
                .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                .setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev2392.app217365.Podcast3002_Episode").build();
        // When build returns null, the list is rebound to the existing playlist with a toast, and
        // no spinner is shown.
        if (playlist != null) {
            manageIntent
                    .putExtra(
                            "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST",
                            playlist);
            manageIntent
                    .putExtra(
                            "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Podcast3002_track_files);
            manageIntent
                    .putExtra(
                            "com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Podcast3002_track_titles);
            manageIntent
                    .putExtra(
                            "com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Podcast3002_track_descriptions);
            manageIntent
                    .putExtra(
                            "com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Podcast3002_track_types);
            manageIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            manageIntent
                    .putExtra(
                            "com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(manageIntent);

            showProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.",
                    Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
    }

    final ShuffleMode getPlayOrder() {
        // Get the settings for the new playlist
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (mPlaylist != null) {
                shuffleMode = mPlaylist.getShuffleMode();
            } else if (mAudioService != null) {
                shuffleMode = mAudioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Writes the first visible row, its pixel offset, and the playlist's player state and current
     * index to activity preferences; restoreListPosition reads back the first two. Example: row 12
     * scrolled 30 pixels up stores listIndex 12 and listTop -30.
     */
    private void saveListPosition() {
        // And the current position in the list
        int index = getListView().getFirstVisiblePosition();
        // Remember the vertical offset of the list view as well
        View firstVisibleListRow = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int offset = firstVisibleListRow == null ? 0 : firstVisibleListRow
                .getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", offset);
                if (mPlaylist != null) {
                    edit.putString("playerState",
                            mPlaylist.getPlayerState().name());
                    edit.putInt("currentTrack",
                            mPlaylist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service is bound and holds the same playlist as this screen. The audio
     * receiver and the prev and next buttons branch on it.
     */
    final boolean isCurrentPlaylist() {
        return mAudioService != null && mPlaylist != null
                && mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
    }

    /**
     * Builds share text from the service's now-playing text and current URI while it has something
     * playing. Otherwise it uses the playlist's current item, and failing that a generic line with
     * the activity title. Example: now-playing text Ep 5 and uri ep5.mp3 give listening_to + " Ep
     * 5 ep5.mp3".
     */
    private Intent createShareIntent() {
        String trackInfo = "";
        if (mAudioService != null && mAudioService.hasNowPlaying()) {
            String songTitle = mAudioService.getNowPlayingText();
            if (songTitle != null && songTitle.length() > 0) {
                // When the now-playing text is the no_track placeholder, only the URI is shared.
                if (!songTitle.equals(getString(R.string.no_track))) {
                    trackInfo = getString(R.string.listening_to);
                    trackInfo += " " + songTitle;
                }
            }
            AudioItem audioItem = mAudioService.getCurrentItem();
            if (audioItem != null) {
                if (trackInfo.length() > 0) {
                    trackInfo += " ";
                }
                trackInfo += audioItem.getUri();
            }
        } else {
            if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
                AudioItem audioItem = mPlaylist.getCurrentItem();
                trackInfo = buildTrackDescription(audioItem);
            } else {
                trackInfo = "";
            }
        }
        if (trackInfo.length() == 0) {
            String activityTitle = ActionBarHelper.getActivityTitle(this,
                    mThemeId);
            trackInfo = getString(R.string.listening_to);
            trackInfo += " " + activityTitle;
        }

        // Prepare Intent to share
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);

        return shareIntent;
    }

    /**
     * When the refresh item exists, the spinner replaces it at once. Otherwise mProgressActive is
     * set, and onCreateOptionsMenu calls this again once the item is found, which clears the flag.
     */
    private void showProgress() {
        if (mRefreshItem != null) {
            mRefreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            mProgressActive = false;
        } else {
            // Set flag so we can set it when the action is ready
            mProgressActive = true;
        }
    }

    /**
     * Clearing the flag also cancels a spinner that was deferred but never shown.
     */
    final void hideProgress() {
        // Remove progress bar from menu
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(null);
        }
        mProgressActive = false;
    }

    /**
     * Sends the current playlist to the manager service for saving; this happens after a load and
     * from onStop.
     */
    final void savePlaylist() {
        final Class<Podcast3002_PlaylistManager> serviceClass = Podcast3002_PlaylistManager.class;
        final String action = "com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.SAVE";
        Intent saveIntent = new Intent(action, null, this,
                serviceClass);
        saveIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        saveIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", mPlaylist);
        startService(saveIntent);
    }

    /**
     * Binds only once: a pending or completed bind is not repeated. onStop clears both flags, so
     * the next onStart binds again.
     */
    final void bindAudioService() {
        // Bind to the audio service
        if (!mServiceConnected && !mServiceBindPending) {
            mServiceBindPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            serviceIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, mAudioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * Routes the transport buttons. Play, pause and stop need a bound service and otherwise do
     * nothing.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            int viewId = clickedView.getId();
            if (viewId == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.syncPlaylist();
                    Intent playIntent = new Intent(mAudioService.getPlayAction());
                    int trackIndex;
                    // Play resumes the playlist's current index; with no playlist, index 0 is
                    // requested.
                    if (mPlaylist != null) {
                        trackIndex = mPlaylist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                            trackIndex);
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3002");
                }
            } else if (viewId == R.id.pause) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getPauseAction()));
                }
            } else if (viewId == R.id.stop) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction()));
                }
            } else if (viewId == R.id.prev) {
                // Prev and next go through the service when it plays this playlist. Otherwise they
                // only move the playlist's current marker and rebind the list.
                if (isCurrentPlaylist()) {
                    startService(new Intent(mAudioService.getPreviousAction()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(mAudioService.getNextAction()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist
                                .moveToNext(PlaylistAdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggled shuffle state is not applied
                ShuffleMode shuffleMode;
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The current mode comes from the preferences written by setRepeatMode, defaulting
                // to OFF. A stored name that is not a RepeatMode constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev2392.app217365.SoundBoardActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycle through repeat states
                switch (repeatMode) {
                    // Each click moves to the next mode in the cycle OFF → ONE_TRACK → ALL_TRACKS
                    // → OFF and shows a toast.
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the list row, so the offset is added once here to get the playlist index, and
     * the group id selects the action. An id of -1 and any unknown group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            handled = true;
            index += mListOffset;
            int menuItem = item.getGroupId();
            switch (menuItem) {
                case CONTEXT_MENU_GROUP_SET_RINGTONE:
                    if (mRingtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
                    if (mNotificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_ALARM:
                    if (mAlarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    // Uses the same text as buildTrackDescription, and falls back to listening_to
                    // plus the activity title when the item yields nothing.
                    if (mShareEnabled) {
                        Intent shareIntent = null;
                        if (mPlaylist != null) {
                            AudioItem audioItem = mPlaylist.getItem(index);
                            if (audioItem != null) {
                                String trackInfo = buildTrackDescription(audioItem);

                                if (trackInfo.length() == 0) {
                                    String activityTitle = ActionBarHelper.getActivityTitle(
                                            this, mThemeId);
                                    trackInfo = getString(R.string.listening_to);
                                    trackInfo += " " + activityTitle;
                                }

                                // Prepare Intent to share
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        trackInfo);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Only stores the item and shows the progress dialog; onPrepareDialog then starts
                // the fetch for mAudioItem.
                case PLAYBACK_GROUP_SHOW_TRACK_INFO:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            mAudioItem = audioItem;
                            showDialog(TASK_PROGRESS_DIALOG_ID);
                        }
                    }
                    break;
                // Applies only to downloadable, non-live items. A bound cache service downloads
                // directly. Otherwise a DOWNLOAD intent with AUTOPLAY true goes out, and the cache
                // receiver starts playback for DOWNLOADED broadcasts carrying that flag.
                case PLAYBACK_GROUP_STREAM_AND_CACHE:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.startDownload(
                                        audioItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                cacheIntent.putExtra(
                                        "com.mivorio.dev2392.app217365.extra.FROM_URI",
                                        audioItem.getUri());
                                cacheIntent.putExtra(
                                        "com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play",
                                    "Podcast3002");
                        }
                    }
                    break;
                // Same as download-and-play, but the intent path sets AUTOPLAY false, so the cache
                // receiver does not start playback.
                case PLAYBACK_GROUP_CACHE_ONLY:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.startDownload(
                                        audioItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                cacheIntent.putExtra(
                                        "com.mivorio.dev2392.app217365.extra.FROM_URI",
                                        audioItem.getUri());
                                cacheIntent.putExtra(
                                        "com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; this action has no intent fallback.
                case PLAYBACK_GROUP_CANCEL_CACHE:
                    if (mPlaylist != null && mAudioCacheService != null) {
                        AudioItem audioItem = mPlaylist.getItem(index);
                        if (audioItem != null) {
                            mAudioCacheService.cancelDownload(audioItem
                                    .getUri());
                        }
                    }
                    break;
                case PLAYBACK_GROUP_STREAM_ONLY:
                    startPlaybackService(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3002");
                    break;
                case PLAYBACK_GROUP_CUSTOM_PLAY:
                    startPlaybackService(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3002");
                    break;
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; other rows are ignored.
                case PLAYBACK_GROUP_CUSTOM_PAUSE:
                    if (mAudioService != null
                            && mPlaylist != null
                            && mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
                            && mPlaylist.isCurrentIndex(index)) {
                        mAudioService.syncPlaylist();
                        mAudioService.setRememberPosition(true);
                        startService(new Intent(mAudioService.getPauseAction()));
                    }
                    break;
                case PLAYBACK_GROUP_CUSTOM_STOP:
                    if (mAudioService != null
                            && mPlaylist != null
                            && mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
                            && mPlaylist.isCurrentIndex(index)) {
                        mAudioService.syncPlaylist();
                        mAudioService.setRememberPosition(true);
                        startService(new Intent(mAudioService.getStopAction()));
                    }
                    break;
                // Rewinding the playing row seeks the service to 0 and clears the cached resume
                // point. Any other row only has its resume point cleared, which needs the cache
                // service. The list is rebound when anything changed.
                case PLAYBACK_GROUP_CUSTOM_REWIND:
                    if (mAudioService != null && mPlaylist != null) {
                        boolean rewound = false;
                        if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
                                && mPlaylist.isCurrentIndex(index)) {
                            mAudioService.syncPlaylist();
                            mAudioService.setRememberPosition(true);
                            mAudioService.seekTo(0);
                            if (mAudioCacheService != null) {
                                // Remove resume point
                                String key = mPlaylist.getItemUri(index);
                                mAudioCacheService.setProgress(key, 0);
                            }
                            rewound = true;
                        } else if (mAudioCacheService != null) {
                            // Remove resume point
                            String key = mPlaylist.getItemUri(index);
                            mAudioCacheService.setProgress(key, 0);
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
                // Deletes the cached copy, directly through the cache service or through a DELETE
                // intent when it is not bound. The cache receiver shows a toast on a DELETED
                // broadcast for a track in this playlist.
                case DOWNLOAD_GROUP_DELETE_DOWNLOADED_FILE:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(index);
                        if (audioItem != null) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.deleteItem(
                                        audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                deleteIntent.putExtra(
                                        "com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem
                                        .getUri());
                                startService(deleteIntent);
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

    /**
     * Sets up the list and restores the dialog and progress state, then gets a playlist in one of
     * three ways. The manager service supplies it when the playlist is expandable, resource arrays
     * build it otherwise, and when the manager is already loading, its pending broadcast delivers
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.startSession(this);

        // mThemeId lasts only as long as this instance; a fresh instance looks it up again.
        if (mThemeId == -1) {
            mThemeId = ActionBarHelper.getActivityIndex(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.assertValidIndex(mThemeId);
        }
        // Context menu
        ListView listView = this.getListView();
        registerForContextMenu(listView);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
            mBackgroundImage.setImageResource(R.drawable.podcast3002_background_image);
        }

        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            mShowingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO_KEY);
            showTrackInfo = mShowingTrackInfo;
            mAudioItem = savedInstanceState
                    .getParcelable(GETTING_TRACK_INFO_KEY);
            // A saved item means a fetch was in progress, so it counts as showing track info, and
            // the load below uses max age 0.
            if (mAudioItem != null) {
                // Force recreation of async task
                showTrackInfo = true;
            }

            mTrackInfoTitle = savedInstanceState
                    .getString(TRACK_INFO_TITLE_KEY);
            mTrackInfoAlbum = savedInstanceState
                    .getString(TRACK_INFO_ALBUM_KEY);
            mTrackInfoArtist = savedInstanceState
                    .getString(TRACK_INFO_ARTIST_KEY);
            mTrackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            mTrackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST_KEY);
            mTrackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION_KEY);
            mOldScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);
            // Set text contents
            mStatusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // setTrackTitle stores the text again, so it survives another recreation.
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }

            mProgressActive = savedInstanceState
                    .getBoolean(START_PROGRESS_ACTION_KEY);
            mNeedRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION_KEY);
            mPlaylistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        // While the manager is already loading, no second load request is sent; its broadcast will
        // deliver the playlist.
        if (!Podcast3002_PlaylistManager.isLoading(this)) {
            mPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast3002_track_types,
                    R.array.Podcast3002_track_files);
            if (mPlaylistExpandable) {
                mNeedRefreshAction = true;
                // Example: a fresh start with no dialog sends 86,400,000 as MAX_AGE_MILLISECS,
                // while a recreation with track info showing sends 0L.
                long maxAge = (!mShowingTrackInfo && !showTrackInfo) ? UPDATE_INTERVAL_INACTIVE
                        : 0L;
                final Class<Podcast3002_PlaylistManager> serviceClass = Podcast3002_PlaylistManager.class;
                final String action = "com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.LOAD";
                Intent manageIntent = new Intent(action, null,
                        this, serviceClass);
                manageIntent.putExtra(
                        "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",
                        PLAYLIST_FILENAME);
                manageIntent.putExtra(
                        "com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);

                startService(manageIntent);
            } else {
                // A non-expandable playlist is built locally and bound at once, without a round
                // trip to the manager.
                mPlaylist = new PlaylistExpander(this).setPath(PLAYLIST_NAME)
                        .addTracks(this, R.array.Podcast3002_track_files,
                                R.array.Podcast3002_track_titles,
                                R.array.Podcast3002_track_descriptions,
                                R.array.Podcast3002_track_types)
                        .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                        .setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev2392.app217365.Podcast3002_Episode")
                        .build();
                restoreListPosition(listView);
            }
        } else {
            // The playlist manager is busy; on a fresh start, check if the playlist can be expanded
            if (savedInstanceState == null) {
                // On recreation the restored flags stand; only a fresh start asks whether the
                // playlist is expandable.
                mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3002_track_types,
                        R.array.Podcast3002_track_files);
            }
            // Show animation if we are expanding
            if (Podcast3002_PlaylistManager.isExpanding(this)) {
                // Resumes the spinner for an expansion started before recreation; it is deferred
                // until the menu exists.
                showProgress();
            }
        }

        // Control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerInGroup(this,
                (LinearLayout) findViewById(R.id.contentLayout));
    }

    /**
     * Builds the per-row menu from the item's cache and playback state. Every item id is the raw
     * row position, which onContextItemSelected turns back into a playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        index += mListOffset;
        if (mPlaylist != null && mPlaylist.isValidIndex(index)) {
            AudioItem audioItem = mPlaylist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (mAudioCacheService != null) {
                // isPlaying here means this row is the current item of the playlist the service
                // holds, not that audio is sounding.
                boolean isCurrentPlaylist = mAudioService != null
                        && mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
                boolean isPlaying = isCurrentPlaylist
                        && mPlaylist.isCurrentIndex(index);
                CacheState cacheState;
                // Remote, downloadable items that are not cached get download and stream actions.
                // Local, non-downloadable or cached items get play, pause, stop and delete
                // instead.
                boolean downloadEnabled = audioItem != null
                        && audioItem.isDownloadable() && !audioItem.isLocal()
                        && !mAudioCacheService
                        .isCached(audioItem.getUri());

                if (downloadEnabled) {
                    String uri = audioItem.getUri();
                    boolean isBusy;
                    if (mAudioCacheService != null) {
                        cacheState = mAudioCacheService
                                .getStatus(uri);
                        // Download offers are hidden while the item is queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while it is
                        // streaming.
                        isBusy = cacheState == CacheState.QUEUED
                                || cacheState == CacheState.DOWNLOADING
                                || cacheState == CacheState.DOWNLOADED
                                || cacheState == CacheState.PLAYING;
                    } else {
                        isBusy = true;
                    }
                    if (!isBusy) {
                        if (mAudioCacheService
                                .getStatus(audioItem.getUri()) != CacheState.STREAMING) {
                            menu.add(PLAYBACK_GROUP_STREAM_AND_CACHE, info.position, 0,
                                    R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(PLAYBACK_GROUP_CACHE_ONLY, info.position, 0,
                                R.string.podcast_context_menu_download);
                    }
                    String uri2 = audioItem.getUri();
                    boolean isDownloading = false;
                    if (mAudioCacheService != null
                            && mAudioCacheService
                            .getStatus(uri2) == CacheState.DOWNLOADING) {
                        isDownloading = true;
                    }
                    if (isDownloading) {
                        menu.add(PLAYBACK_GROUP_CANCEL_CACHE, info.position, 0,
                                R.string.podcast_context_menu_cancel_download);
                    }
                    uri = audioItem.getUri();
                    if (mAudioCacheService != null) {
                        cacheState = mAudioCacheService
                                .getStatus(uri);
                        // Stream-only is offered unless the item is already streaming,
                        // downloading, downloaded or playing. Example: an item in none of these
                        // states gets download-and-play, download and stream.
                        isBusy = cacheState == CacheState.STREAMING
                                || cacheState == CacheState.DOWNLOADING
                                || cacheState == CacheState.DOWNLOADED
                                || cacheState == CacheState.PLAYING;
                    } else {
                        isBusy = true;
                    }
                    if (!isBusy) {
                        menu.add(PLAYBACK_GROUP_STREAM_ONLY, info.position, 0,
                                R.string.podcast_context_menu_stream);
                    }
                    // Pause needs the service to be playing, and stop also allows paused. Rewind
                    // needs a position above 0 or, for other rows, a saved resume point.
                    if (isPlaying && mAudioService.isPlaying()) {
                        menu.add(PLAYBACK_GROUP_CUSTOM_PAUSE, info.position, 0,
                                R.string.podcast_context_menu_pause);
                    }
                    if (isPlaying && (mAudioService.isPlaying() || mAudioService.isPaused())) {
                        menu.add(PLAYBACK_GROUP_CUSTOM_STOP, info.position, 0,
                                R.string.podcast_context_menu_stop);
                        if (mAudioService != null
                                && mAudioService.getPosition() > 0) {
                            menu.add(PLAYBACK_GROUP_CUSTOM_REWIND, info.position, 0,
                                    R.string.podcast_context_menu_rewind);
                        }
                    } else if (mAudioCacheService.getProgress(audioItem
                            .getUri()) > 0) {
                        menu.add(PLAYBACK_GROUP_CUSTOM_REWIND, info.position, 0,
                                R.string.podcast_context_menu_rewind);
                    }
                } else {
                    // This branch reads the playlist's player state rather than asking the
                    // service.
                    PlayerState playerState = mPlaylist.getPlayerState();
                    // Play is offered on every row except the one currently playing.
                    if (!isPlaying || playerState != PlayerState.Playing) {
                        menu.add(PLAYBACK_GROUP_CUSTOM_PLAY, info.position, 0,
                                R.string.podcast_context_menu_play);
                    }
                    if (isPlaying) {
                        if (playerState == PlayerState.Playing
                                || playerState == PlayerState.Preparing) {
                            menu.add(PLAYBACK_GROUP_CUSTOM_PAUSE, info.position, 0,
                                    R.string.podcast_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(PLAYBACK_GROUP_CUSTOM_STOP, info.position, 0,
                                    R.string.podcast_context_menu_stop);
                        }
                        if (mAudioService != null
                                && mAudioService.getPosition() > 0) {
                            menu.add(PLAYBACK_GROUP_CUSTOM_REWIND, info.position, 0,
                                    R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        if (mAudioCacheService.getProgress(audioItem
                                .getUri()) > 0) {
                            menu.add(PLAYBACK_GROUP_CUSTOM_REWIND, info.position, 0,
                                    R.string.podcast_context_menu_rewind);
                        }
                    }

                    // Add delete item
                    if (audioItem != null
                            && mAudioCacheService
                            .isCached(audioItem.getUri())) {
                        menu.add(DOWNLOAD_GROUP_DELETE_DOWNLOADED_FILE, info.position, 0,
                                R.string.podcast_context_menu_delete);
                    }
                }
            }

            // Add share menu item
            if (mShareEnabled) {
                // Share is offered whether or not the cache service is bound.
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog once. Filling in track info and starting fetches happen in
     * onPrepareDialog, which runs on every showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                // Inflate the layout for this dialog
                LayoutInflater factory = LayoutInflater.from(this);
                mTrackInfoView = factory.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(mTrackInfoView)
                        .setPositiveButton(R.string.ok,
                                new Podcast3002DismissListener(this))
                        .setOnCancelListener(
                                new Podcast3002CancelListener(this)).create();
                break;
            case TASK_PROGRESS_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast3002TaskCancelListener(
                        this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the menu, then removes the share and refresh items unless they are enabled. Finding
     * the refresh item here is what lets a deferred spinner start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, optionsMenu);
        // Share action provider
        if (mShareActionEnabled) {
            MenuItem optionItem = optionsMenu.findItem(R.id.share);
            if (optionItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) optionItem
                        .getActionProvider();
                // The provider records its history in this file and gets the intent built now;
                // later track changes reach it only when the menu is created again.
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            optionsMenu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateOptionsMenu(inflater, optionsMenu);
        if (mNeedRefreshAction) {
            // Add refresh item
            mRefreshItem = optionsMenu.findItem(R.id.refresh);
            if (mProgressActive) {
                showProgress();
            }
        } else {
            mRefreshItem = null;
            optionsMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(optionsMenu);
    }

    /**
     * Cancels a running track-info task with interruption and drops references to the item, the
     * service and the background drawable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioService service = this.mAudioService;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mAudioItem = null;
        mAudioService = null;
        // Tear down image to avoid leaks
        if (mBackgroundImage != null) {
            mBackgroundImage.setImageDrawable(null);
            mBackgroundImage.setBackgroundDrawable(null);
            mBackgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row and passes the whole playlist. CLEAR_TOP reuses
     * an episode screen already in the task instead of stacking another.
     */
    @Override
    protected void onListItemClick(ListView listView, View view,
                                   int position, long id) {
        int trackIndex = position + mListOffset;
        if (trackIndex >= 0) {
            Intent episodeIntent = new Intent(this, Podcast3002_Episode.class);
            // Kill any existing episodes
            episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            episodeIntent.putExtra("TRACK_INDEX", trackIndex);
            episodeIntent.putExtra("PLAYLIST", mPlaylist);
            startActivity(episodeIntent);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles menu items here and falls back to ActionBarHelper and then the superclass for ids
     * not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        ShuffleMode playMode;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first because the expanded playlist is rebound
                // through restoreListPosition, which reads it back.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh",
                        "Podcast3002");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // Selected shuffle mode is not applied
                playMode = ShuffleMode.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                playMode = ShuffleMode.SEQUENTIAL;
                break;
            // Repeat choices apply only with a playlist; without one they fall through to the
            // helpers.
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Uses the same test as onPrepareOptionsMenu; the toast covers a menu built before the
            // service changed tracks.
            case R.id.goto_current_track:
                boolean goToCurrent = mPlaylist != null && mAudioService != null;
                if (goToCurrent) {
                    boolean isCurrentTrack = mPlaylist.isSamePlaylist(mAudioService
                            .getPlaylist());
                    int trackIndex = mPlaylist.getCurrentIndex();
                    if (isCurrentTrack && trackIndex != -1) {
                        Intent episodeIntent = new Intent(this, Podcast3002_Episode.class);
                        // Kill any existing episodes
                        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        episodeIntent.putExtra("TRACK_INDEX", trackIndex);
                        episodeIntent.putExtra("PLAYLIST", mPlaylist);
                        startActivity(episodeIntent);
                    } else {
                        goToCurrent = false;
                    }
                }
                if (!goToCurrent) {
                    Toast.makeText(this, R.string.no_current_track_available,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem)
                || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing saves the list position so restoreListPosition can return to it.
        saveListPosition();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
        mRetainingConfig = false;
    }

    /**
     * Fills the track-info dialog from the saved strings, or starts the fetch for the progress
     * dialog according to the item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // The dialog is filled only while mShowingTrackInfo is set and its view exists.
            if (mShowingTrackInfo && mTrackInfoView != null) {
                TextView titleText = (TextView) mTrackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (mTrackInfoTitle != null
                            && mTrackInfoTitle.length() > 0) {
                        titleText.setText(mTrackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.no_title));
                    }
                }

                View artistLabel = mTrackInfoView
                        .findViewById(R.id.artist_heading);
                View artistSeparator = mTrackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistText = (TextView) mTrackInfoView
                        .findViewById(R.id.artist_text);
                // Each optional field shows its heading, separator line and text together or hides
                // all three, so no empty heading is left.
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(mTrackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumLabel = mTrackInfoView
                        .findViewById(R.id.album_heading);
                View albumSeparator = mTrackInfoView
                        .findViewById(R.id.album_line);
                TextView albumText = (TextView) mTrackInfoView
                        .findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(mTrackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearLabel = mTrackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) mTrackInfoView
                        .findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(mTrackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastLabel = mTrackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastSeparator = mTrackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) mTrackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null
                        && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(mTrackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionLabel = mTrackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionSeparator = mTrackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) mTrackInfoView
                        .findViewById(R.id.description_text);
                if (mTrackInfoDescription != null
                        && mTrackInfoDescription.length() > 0) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(mTrackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) mTrackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the scroll restore runs after the new description has
                            // been laid out.
                            scrollView.post(new Podcast3002ScrollRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == TASK_PROGRESS_DIALOG_ID) {
            AudioItem audioItem = mAudioItem;
            if (audioItem != null) {
                // Live streams use RemoteTrackInfoTask on the URI, assets are opened as file
                // descriptors, and any other item is read by StreamTrackInfoTask. mTask holds
                // whichever task runs, so onDestroy can cancel it.
                if (audioItem.getTrackType().isLiveStream()) {
                    mAudioItem = audioItem;
                    // Kick off new task
                    Podcast3002TrackInfoCallback callback = new Podcast3002TrackInfoCallback(
                            this, audioItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    mTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                } else {
                    mAudioItem = audioItem;
                    Podcast3002MetadataCallback metadataCallback = new Podcast3002MetadataCallback(
                            this, audioItem);
                    // Bundled assets are read through an asset file descriptor
                    if (audioItem.isAsset()) {
                        AssetTrackInfoTask trackInfoTask = new AssetTrackInfoTask(
                                metadataCallback);
                        mTask = trackInfoTask;
                        try {
                            String baseUri = audioItem.getUri();
                            String directoryPath = mPlaylist != null ? mPlaylist.getFolder() : null;
                            String uri;
                            // Asset paths are joined with the playlist folder. Example: folder
                            // audio and uri ep1.mp3 open audio/ep1.mp3; an empty or missing folder
                            // uses the uri alone.
                            if (directoryPath != null
                                    && !"".equals(directoryPath)) {
                                uri = directoryPath + "/" + baseUri;
                            } else {
                                uri = baseUri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            trackInfoTask.execute(afd);
                        } catch (IOException e) {
                            // A missing asset clears the pending fetch and reports through a
                            // posted runnable, so the progress dialog is not left waiting.
                            e.printStackTrace();
                            mTask = null;
                            mAudioItem = null;
                            if (mHandler != null) {
                                mHandler.post(new Podcast3002TrackInfoErrorRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        // Kick off new task
                        StreamTrackInfoTask trackInfoTask = new StreamTrackInfoTask(
                                metadataCallback);
                        mTask = trackInfoTask;
                        trackInfoTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // No item means there is nothing to fetch; the error is posted and also logged as
                // an analytics event.
                if (mHandler != null) {
                    mHandler.post(new Podcast3002ToastRunnable(this));
                }
                Analytics.trackSecondaryEvent("Podcast",
                        "Show Track Info", "Error (AudioItem null)");
            }

        } else if (id == DIALOG_ABOUT) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    /**
     * Shows go-to-current-track only when the service holds this playlist and the playlist has a
     * current index, matching the check in onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enable go-to-current-track if there is a current track to go to
        MenuItem goToCurrentTrackItem = menu
                .findItem(R.id.goto_current_track);
        if (goToCurrentTrackItem != null) {
            boolean goToCurrent = mPlaylist != null && mAudioService != null;
            if (goToCurrent) {
                boolean isCurrentTrack = mPlaylist.isSamePlaylist(mAudioService
                        .getPlaylist());
                int trackIndex = mPlaylist.getCurrentIndex();
                if (!(isCurrentTrack && trackIndex != -1)) {
                    goToCurrent = false;
                }
            }
            goToCurrentTrackItem.setVisible(goToCurrent);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list exists and has its adapter.
        mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mListState != null) {
            // Applied once, then cleared, so later resumes keep the user's scroll.
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }
        AdManager.resumeAds();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        mRetainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending track-info item, the dialog text and scroll offset, the
     * progress and menu flags, and the status text. onCreate and onRestoreInstanceState read them
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Remember the scroll state of the list view
        mListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
        if (mAudioItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, mAudioItem);
        }
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY,
                mShowingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise onCreate reads
        // the default 0.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                mOldScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLLY_KEY, mOldScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE_KEY, mTrackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, mTrackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, mTrackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_KEY, mTrackInfoYear);
        savedInstanceState
                .putString(TRACK_INFO_SHOUTCAST_KEY, mTrackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY,
                mTrackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_ACTION_KEY,
                mProgressActive);
        savedInstanceState
                .putBoolean(NEED_REFRESH_ACTION_KEY, mNeedRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY,
                mPlaylistExpandable);
        savedInstanceState.putString(STATUS_TEXT_KEY, mStatusText);
    }

    /**
     * Binds both services and registers the four receivers, each only if not already done, so
     * repeated onStart calls do not double them up. onStop reverses every step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mProgressBar = (SeekBar) findViewById(R.id.progress_bar);
        AdManager.showInterstitial(this);
        getSupportActionBar();
        int themeId = mThemeId;
        // Parse preferences
        mPlayerMode = PodcastPreferences.getPlaybackMode(this);

        // Bind AudioService
        bindAudioService();
        // The cache bind is marked before it completes, so onStop unbinds even a bind still in
        // progress.
        if (!mAudioCacheConnected && !mAudioCacheBound) {
            // Remember that we bound the cache service
            // so we can unbind when stopped
            mAudioCacheBound = true;
            bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"),
                    mAudioCacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Listen for cache service status changes
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            // Each filter adds CATEGORY_DEFAULT; a broadcast sent without any category still
            // matches.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Listen for audio service status changes
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Listen for ringtone broadcasts
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Listen for playlist loaded/saved/expanded broadcasts
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        Analytics.startPageTracking(this, "Podcast");
    }

    /**
     * Saves the playlist unless the manager is already saving, cancels the cache sync task,
     * unbinds both services, unregisters all receivers and drops view references.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AudioService service = this.mAudioService;

        if (mPlaylistExpandable
                && !Podcast3002_PlaylistManager
                .isSaving(this)) {
            savePlaylist();
        }
        if (mCacheLoadTask != null) {
            mCacheLoadTask.cancel(true);
            mCacheLoadTask = null;
        }
        if (mServiceConnected || mServiceBindPending) {
            // Don't keep the audio service bound
            unbindService(mAudioServiceConnection);
            mServiceConnected = false;
            mServiceBindPending = false;
        }
        // Clear adapter
        PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
        // The adapter's cache store is cleared before the cache service is unbound, so the rows
        // stop using the service before the connection goes away.
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }

        if (mAudioCacheBound) {
            // Don't keep the cache service bound
            unbindService(mAudioCacheServiceConnection);
            mAudioCacheConnected = false;
            mAudioCacheBound = false;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Shutdown receiver
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clean up UI
        mTrackTitleView = null;
        mProgressBar = null;
        // Also clears a deferred spinner, so a recreated menu starts without one unless the saved
        // flag says otherwise.
        hideProgress();
        AdManager.initAds(this);
        Analytics.stopTracking(this);
    }

    /**
     * The podcast services are named by action. The package makes those intents explicit, as
     * Android 5 and later require.
     */
    @Override
    public ComponentName startService(Intent service) {
        // setPackage returns the same intent, so the caller's intent keeps the package afterwards.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Binding follows the same rule as startService, since the bind intents here also name
        // only an action.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
