/*
 * Shows a podcast episode list and turns list taps, menu choices and transport buttons into
 * intents for the playback, audio cache, ringtone and playlist manager services. onStart binds the
 * audio and cache services and registers four broadcast receivers, and onStop undoes each of them;
 * the connection and receiver objects are built with this activity and share its package-visible
 * fields such as audioService, audioCacheService and playlist. The playlist is either built at
 * once from string-array resources or, when those resources mark it expandable, loaded, expanded
 * and saved as a JSON file by Podcast2995_PlaylistManager. List scroll position and repeat mode
 * are kept in preferences, and dialog and menu state is kept in the saved-instance bundle, so both
 * survive pauses and recreation.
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
import android.widget.ListAdapter;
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
 * Implements View.OnClickListener so the transport buttons and the shuffle and repeat boxes all
 * route to onClick, which tells them apart by view id.
 */
public class Podcast2995 extends SherlockListActivity implements View.OnClickListener {
    private boolean retainingConfig;
    /**
     * Scroll state of the list, read back in onRestoreInstanceState and applied then cleared in
     * onResume, so each saved state is used at most once.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to turn them into playlist indexes in the context-menu and
     * list-click handlers.
     */
    private int listOffset;

    /**
     * Cancelled with interruption and dropped in onStop, so a pending playlist cache load does not
     * outlive the visible activity.
     */
    PodcastCacheRefreshTask playlistCacheLoader;

    /**
     * When false, onCreateOptionsMenu removes the share action item, leaving sharing to the
     * context menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Refresh item from the last inflated options menu, or null when the menu hasn't been built or
     * the refresh item was removed; showRefreshProgress swaps its action view for a spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner was requested before refreshMenuItem existed; onCreateOptionsMenu
     * replays it, and the value is carried across recreation in the saved bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only when the playlist is
     * expandable.
     */
    private boolean refreshPending;

    // indicates the source of playback (stream or file)
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

    /**
     * True once the audio service connection is up; with serviceBinding it decides whether
     * bindAudioService may bind and whether onStop must unbind.
     */
    boolean serviceBound = false;
    /**
     * Raised as soon as bindService is requested, before the connection reports back, so neither
     * onStart nor playTrack issues a second bind while the first is pending.
     */
    private boolean serviceBinding = false;
    AudioService audioService;
    private Podcast2995$AudioServiceReceiver audioServiceReceiver;
    /**
     * One connection object reused for every bind and unbind of the audio service; unbindService
     * must receive the same instance that bindService did.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);

    /**
     * Together with audioCacheBound, guards the single bind of the cache service in onStart and
     * the matching unbind in onStop.
     */
    boolean audioBound;
    private boolean audioCacheBound;
    /**
     * Connection for the audio cache service; the same instance is passed to unbindService in
     * onStop.
     */
    private ServiceConnection audioCacheConnection = new CacheServiceConnectionPodcast2995(this);
    /**
     * May be null; most uses check it, and download and delete then fall back to starting the
     * cache service by intent.
     */
    AudioCacheService audioCacheService;
    private Podcast2995$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast2995$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast2995$PlaylistManagerReceiver playlistManagerReceiver;
    CacheStore cacheStore;

    /**
     * Main-thread handler used by onPrepareDialog to post error runnables so they run after the
     * dialog callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Kept so onDestroy can clear its drawables.
     */
    private ImageView background;
    /**
     * Gates both the share entry of the context menu and the handling of that entry.
     */
    private boolean shareEnabled = true;
    /**
     * Context menu groups 1 to 3 (ringtone, notification sound, alarm) only act when the matching
     * flag is set; all three start false.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * True when the track resources mark the playlist as expandable; the playlist is then loaded
     * and refreshed through Podcast2995_PlaylistManager and saved again in onStop.
     */
    private boolean playlistExpandable;
    boolean pendingRefresh = false;

    Playlist playlist;         // contains info about the current playlist (tracklist associated with audioService)
    /**
     * Inflated in onCreateDialog for dialog 2 and filled each time that dialog is prepared.
     */
    private View trackInfoView;  // view shown in the track info dialog

    /**
     * Metadata shown in the track info dialog (id 2); a null or empty value hides that section,
     * and all six values plus the scroll offset are written to and restored from the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Track whose info is being fetched; a non-null value restored from the bundle makes onCreate
     * request the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    private TextView trackTitleView;
    /**
     * Found in onStart and cleared in onStop; refreshRunnable is removed from this view's queue in
     * stopProgressUpdates.
     */
    SeekBar progressBar;
    TextView timeCurrentView;
    // Whether the next blink shows the current time (VisibilityToggler2).
    boolean blinkOn;
    private RepeatingTask itemListener = new RepeatingTask(new VisibilityToggler2(this));
    /**
     * Last title passed to setTrackTitle, saved in the bundle so onCreate can show it again after
     * recreation.
     */
    private String statusText;
    /**
     * Background metadata task started by onPrepareDialog for dialog 3 and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * One Toast reused by setRepeatMode, so quick repeat changes replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    Runnable refreshRunnable = new ProgressUpdater2(this);
    /**
     * -1 until onCreate sets it from ActionBarHelper.getActivityIndex; it is passed to
     * ActionBarHelper.getActivityTitle when share text needs a fallback.
     */
    int currentTrackIndex = -1;

    /**
     * True while the track info dialog is up; saved in the bundle and, when restored as true,
     * makes onCreate request the playlist with a max age of 0.
     */
    boolean showingTrackInfo;

    // Creates a readable description of the item for sharing.
    private String describeItem(AudioItem item) {
        // Stays empty for a null item, or for an item with neither title nor URI, so callers can
        // detect that and supply their own text.
        String description = "";

        if (item != null) {
            String baseTitle = this.getString(R.string.listening_to);

            // collect the track title, artist, album and year
            String title = item.getTitle();
            // Example: title "Ep 7", artist "Host", no album and a pub date give "<listening_to>
            // Ep 7 (Host, <date>) <uri>".
            if ((title != null) && (title.length() > 0)) {
                description = baseTitle + " " + title;

                // gather details reported for the track (artist, album, year)
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getPubDate();
                // A part counts only when it is non-null and non-empty, so blank metadata adds no
                // stray commas.
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // add extended info to description where available
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            // The pub date goes through DateParser and is then formatted with
                            // FORMAT_SHOW_DATE and FORMAT_ABBREV_ALL, giving the device's short
                            // date form.
                            description += ", " + DateUtils.formatDateTime(Podcast2995.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + DateUtils.formatDateTime(Podcast2995.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        description += DateUtils.formatDateTime(Podcast2995.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    description += ")";
                }

                if (description.length() > 0) {
                    description += " ";
                }
                // The URI comes last, after a single space.
                description += item.getUri();
            } else {
                // without a title, describe the item by its path
                String path = item.getUri();
                // With no title and no URI the description stays empty.
                if ((path != null) && (path.length() > 0)) {
                    description = baseTitle + " " + item.getUri();
                }
            }
        }

        return description;
    }

    /**
     * Sends the chosen playlist item to SetRingtoneService with the playlist folder and the
     * ringtone type. Checks run in order: external storage mounted, playlist attached, index
     * valid, item not a live stream; each failure shows its own long toast. The outcome comes back
     * as a RINGTONE_SET or ERROR broadcast, which setRingtoneReceiver's filter listens for.
     */
    private void setRingtone(int position, int ringtoneType) {
        String state = android.os.Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes; read-only or removed storage falls to the last branch.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            if (this.playlist != null) {
                AudioItem item;

                // An out-of-range position yields null instead of calling getItem, which leads to
                // the could-not-get-item toast.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                } else {
                    item = null;
                }

                if (item != null) {
                    // Live streams are refused, with a toast that names the type through
                    // getRingtoneTypeName.
                    if (item.getTrackType().isLiveStream()) {
                        String message = this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Podcast2995.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager
            // constants, so callers must pass one of those.
            String message = this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the PlaylistAdapter on the first call; later calls only swap in the current playlist
     * and cache store. It then scrolls to the position savePlaybackState stored. Because the
     * scroll is reapplied on every call, a rebuilt list returns to the saved row, and with nothing
     * stored both values default to 0, the top.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast2995);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    // A null cache service doesn't replace the adapter's store; onStop clears the
                    // store explicitly instead.
                    if (audioCacheService != null) {
                        adapter.setCacheStore(this.audioCacheService);
                    }
                }
            }

            // Activity-private preferences, the same file savePlaybackState writes, so the keys
            // listIndex and listTop must match there.
            SharedPreferences player = getPreferences(MODE_PRIVATE);
            if (player != null) {
                int listIndex = player.getInt("listIndex", 0);
                int listTop = player.getInt("listTop", 0);
                ListView listView = this.getListView();
                // Example: saved listIndex 12 and listTop -30 show row 12 with its top edge 30
                // pixels above the top of the list.
                listView.setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    // Applies the repeat mode to the service and playlist, stores it and optionally shows a message.
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Service and playlist are updated independently, so the mode still reaches whichever one
        // is present.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        // Stored under a fixed preferences name with the key REPEAT_MODE, holding the enum's name;
        // onClick reads the same file to cycle the mode, so both names must stay in step.
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next repeat-box click already sees the new
                // value.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                // Created lazily with empty text and then reused; setText on the existing toast
                // replaces any message still on screen.
                if (toast == null) {
                    toast = Toast.makeText(Podcast2995.this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * Looks up time_current lazily and caches it; if the layout lacks that view, the call does
     * nothing.
     */
    void showCurrentTime(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    void stopProgressUpdates() {
        // Removes pending runs of refreshRunnable posted on the progress bar; after onStop nulls
        // progressBar, this does nothing.
        if (this.progressBar != null) {
            this.progressBar.removeCallbacks(this.refreshRunnable);
        }
    }

    void setTrackTitle(String title) {
        // Recorded before the view is touched, so the title is still saved in the bundle even when
        // track_title isn't found.
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // checks whether a downloaded file exists in the audio cache for the given uri
    boolean isCachedFileAvailable(String fromUri) {
        // Short-circuits in order, so getPath is asked only for a non-empty URI and only when the
        // cache service is present; the result is true only when the file exists on disk.
        return (this.audioCacheService != null)
                && (fromUri != null)
                && (fromUri.length() > 0)
                && new File(this.audioCacheService.getPath(fromUri)).exists();
    }

    /**
     * Makes index the playlist's current track, hands the playlist to the audio service and asks
     * it to play that index, resuming at stored cache progress when there is one. When the service
     * isn't bound yet, the same intent is also used to bind it. If the item or the service is
     * missing, only the current index changes.
     */
    private void playTrack(int index) {
        // mark the selected track as the current one
        if (this.playlist != null) {
            playlist.setCurrentIndex(index);
        }

        ListAdapter adapter = this.getListAdapter();
        // The adapter's item at this index is used, so adapter positions and playlist indexes are
        // expected to line up.
        AudioItem item = (AudioItem) adapter.getItem(index);
        if ((item != null) && (this.audioService != null)) {
            // setPlaylist followed by syncPlaylist, the same pair used in onClick and
            // updateServicePlaylist, before any play intent is sent.
            audioService.setPlaylist(this.playlist);
            audioService.syncPlaylist();
            audioService.setRememberPosition(true);

            // send an intent to the audio service to play the selected track
            Intent trackIntent = new Intent(audioService.getPlayAction());
            trackIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);

            // check if a seek position is stored for this song
            if (this.audioCacheService != null) {
                String fromUri = item.getUri();
                int seekPosition = this.audioCacheService.getProgress(fromUri);
                // Only non-negative stored progress is sent as SEEK_TO; for example 95000 adds the
                // extra, while -1 leaves it out.
                if (seekPosition >= 0) {
                    trackIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
                }
            }

            startService(trackIntent);
            // Cleared so the next setTrackTitle looks up track_title again.
            this.trackTitleView = null;

            // serviceBinding is raised before binding so that bindAudioService won't bind a second
            // time and onStop knows to unbind.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(trackIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager type constants to display strings for toasts; any other value
     * throws IllegalArgumentException, for example 0 gives "Invalid type: 0".
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * Asks Podcast2995_PlaylistManager to rebuild the playlist from the track resource arrays and
     * save it as Podcast2995_playlist.json, then shows the refresh spinner. The playlist that is
     * sent has a path, modes and a detail activity but no tracks; the resource ids for files,
     * titles, descriptions and types go along so the manager can fill them. If the builder returns
     * null, an error toast is shown and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        // build an intent to contain new playlist information
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.action.EXPAND", null, this, Podcast2995_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setPath("Podcast2995/podcast_playlist_217365_2392_2995")
                .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                .setShuffleMode(this.getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev2392.app217365.Podcast2995_Episode")
                .build();
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2995_track_files);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2995_track_titles);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2995_track_descriptions);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2995_track_types);

            // The same filename is used by the load in onCreate and by savePlaylist, so load,
            // expand and save all act on one file.
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2995_playlist.json");
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the options menu isn't built yet, this only sets progressPending, and
            // onCreateOptionsMenu shows the spinner later.
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }

    // Determines the shuffle mode we are using.
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;

        if (mode == null) {
            // if there is a current playlist, use its shuffle mode
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            }
            // if there is no current playlist, but there is a playing playlist,
            // get the shuffle mode from the audio service
            else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Writes the list scroll position and, when a playlist is attached, its player state name and
     * current index to activity preferences; called from onPause and before a refresh, and read
     * back by updateListAdapter.
     */
    private void savePlaybackState() {
        // stores current index and scroll position
        int listIndex = this.getListView().getFirstVisiblePosition();
        View listView = this.getListView().getChildAt(0);
        // Top edge of the first visible child in pixels, or 0 for an empty list; negative when
        // that row is partly scrolled off, for example -25.
        int listTop = listView == null ? 0 : listView.getTop();

        SharedPreferences player = getPreferences(MODE_PRIVATE);
        if (player != null) {
            SharedPreferences.Editor editor = player.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // stores current item and playback state for the current playlist
                if (this.playlist != null) {
                    // Stored as the enum constant's name.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are on disk before the activity may
                // be stopped.
                editor.commit();
            }
        }
    }

    // checks if service connected and indicates if the playlist playing in the service is the current playlist
    final boolean isCurrentPlaylistPlaying() {
        // False whenever the service or the local playlist is missing.
        return (this.audioService != null)
                && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    // hands the playlist to the audio service, keeping the current track and position
    // where the service is already playing this playlist
    void updateServicePlaylist(Playlist playlist) {
        // Nothing happens without a service or a non-null playlist.
        if ((this.audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = this.audioService.getPlaylist();

            if (servicePlaylist != null) {
                // clear playlist cache to allow refreshed playlist to
                // replace previous cached playlist

                if (servicePlaylist != playlist) {
                    // A playlist that isn't the same one leaves the service untouched: the method
                    // returns before setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // try to locate the appropriate track on the new playlist
                    int listIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service is at index 4 playing item X, but the new list has X at
                    // 6; slot 4 differs, indexOf finds 6, and the new playlist's current index
                    // becomes 6.
                    if ((listIndex == -1)
                            || !AudioItem.isSame(servicePlaylist.getItem(listIndex), this.audioService.getCurrentItem())) {
                        AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            // first tries to find the same track
                            listIndex = playlist.indexOf(audioItem);

                            // then tries to find a track with the same path
                            if (listIndex == -1) {
                                // Matching by URI catches a track whose object differs but whose
                                // path is the same.
                                listIndex = playlist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            listIndex = -1;
                        }
                    }

                    // An index of -1 or past the end leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(listIndex)) {
                        playlist.setCurrentIndex(listIndex);
                    }
                }
            }

            this.audioService.setPlaylist(playlist);
            this.audioService.syncPlaylist();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing. It takes the first source
     * that yields text: the service's now-playing text plus the current item URI, then the
     * playlist's current item through describeItem, then the activity title. Used by the share
     * menu item and the share action provider.
     */
    private Intent buildShareIntent() {
        String message = "";

        if ((this.audioService != null) && this.audioService.hasNowPlaying()) {
            // if a track is active, describe that track
            String baseTitle = this.audioService.getNowPlayingText();
            // The no_track placeholder is treated like empty text, so it never appears in a share
            // message.
            if (baseTitle != null && !baseTitle.equals(this.getString(R.string.no_track)) && (baseTitle.length() > 0)) {
                message = this.getString(R.string.listening_to) + " " + baseTitle;
            }

            AudioItem item = this.audioService.getCurrentItem();
            // The URI is added even when the now-playing text was rejected, which leaves just the
            // URI in that case.
            if (item != null) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            // if there is a current track, describe it
            message += describeItem(this.playlist.getCurrentItem());
        }

        // if no message is provided create one here
        if (message.length() == 0) {
            // use the activity title as the suffix
            String appName = ActionBarHelper.getActivityTitle(this, this.currentTrackIndex);
            message = this.getString(R.string.listening_to) + " " + appName;
        }

        // create a share intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return shareIntent;

    }

    /**
     * Replaces the refresh item with an indeterminate progress view; when the menu doesn't exist
     * yet, progressPending defers this to onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request, so a later menu build shows the plain
     * refresh item.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Sends the current playlist to the manager to be written to Podcast2995_playlist.json; onStop
     * calls this for expandable playlists unless the manager is already saving or expanding.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.action.SAVE", null, this, Podcast2995_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2995_playlist.json");
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", this.playlist);
        startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        Analytics.startSession(this);

        // Set only while still -1; ActionBarHelper.assertValidIndex checks the value when there is
        // an action bar.
        if (this.currentTrackIndex == -1) {
            this.currentTrackIndex = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.assertValidIndex(this.currentTrackIndex);
        }

        ListView trackList = this.getListView();
        // A long press on a row builds the context menu in onCreateContextMenu.
        this.registerForContextMenu(trackList);

        this.background = (ImageView) this.findViewById(R.id.background_image);
        if (this.background != null) {
            this.background.setImageResource(R.drawable.podcast2995_background_image);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A non-null parcel means a track info fetch was under way when the bundle was saved.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the restored title right away; null means no title had been set.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            // These keys must match the ones written in onSaveInstanceState.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A load or expansion already under way in the manager is not requested again.
        if (Podcast2995_PlaylistManager.isLoadingOrExpanding(this)) {
            // On a fresh start the flags are computed from resources; after recreation they came
            // from the bundle above.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2995_track_types, R.array.Podcast2995_track_files);
                this.refreshPending = this.playlistExpandable;
            }

            // Only an expansion shows the spinner; a plain load does not.
            if (Podcast2995_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2995_track_types, R.array.Podcast2995_track_files);
            if (this.playlistExpandable) {
                this.refreshPending = true;

                long maxAge;
                // Normally a saved playlist up to 86,400,000 ms (24 hours) old is accepted; while
                // track info is shown or being fetched, the max age is 0.
                if ((!this.showingTrackInfo) && (!gettingTrackInfo)) {
                    maxAge = 86400000L;
                } else {
                    maxAge = 0L;
                }

                // build an intent to load the saved playlist
                Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.action.LOAD", null, this, Podcast2995_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2995_playlist.json");
                intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // Builds the full track list from the four resource arrays right away, so the list
                // can be shown before any service connects.
                this.playlist = new PlaylistExpander(this)
                        .setPath("Podcast2995/podcast_playlist_217365_2392_2995")
                        .addTracks(this,
                                R.array.Podcast2995_track_files,
                                R.array.Podcast2995_track_titles,
                                R.array.Podcast2995_track_descriptions,
                                R.array.Podcast2995_track_types)
                        .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                        .setShuffleMode(this.getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev2392.app217365.Podcast2995_Episode")
                        .build();

                this.updateListAdapter(trackList);
            }
        }

        // set volume control to the music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // display an advertising banner, if appropriate
        LinearLayout groupLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
        AdManager.showBannerInGroup(this, groupLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.initAds(this);

        this.getSupportActionBar();
        int trackIndex = this.currentTrackIndex;

        // Re-read on each start so changes made in PodcastPreferences apply on return.
        this.playbackSource = PodcastPreferences.getPlaybackMode(this);
        // Looked up again because onStop cleared it.
        this.progressBar = (SeekBar) findViewById(R.id.progress_bar);

        bindAudioService();

        if (!this.audioBound && !this.audioCacheBound) {
            // Raised before the bind request so that a repeated onStart doesn't bind twice while
            // the connection is pending.
            this.audioCacheBound = true;
            Intent loadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
            bindService(loadIntent, this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created only when absent; onStop unregisters and nulls them, which keeps
        // the registrations paired.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast2995$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                this.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            // Playback state, now-playing text, position, track changes and errors from the audio
            // service.
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast2995$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast2995$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Results of the LOAD, SAVE and EXPAND requests sent to Podcast2995_PlaylistManager,
            // including failures.
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast2995$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // start page tracking
        Analytics.startPageTracking(this, "Podcast");
    }

    /**
     * Binds the audio service unless it is already bound or a bind is pending, creating the
     * service if needed; the intent carries a player type extra of 2.
     */
    final void bindAudioService() {
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;

            // attempt to bind the audio service
            Intent loadIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            loadIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(loadIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set; its view was inflated in
        // onCreateDialog.
        if (id == 2) {
            // fills in the track info dialog
            if (this.showingTrackInfo) {
                if (this.trackInfoView != null) {
                    // sets the title
                    TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                            titleView.setText(this.trackInfoTitle);
                        } else {
                            titleView.setText(this.getString(R.string.no_title));
                        }
                    }

                    // displays the track artist (only if available)
                    View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    // A section's heading, divider line and text are shown or hidden together, and
                    // an empty string hides the section just as null does; album, year, Shoutcast
                    // and description below follow the same rule.
                    if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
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

                    // displays the track album (only if available)
                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(this.trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    // displays the track year (only if available)
                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(this.trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    // displays the Shoutcast text (only if available)
                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(this.trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    // displays the description (only if available)
                    View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(this.trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            // The scroll offset is applied by a runnable posted to the scroll
                            // view, so it runs after this method returns, once the new text is in
                            // place.
                            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new PodcastScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 is the progress dialog; each showing starts a new task, stored in
            // trackInfoTask, whose listener gets this activity and the item.
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // playing a live stream
                    StreamInfoCallback2 listener = new StreamInfoCallback2(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    this.trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    PodcastMetadataCallback listener = new PodcastMetadataCallback(this, item);
                    if (item.isAsset()) {
                        // playing track from assets folder
                        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                        this.trackInfoTask = task;

                        AssetFileDescriptor assetDescriptor = null;
                        try {
                            String path = item.getUri();
                            // Asset URIs are relative to the playlist folder: folder "podcasts"
                            // and URI "ep1.mp3" open "podcasts/ep1.mp3", while an empty or missing
                            // folder leaves the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && (!"".equals(folder))) {
                                path = folder + "/" + path;
                            }
                            assetDescriptor = this.getAssets().openFd(path);

                            task.execute(assetDescriptor);
                        } catch (IOException ex) {
                            // If the asset can't be opened, the task and the item are cleared so
                            // no fetch counts as under way, and the error runnable is posted to
                            // run after this callback.
                            ex.printStackTrace();

                            this.trackInfoTask = null;
                            this.trackInfoItem = null;

                            if (this.handler != null) {
                                this.handler.post(new PodcastTrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // playing track from file
                        StreamTrackInfoTask task = new StreamTrackInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item, the failure runnable is posted and the error is recorded as an
                // analytics event.
                if (this.handler != null) {
                    this.handler.post(new PodcastTrackInfoFailedRunnable(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState both read from
                // this view.
                this.trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(R.string.ok, new PodcastDialogClickListener(this))
                        .setOnCancelListener(new PodcastDismissListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog is handled by PodcastInfoCancelListener.
                progress.setOnCancelListener(new PodcastInfoCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Position plus listOffset gives the playlist index; rows outside the playlist get no menu
        // at all.
        int listIndex = info.position + this.listOffset;

        if (this.playlist != null && this.playlist.isValidIndex(listIndex)) {
            AudioItem item = this.playlist.getItem(listIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without the cache service, only the share entry can appear.
            if (this.audioCacheService != null) {
                // items that can't be downloaded, or are already downloaded, only get playback options
                if ((item == null) || !item.isDownloadable() || item.isLocal() || this.audioCacheService.isCached(item.getUri())) {
                    // don't allow download, stream; do allow play/stop/pause/rewind

                    boolean canAutoPlay;

                    // Playback controls apply only when the service holds this playlist and this
                    // row is its current track.
                    canAutoPlay = (this.audioService != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                    canAutoPlay = canAutoPlay && this.playlist.isCurrentIndex(listIndex);

                    PlayerState playState = this.playlist.getPlayerState();
                    // Play is offered unless this exact track is already playing, so a paused
                    // current track still shows Play.
                    if (!canAutoPlay || (playState != PlayerState.Playing)) {
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    }

                    if (canAutoPlay) {
                        // Pause while playing or preparing, stop in any state except Stopped, and
                        // rewind once the service position is past 0.
                        if ((playState == PlayerState.Playing) || (playState == PlayerState.Preparing)) {
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                        }

                        if (playState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        }

                        if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }

                    if ((item != null) && this.audioCacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                } else {
                    // downloadable track -- allow download, stream; do allow stop/pause/rewind

                    // add appropriate audio download cache menu commands
                    String fromUri = item.getUri();

                    // download options are available if the file has not yet been downloaded,
                    // played or queued for downloading
                    CacheState videoState;
                    if (this.audioCacheService != null) {
                        videoState = this.audioCacheService.getStatus(fromUri);
                    } else {
                        videoState = null;
                    }

                    // Download is allowed unless the cache reports QUEUED, DOWNLOADING, DOWNLOADED
                    // or PLAYING; a null status also allows it.
                    boolean canDownload = (this.audioCacheService != null)
                            && (videoState != CacheState.QUEUED)
                            && (videoState != CacheState.DOWNLOADING)
                            && (videoState != CacheState.DOWNLOADED)
                            && (videoState != CacheState.PLAYING);

                    if (canDownload) {
                        // Download-and-play is hidden while the item is streaming, but plain
                        // download still shows.
                        if (this.audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }

                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    // the cancel download option is available when the file is currently being
                    // downloaded
                    String itemPath = item.getUri();

                    boolean isDownloading;
                    if (this.audioCacheService != null) {
                        CacheState itemState = this.audioCacheService.getStatus(itemPath);
                        isDownloading = (itemState == CacheState.DOWNLOADING);
                    } else {
                        isDownloading = false;
                    }

                    // Cancel appears only while the item is DOWNLOADING, not while it is merely
                    // QUEUED.
                    if (isDownloading) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    // the stream option is available if the file is not yet being streamed,
                    // downloaded or played
                    String videoPath = item.getUri();
                    CacheState videoState2;
                    if (this.audioCacheService != null) {
                        videoState2 = this.audioCacheService.getStatus(videoPath);
                    } else {
                        videoState2 = null;
                    }

                    // Streaming is offered unless the item is STREAMING, DOWNLOADING, DOWNLOADED
                    // or PLAYING, so QUEUED items can still be streamed.
                    boolean canStreamAndPlay = (this.audioCacheService != null)
                            && (videoState2 != CacheState.STREAMING)
                            && (videoState2 != CacheState.DOWNLOADING)
                            && (videoState2 != CacheState.DOWNLOADED)
                            && (videoState2 != CacheState.PLAYING);

                    if (canStreamAndPlay) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    boolean canPlayOrStop = (this.audioService != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                    canPlayOrStop = canPlayOrStop && this.playlist.isCurrentIndex(listIndex);

                    // show the Pause option while playing
                    if (canPlayOrStop && this.audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    }

                    // show the Stop option while playing or paused
                    if (canPlayOrStop && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);

                        if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                }
            }

            // share option, if enabled
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selectionHandled;

        int listIndex = item.getItemId();

        if (listIndex != -1) {
            listIndex += this.listOffset;

            switch (item.getGroupId()) {
                case 4:
                    if (this.shareEnabled) {
                        Intent sendIntent = null;

                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(listIndex);
                            if (audioItem != null) {
                                // describeItem returns empty text when the item has neither title
                                // nor URI, and the activity title fills in.
                                String text = this.describeItem(audioItem);
                                if (text.length() == 0) {
                                    // use the activity title as the suffix
                                    String appName = ActionBarHelper.getActivityTitle(this, this.currentTrackIndex);
                                    text = this.getString(R.string.listening_to) + " " + appName;
                                }

                                // show a dialog for sharing the information
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            this.startActivity(sendIntent);
                        }
                    }
                    selectionHandled = true;
                    break;
                case 1:
                    // Groups 1 to 3 act only when their menu flags are on.
                    if (this.ringtoneMenuEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }

                    selectionHandled = true;
                    break;
                case 2:
                    if (this.notificationMenuEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    selectionHandled = true;
                    break;
                case 3:
                    if (this.alarmMenuEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }

                    selectionHandled = true;
                    break;
                case 6:
                    // displays the track info
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(listIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // get track title, artist, album and year metadata
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }

                    selectionHandled = true;
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(listIndex);
                        // Live streams and non-downloadable items are ignored; with the cache
                        // service bound the download starts directly, otherwise a download intent
                        // with AUTOPLAY set starts the cache service.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }

                            // Track the play event.
                            Analytics.trackEvent("Podcast", "Play", "Podcast2995");
                        }
                    }

                    selectionHandled = true;
                    break;
                case 12:
                    // add the selected item to the download queue
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(listIndex);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Same as group 11 but without autoplay: both the third argument
                                // and the AUTOPLAY extra are false.
                                this.audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }

                    selectionHandled = true;
                    break;
                case 13:
                    // remove the selected item from the download queue
                    if ((this.playlist != null) && (this.audioCacheService != null)) {
                        AudioItem audioItem = this.playlist.getItem(listIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    selectionHandled = true;
                    break;
                case 14:
                    // Stream (14) and play (15) both go through playTrack, which sends the play
                    // intent and may bind the service.
                    playTrack(listIndex);

                    // Track the play event.
                    Analytics.trackEvent("Podcast", "Play", "Podcast2995");

                    selectionHandled = true;
                    break;
                case 15:
                    playTrack(listIndex);

                    // Track the play event.
                    Analytics.trackEvent("Podcast", "Play", "Podcast2995");

                    selectionHandled = true;
                    break;
                case 16:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        // Pause, stop and rewind affect the service only when it holds this
                        // playlist and the row is its current track.
                        boolean canPause = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                        canPause = canPause && this.playlist.isCurrentIndex(listIndex);

                        if (canPause) {
                            this.audioService.syncPlaylist();
                            this.audioService.setRememberPosition(true);

                            // send an intent to the audio service to pause playback
                            Intent intent = new Intent(this.audioService.getPauseAction());
                            startService(intent);
                        }
                    }
                    selectionHandled = true;
                    break;
                case 17:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean canStop = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                        canStop = canStop && this.playlist.isCurrentIndex(listIndex);

                        if (canStop) {
                            this.audioService.syncPlaylist();
                            this.audioService.setRememberPosition(true);

                            // send an intent to the audio service stop playback
                            Intent intent = new Intent(this.audioService.getStopAction());
                            startService(intent);
                        }
                    }
                    selectionHandled = true;
                    break;
                case 18:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean canSeek = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                        canSeek = canSeek && this.playlist.isCurrentIndex(listIndex);

                        boolean rewound = false;
                        if (canSeek) {
                            this.audioService.syncPlaylist();
                            this.audioService.setRememberPosition(true);
                            // Seeks the live player to 0 and also zeroes the stored progress, so
                            // playback and the saved resume point agree.
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(listIndex), 0);
                            }
                            rewound = true;
                        } else if (this.audioCacheService != null) {
                            // A track that isn't current only has its stored progress reset, so
                            // its next playTrack sends SEEK_TO 0.
                            this.audioCacheService.setProgress(this.playlist.getItemUri(listIndex), 0);
                            rewound = true;
                        }

                        if (rewound) {
                            // Rows are redrawn after the progress change.
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    selectionHandled = true;
                    break;
                case 19:
                    // deletes any previously downloaded files
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(listIndex);
                        if (audioItem != null) {
                            // Deletes through the bound cache service when there is one, otherwise
                            // by a DELETE intent to the cache service.
                            if (audioCacheService != null) {
                                this.audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                this.startService(downloadIntent);
                            }
                        }
                    }

                    selectionHandled = true;
                    break;
                default:
                    selectionHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            selectionHandled = super.onContextItemSelected(item);
        }

        return selectionHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (this.shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // get the ShareActionProvider & set share history filename
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                // The share provider gets a history file and a share intent built now, so its text
                // reflects what was playing when the menu was created.
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateOptionsMenu(inflater, menu);

        if (this.refreshPending) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showRefreshProgress();
            }
        } else {
            // With refreshMenuItem cleared, later showRefreshProgress calls only set
            // progressPending.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
        if (gotoCurrent != null) {
            boolean show = (this.playlist != null) && (this.audioService != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
            show = show && (this.playlist.getCurrentIndex() != -1);
            gotoCurrent.setVisible(show);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selectionHandled = false;
        ShuffleMode previousShuffleMode;

        // process the menu choice based on its id
        switch (item.getItemId()) {
            case R.id.share:
                Intent sendIntent = buildShareIntent();
                this.startActivity(sendIntent);

                selectionHandled = true;
                break;
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                selectionHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expand request so it can be restored
                // from preferences afterwards.
                this.savePlaybackState();
                this.expandPlaylist();

                Analytics.trackEvent("Podcast", "Refresh", "Podcast2995");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);

                selectionHandled = true;
                break;
            case R.id.shuffle_mode_on:
                previousShuffleMode = ShuffleMode.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                previousShuffleMode = ShuffleMode.SEQUENTIAL;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    // Menu choices show no toast: a null message skips it.
                    this.setRepeatMode(RepeatMode.OFF, null);
                    selectionHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    selectionHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    selectionHandled = true;
                }
                break;
            case R.id.goto_current_track:
                if ((this.playlist != null) && (this.audioService != null)) {
                    boolean canBringUp = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int playingTrackIndex = this.playlist.getCurrentIndex();
                    if (canBringUp && (playingTrackIndex != -1)) {
                        // Opens the episode screen on the playing track; CLEAR_TOP brings back an
                        // episode activity already in the task instead of stacking a new one above
                        // it.
                        Intent showCurrentIntent = new Intent(Podcast2995.this, Podcast2995_Episode.class);
                        showCurrentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showCurrentIntent.putExtra("TRACK_INDEX", playingTrackIndex);
                        showCurrentIntent.putExtra("PLAYLIST", this.playlist);
                        startActivity(showCurrentIntent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                selectionHandled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction());
                    startService(intent);
                }
                selectionHandled = true;
                break;
        }

        if (!selectionHandled) {
            // call activity helper to check if any selection handled
            selectionHandled = ActionBarHelper.handleOptionsItem(this, item);

            if (!selectionHandled) {
                selectionHandled = super.onOptionsItemSelected(item);
            }
        }

        return selectionHandled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioService svc = this.audioService;

        if (playlistExpandable && !Podcast2995_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.playlistCacheLoader != null) {
            this.playlistCacheLoader.cancel(true);
            this.playlistCacheLoader = null;
        }

        // A bind that is still pending counts too, so its connection is unbound as well.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
        if (adapter != null) {
            // Detached first, so the adapter holds no reference to the cache store once the
            // service is unbound.
            adapter.setCacheStore((CacheStore) null);
        }

        if (this.audioBound || this.audioCacheBound) {
            this.unbindService(this.audioCacheConnection);
            this.audioBound = false;
            this.audioCacheBound = false;
        }

        if (audioCacheReceiver != null) {
            this.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Cleared so that setTrackTitle and onStart look these views up again.
        this.trackTitleView = null;
        this.progressBar = null;
        hideRefreshProgress();
        AdManager.destroyAds();

        // stop page tracking
        Analytics.stopTracking(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);

        // Written only while a fetch is pending, so a missing key on restore means no fetch.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read from the dialog now, so reopening the dialog after
                // recreation returns to the same place.
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshPending);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Kept aside; onResume applies it.
        this.listState = outState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes don't jump back to an old position.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AdManager.resumeAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the scroll position on every pause, so updateListAdapter can restore it even when
        // there is no saved bundle.
        this.savePlaybackState();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
        this.retainingConfig = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;

        final Object retained = super.onRetainNonConfigurationInstance();
        return retained;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AudioService svc = audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        audioService = null;

        // clear the background image (to release memory)
        if (this.background != null) {
            // Both the image drawable and the background drawable are cleared before the view
            // reference is dropped.
            this.background.setImageDrawable(null);
            this.background.setBackgroundDrawable(null);
            this.background = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over first, so the play intent's index refers to it.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();

                    // send an intent to the audio service to play the current track
                    Intent intent = new Intent(audioService.getPlayAction());

                    int listIndex;
                    // Without a playlist, index 0 is sent.
                    if (this.playlist != null) {
                        listIndex = this.playlist.getCurrentIndex();
                    } else {
                        listIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", listIndex);

                    // send player type info to the service
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);

                    startService(intent);

                    // Track the play event.
                    Analytics.trackEvent("Podcast", "Play", "Podcast2995");
                }
            } else if (viewId == R.id.pause) {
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
                if (this.isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction());
                    startService(intent);
                } else if (this.playlist != null) {
                    // Moves the highlighted track without playing it, then tells the adapter to
                    // redraw its rows.
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                ShuffleMode currentShuffle = this.getShuffleMode();
                if (currentShuffle == ShuffleMode.SEQUENTIAL) {
                    currentShuffle = ShuffleMode.SHUFFLE;
                } else {
                    currentShuffle = ShuffleMode.SEQUENTIAL;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Read from the same preferences that setRepeatMode writes, defaulting to OFF; a
                // stored string that isn't a RepeatMode name makes valueOf throw
                // IllegalArgumentException.
                RepeatMode currentRepeat = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentRepeat) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }

            }
        }
    }

    @Override
    protected void onListItemClick(ListView pList, View pView, int position, long pID) {
        int listIndex = position + this.listOffset;

        if (listIndex >= 0) {
            Intent showTrackIntent = new Intent(Podcast2995.this, Podcast2995_Episode.class);
            showTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showTrackIntent.putExtra("TRACK_INDEX", listIndex);
            showTrackIntent.putExtra("PLAYLIST", this.playlist);
            startActivity(showTrackIntent);
        }

        super.onListItemClick(pList, pView, position, pID);
    }

    /**
     * The podcast services are named by action. The package makes those intents explicit, as
     * Android 5 and later require.
     */
    @Override
    public ComponentName startService(Intent service) {
        // Every startService call in this class passes through here, including the
        // explicit-component intents to the manager; setPackage changes the caller's intent object
        // itself.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Binds go through the same package step, so the intents in bindAudioService, onStart and
        // playTrack all carry this package.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
