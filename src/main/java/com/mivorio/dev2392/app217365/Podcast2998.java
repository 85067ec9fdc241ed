/*
 * Shows the podcast's episodes in a list and lets the user stream, download, play, pause, rewind,
 * delete, share and inspect each one. onCreate either builds the playlist from resource arrays or
 * asks the playlist manager service to load or expand it. onStart binds the audio and cache
 * services and registers four broadcast receivers, which write their results into the shared
 * fields playlist, audioService and audioCacheService and redraw the adapter; onStop undoes all of
 * this. Row actions in the context menu are chosen from the cache and player state, and they reach
 * the services through direct calls or action intents that the startService and bindService
 * overrides tie to this package.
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

public class Podcast2998 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and the share text
     * uses it to get the activity title when no track text is available.
     */
    int themeId = -1;

    /**
     * Overwritten in onStart with the playback mode read from PodcastPreferences.
     */
    private PlaybackMode playMode = PlaybackMode.STREAM;
    /**
     * A single Toast reused by setRepeatMode, so repeated repeat-mode changes replace the shown
     * text instead of queueing new toasts.
     */
    private Toast toast = null;
    /**
     * The bound audio service, null while unbound and cleared in onDestroy; most methods check it
     * before use.
     */
    AudioService audioService;
    /**
     * audioServiceBound and audioServiceBinding together stop bindAudioService from binding twice;
     * onStop unbinds when either is set and then resets both.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private Podcast2998$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The playlist shown in the list. It is null until onCreate builds it or the playlist manager
     * delivers it, and it is replaced whenever a load or expansion broadcast arrives.
     */
    Playlist playlist;
    /**
     * canShare starts true and keeps the Share entry in the context menu; shareMenuEnabled starts
     * false and controls the share action in the options menu.
     */
    private boolean canShare = true;
    private boolean shareMenuEnabled = false;
    boolean trackInfoEnabled = false;
    /**
     * These three flags gate context groups 1 to 3 in onContextItemSelected, and all start false.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;

    /**
     * The refresh action item, or null when the options menu is not built yet or has no refresh
     * action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress must be shown but the refresh item does not exist yet; onCreateOptionsMenu
     * re-applies it, and it is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh action; it is set for playlists that can be
     * expanded.
     */
    private boolean needRefreshAction;

    /**
     * Handler used to post runnables to the UI thread
     */
    private final Handler uiHandler = new Handler();



    /**
     * unbindService in onStop receives these same connection instances, so they must stay the same
     * objects while a binding exists.
     */
    private ServiceConnection audioServiceConnection = new PlaylistPlayerConnection(this);

    private ServiceConnection audioCacheConnection = new CachePlayerConnection(this);

    private RepeatingTask playbackListener = new RepeatingTask(new PlaybackBlinkRunnable(this));


    /**
     * The bound cache service, also handed to the list adapter as its cache store; null until
     * bound.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * The running cache sync task, started when the cache file finishes loading and cancelled in
     * onStop.
     */
    CacheSyncTask cacheTask;
    private Podcast2998$AudioCacheServiceReceiver audioCacheReceiver;

    private View trackInfoView;
    /**
     * These track info fields hold the fetched metadata and the dialog's scroll offset.
     * onPrepareDialog fills them into dialog 2, and they survive recreation through
     * onSaveInstanceState and onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The episode whose info is being fetched; when it survives recreation, onCreate sets the
     * playlist age limit to 0.
     */
    AudioItem trackInfoItem;
    boolean showingTrackInfo;
    /**
     * The running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    CacheStore episodeSource;
    Runnable updateRunnable = new PlaybackProgressRunnable(this);

    /**
     * Found in onStart and cleared in onStop; the audio service receiver skips position updates
     * while it is null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * The last text given to setTrackTitle, saved in instance state so onCreate can show it again
     * after recreation.
     */
    private String statusText;
    /**
     * Added to list positions to turn them into playlist indices in the context menu and in item
     * clicks; menu item ids carry the raw position, and the offset is added again when an item is
     * selected.
     */
    private int trackOffset;

    private Podcast2998$AudioServiceReceiver audioServiceReceiver;
    private Podcast2998$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Whether the playlist comes from the playlist manager rather than from fixed resources; it
     * decides whether onStop saves the playlist and is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configRetained;
    /**
     * Saved ListView state, stored by onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;

    /**
     * Registers a receiver for broadcasts sent from within this application
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From TIRAMISU on, the flag marks the receiver as not exported, so only broadcasts from
        // this app reach it; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Shows progress on the refresh action, or remembers to do so once the action exists
     */
    private void showRefreshProgress() {
        // With the item present the spinner replaces its view and the pending flag is cleared;
        // without it the flag is set so onCreateOptionsMenu calls this method again once the item
        // exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Removes the progress indicator from the refresh action
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The flag is cleared even when there is no menu item, so a menu built later does not
        // bring the spinner back.
        refreshInProgress = false;
    }

    /**
     * Asks the playlist manager to expand (refresh) the playlist
     */
    final void expandPlaylist() {
        // Targets the PlaylistManager class with the EXPAND action. The manager answers with
        // PLAYLIST_EXPANDED or with an ERROR carrying ERROR_EXPANDING, and both hide the spinner
        // shown below.
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.EXPAND", null,
                this, Podcast2998_PlaylistManager.class);
        // The template sent to the manager holds the asset path, manual advance, the shuffle mode
        // from getPlayOrder, repeat OFF and the detail activity name; the tracks themselves come
        // from the resource array ids added below.
        Playlist expandable = new PlaylistExpander(this).setPath("Podcast2998/podcast_playlist_217365_2392_2998")
                .setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev2392.app217365.Podcast2998_Episode")
                .build();
        if (expandable != null) {
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", expandable);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast2998_track_files);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast2998_track_titles);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast2998_track_descriptions);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast2998_track_types);
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2998_playlist.json");
            // The manager is asked to save the expanded playlist to the same file, so the
            // PLAYLIST_EXPANDED handler does not save it again.
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When no template can be built, the list is bound to whatever playlist the activity
            // already has.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track selected
     */
    void updateAudioService(Playlist newPlaylist) {
        // Nothing happens until the audio service is bound and a new playlist is given. When the
        // service already has a list, its current track and player state are carried over into
        // newPlaylist before the service receives it.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // The service's list is compared with the activity's playlist field.
                // PlaylistManagerReceiver assigns the new list to that field before calling, so
                // from there this asks whether the service already holds the new list. If it does
                // not, and the new list is not the same playlist either, the service keeps its own
                // list untouched.
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when its item is the one the service
                    // reports as current. Otherwise the current item is looked up in newPlaylist,
                    // first as the same item and then by URI. Example: index -1 with a current
                    // item at URI u, which sits at position 4 of newPlaylist, gives index 4.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied even when the lists matched, so menus that read playlist.getPlayerState
                // show the service's state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void setCurrentTime(String time) {
        // The view is looked up lazily and cached; if the layout has no time view, the call does
        // nothing.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Returns true if the cache holds a file for the given uri
     */
    boolean isCachedFileAvailable(String uri) {
        // All three conditions are needed: a bound cache service to map the URI to a path, a
        // non-empty URI, and an existing file at that path.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    void startCacheSync() {
        // A fresh task is made on every call because an AsyncTask instance runs only once; onStop
        // cancels the one stored here.
        cacheTask = new CacheSyncTask(this);
        if (cacheTask != null) {
            cacheTask.execute(new Void[0]);
        }
    }

    private void savePlaybackState() {
        // Save list position and player state
        int index = getListView().getFirstVisiblePosition();
        // The first child's top in pixels, negative when the row is partly scrolled off, lets
        // bindListAdapter restore the exact offset; with no children it is 0. Example: item 5
        // shown 40 pixels above the edge saves listIndex 5 and listTop -40.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences pfs = getPreferences(MODE_PRIVATE);
        if (pfs != null) {
            SharedPreferences.Editor ed = pfs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    // The player state is saved by enum name and the track by index, which is -1
                    // when nothing is selected.
                    PlayerState playerState = playlist.getPlayerState();
                    ed.putString("playerState", playerState.name());
                    int trackIndex = playlist.getCurrentIndex();
                    ed.putInt("currentTrack", trackIndex);
                }

                // commit writes synchronously, so the values are stored before onPause returns or
                // an expansion starts.
                ed.commit();
            }
        }
    }

    /**
     * Saves the playlist using the Playlist manager
     */
    final void savePlaylist() {
        // The manager writes the current playlist to Podcast2998_playlist.json, the same file
        // onCreate loads from; its PLAYLIST_SAVED reply is ignored.
        Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.SAVE", null, this,
                Podcast2998_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2998_playlist.json");
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Builds the intent used for sharing the current playable
     *
     * @return the share intent
     */
    private Intent buildShareIntent() {
        // The text is chosen in priority order. First comes the service's now-playing text plus
        // its current item URI. Failing that, a description of the playlist's current item is
        // used, and last a listening-to line with the activity title.
        String detailStr = "";

        // See if the audio service has something active
        if (audioService != null && audioService.hasNowPlaying()) {
            String str = audioService.getNowPlayingText();
            // Now-playing text equal to the no_track string counts as none.
            if (str != null && str.length() > 0 && !str.equals(getString(R.string.no_track))) {
                String txt = getString(R.string.listening_to);
                detailStr = txt + " " + str;
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // A space separates the two parts only when the text part was added; example: text
                // "Ep 5" and URI u give the listening_to string, then " Ep 5 u".
                if (detailStr.length() > 0) {
                    detailStr += " ";
                }
                detailStr += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Not active, but have the current item, so we can still build the text
            AudioItem item = playlist.getCurrentItem();
            // describeAudioItem returns an empty string for a null item, or for one with neither
            // title nor URI, and that falls through to the title-based text below.
            detailStr = describeAudioItem(item);
        }

        if (detailStr.length() == 0) {
            String axivityName = ActionBarHelper.getActivityTitle(this, themeId);
            String txt = getString(R.string.listening_to);
            detailStr = txt + " " + axivityName;
        }

        // A plain-text SEND intent; the caller either starts it directly or hands it to the share
        // provider.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, detailStr);
        return intent;
    }

    /**
     * Joins listening_to, the title, an optional bracketed list of artist, album and abbreviated
     * publication date in that order, and the URI, with spaces between them. Missing parts and
     * their commas are left out. Example: title T, no artist, album A and date D give listening_to
     * + " T (A, d) " + URI, where d is D formatted.
     */
    private String describeAudioItem(AudioItem item) {
        String txt = "";
        if (item != null) {
            String listeningTo = getString(R.string.listening_to);
            String t = item.getTitle();
            // Without a title only listening_to and the URI are used, and an empty URI leaves the
            // result empty.
            if (t != null && t.length() > 0) {
                txt = listeningTo + " " + t;
                String artist = item.getArtist();
                String alb = item.getAlbum();
                String date = item.getPubDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = alb != null && alb.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    txt += " (";

                    if (hasArtist) {
                        txt += artist;
                        if (hasAlbum) {
                            txt += ", " + alb;
                        }
                        if (hasDate) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date with no time; each branch repeats the same formatting.
                            txt += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasAlbum) {
                            txt += alb;
                            if (hasDate) {
                                txt += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else if (hasDate) {
                            txt += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }

                    txt += ")";
                }

                // txt already holds at least listening_to and the title here, so a space always
                // comes before the URI.
                if (txt.length() > 0) {
                    txt += " ";
                }
                txt += item.getUri();
            } else {
                String u = item.getUri();
                if (u != null && u.length() > 0) {
                    txt = listeningTo;
                    txt += " " + item.getUri();
                }
            }
        }
        return txt;
    }

    void setTrackTitle(String title) {
        // Remember the text so it can be restored later
        statusText = title;
        // The view is looked up lazily; playTrack clears it so the next call looks it up again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void bindAudioService() {
        // A binding that is already in progress or complete makes this a no-op; onStop resets the
        // flag when it unbinds.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;

            // The START action with PLAYER_TYPE 2 names the service. The overridden bindService
            // adds this package, and BIND_AUTO_CREATE creates the service if it is not running.
            Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Selects the row, hands the playlist to the service and starts playback at that index, adding
     * the cache's stored position when there is one; without a bound service only the selection
     * changes.
     */
    private void playTrack(int index) {
        // Update the queue
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter position must match the playlist index here, because the same index is used
        // for both.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            int seekPosition = -1;

            Playlist src = playlist;

            // Hand the playlist to the audio service
            audioService.setPlaylist(src);

            // syncPlaylist follows setPlaylist before any play intent is sent, the same order
            // every handoff in this class uses.
            audioService.syncPlaylist();

            audioService.setRememberPosition(true);

            // Start playback
            Intent intent = new Intent(audioService.getPlayAction());
            intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);

            // Resume from the position remembered by the cache
            if (audioCacheService != null) {
                // The cache service keeps a stored position per URI; a negative value means there
                // is none, and then no SEEK_TO is added.
                seekPosition = audioCacheService.getProgress(item.getUri());
                if (seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
                }
            }

            startService(intent);
            // Cleared so setTrackTitle finds the title view again on its next call.
            trackTitleView = null;

            // If the service is not bound yet, the same play intent is used to bind it.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    private void setAsRingtone(int position, int type) {
        // Assigning a ringtone needs mounted external storage; otherwise a toast names the sound
        // type that could not be set.
        boolean hasExternal = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (hasExternal) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid position leaves item null, which shows the could-not-get-item error.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused with a message naming the sound type.
                    if (item.getTrackType().isLiveStream()) {
                        String notSetMsg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, notSetMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the
                        // RingtoneManager type; its result broadcasts go to SetRingtoneReceiver.
                        Intent sIntent = new Intent(this, SetRingtoneService.class);
                        sIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", item);
                        sIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        sIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(sIntent);
                    }
                } else {
                    String error = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String unsupportedMsg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, unsupportedMsg, Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type) {
        String name;
        // Maps the three RingtoneManager types to their names; any other value throws
        // IllegalArgumentException, and setAsRingtone passes only these three.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * True when the bound service holds this activity's playlist, whether or not audio is
     * sounding. The receivers and the previous and next buttons use it to decide whether the
     * service or the local playlist should act.
     */
    final boolean isPlaylistPlaying() {
        // Returns true if the audio service is attached to this playlist
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }


    /**
     * Supplies the shuffle mode applied when the playlist is built, expanded or loaded, and the
     * starting point for the shuffle indicator; the local starts as ShuffleMode.SEQUENTIAL, and
     * that is the value returned.
     */
    final ShuffleMode getPlayOrder() {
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the transport buttons and the repeat indicator; every branch that needs the audio
     * service does nothing when it is not bound.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (R.id.play == id) {
                if (audioService != null) {
                    // Assign the current playlist
                    audioService.setPlaylist(playlist);

                    audioService.syncPlaylist();

                    // Start playback
                    Intent intent = new Intent(audioService.getPlayAction());
                    // The track to play is the playlist's current index, or 0 when there is no
                    // playlist.
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast2998");
                }
            } else if (R.id.pause == id) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction()));
                }
            } else if (R.id.stop == id) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
            } else if (R.id.prev == id) {
                // When the service holds this playlist, the service moves the track itself.
                // Otherwise only the local selection moves and the list is redrawn, without
                // starting playback.
                if (isPlaylistPlaying()) {
                    // Ask the service to move to the previous track
                    startService(new Intent(audioService.getPreviousAction()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    // Update the UI to show the new track
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (R.id.next == id) {
                if (isPlaylistPlaying()) {
                    // Ask the service to move to the next track
                    startService(new Intent(audioService.getNextAction()));
                } else if (playlist != null) {
                    // MANUAL advance mode is passed, the same mode the playlist is built with.
                    playlist.moveToNext(PlaylistAdvanceMode.MANUAL);

                    // Update the UI to show the new track
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (R.id.indicator_shuffle_box == id) {
                ShuffleMode mode = getPlayOrder();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            } else if (R.id.indicator_repeat_box == id) {
                // Cycle the repeat mode
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity",
                        Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the REPEAT_MODE
                // name stored in the SoundBoardActivity preferences, or OFF when none is stored;
                // setRepeatMode writes the new name back, so the next click continues the cycle.
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        setRepeatMode(mode, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        // Menu items carry the list position as item id and the action as group id, both set in
        // onCreateContextMenu; an id of -1 or an unknown group goes to the superclass.
        int itemId = item.getItemId();
        if (itemId != -1) {
            // trackOffset turns the row position into a playlist index.
            int position = trackOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone
                    if (canSetRingtone) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification sound
                    if (canSetNotification) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm sound
                    if (canSetAlarm) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share
                    if (canShare) {
                        Intent intent = null;

                        // Shares the chosen row rather than the current track, falling back to the
                        // activity title when the row gives no text.
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String name = describeAudioItem(item1);
                                if (name.length() == 0) {
                                    String axivityName = ActionBarHelper.getActivityTitle(this, themeId);
                                    name = getString(R.string.listening_to);
                                    name += " " + axivityName;
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, name);
                            } else {
                                String error = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            // The item is stored before showDialog(3), because onPrepareDialog
                            // reads trackInfoItem to choose and start the metadata task.
                            trackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        // Only items that are downloadable and not live streams are fetched.
                        if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent starts the service, and AUTOPLAY true makes
                            // AudioCacheServiceReceiver play the track once DOWNLOADED or
                            // ALREADY_IN_CACHE arrives.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(ai.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", ai.getUri());
                                intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast2998");
                        }
                    }
                    break;
                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(ai.getUri(), false, false);
                            }
                            else {
                                // The same fallback as download-and-play, but with AUTOPLAY false,
                                // so the finished download only updates the list.
                                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", ai.getUri());
                                intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.getUri());
                        }
                    }
                    break;
                case 14:
                    // Stream
                    playTrack(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2998");
                    break;
                case 15:
                    // Play
                    playTrack(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2998");
                    break;
                case 16: {
                    // Pause
                    boolean isSelected = audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds; position remembering is switched on first.
                    if (isSelected) {
                        audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
                        startService(new Intent(audioService.getPauseAction()));
                    }
                    break;
                }
                case 17: {
                    // Stop
                    boolean isSelected = audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isSelected) {
                        audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
                        startService(new Intent(audioService.getStopAction()));
                    }
                    break;
                }
                case 18: {
                    // Rewind
                    if (audioService != null && playlist != null) {
                        boolean listChanged = false;
                        // For the current track of the attached playlist, the player seeks to 0
                        // and the stored cache progress is reset; for any other row only the cache
                        // progress is reset. Example: rewinding a paused episode at 12 minutes
                        // moves playback to 0 and clears its stored position.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            listChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            listChanged = true;
                        }
                        // The list is redrawn only when something changed, so a rewind on a row
                        // that is not current, with no cache service, shows nothing.
                        if (listChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19:
                    // Delete the downloaded file
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            // Deletion goes through the bound service or a DELETE intent; the
                            // DELETED broadcast that follows shows a toast when the URI is in this
                            // playlist.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(ai.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", ai.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly and skip result = true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Start analytics
        Analytics.startSession((Context) this);

        // Get theme and activity reference IDs
        if (themeId == -1) {
            // Resolved only while still -1, so a value already set is kept.
            themeId = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.assertValidIndex(themeId);
        }

        ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        // Capture the background (if any) and assign our own custom drawable
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.podcast2998_background_image);
        }

        // True when the previous instance was showing or fetching track info; it sets the playlist
        // age limit to 0 below.
        boolean trackInfoPending;

        // See if this is a restore from bundle or the config changed (i.e. screen is rotating or
        // similar)
        if (savedInstanceState != null) {
            // Restore the track info state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner that was pending at save time is shown again when the options menu is
            // built.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // While the manager is already loading, no new LOAD is sent; its later broadcast reaches
        // the receiver registered in onStart.
        boolean loading = Podcast2998_PlaylistManager.isLoading(this);
        if (!loading) {
            // Whether the playlist can be expanded is decided from the track type and file
            // resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2998_track_types, R.array.Podcast2998_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds is passed to the manager as
                // MAX_AGE_MILLISECS; the value becomes 0 when track info was showing or pending at
                // recreation.
                long maxAge = 24 * 60 * 60 * 1000L;     // 24 hour expiry
                if (showingTrackInfo || trackInfoPending) {
                    maxAge = 0L;
                }
                // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
                // makes the receiver call expandPlaylist.
                Intent intent = new Intent("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.LOAD", null, this, Podcast2998_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2998_playlist.json");
                intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // A playlist that cannot be expanded is built locally from the four resource
                // arrays, with the same settings expandPlaylist uses, and bound at once.
                playlist = new PlaylistExpander(this).setPath("Podcast2998/podcast_playlist_217365_2392_2998").addTracks(this, R.array.Podcast2998_track_files, R.array.Podcast2998_track_titles, R.array.Podcast2998_track_descriptions, R.array.Podcast2998_track_types).setAdvanceMode(PlaylistAdvanceMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev2392.app217365.Podcast2998_Episode").build();
                bindListAdapter(lv);
            }
        } else {
            // Values restored from the bundle are kept; only a fresh start works out expandability
            // again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2998_track_types, R.array.Podcast2998_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion already running gets its spinner back; the receiver hides it when
            // PLAYLIST_EXPANDED or the expanding error arrives.
            if (Podcast2998_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show the banner ad in the content layout
        LinearLayout lay = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerInGroup(this, lay);
    }

    /**
     * Creates the PlaylistAdapter on the first call, and afterwards swaps in the current playlist
     * and, when bound, the cache service; it then scrolls to the position saved by
     * savePlaybackState. The list parameter only gates the call, and scrolling uses getListView.
     */
    void bindListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                // Create a new playlist adapter
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast2998));
            }
            else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                    // A null cache service does not replace an existing store here; onStop clears
                    // the store separately.
                    if (audioCacheService != null) {
                        pa.setCacheStore(audioCacheService);
                    }
                }
            }
            // Jump to the last scroll position
            SharedPreferences pfs = getPreferences(MODE_PRIVATE);
            if (pfs != null) {
                int index = pfs.getInt("listIndex", 0);
                int top = pfs.getInt("listTop", 0);
                // The defaults of 0 scroll to the top when nothing was saved.
                getListView().setSelectionFromTop(index, top);
            }
        }
    }
    /**
     * Sets the repeat mode used
     *
     * @param mode    the mode to set
     * @param message optional message to display
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode is applied to the service, the playlist and the stored REPEAT_MODE preference,
        // so the next onClick cycle starts from it even when no service or playlist exists.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Repeat
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message, which the options-menu repeat choices pass, shows no toast.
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // trackOffset plus the row position gives the playlist index; the menu items below store
        // the raw row position as their id.
        int itemIndex = trackOffset + info.position;
        AudioItem currentItem = (playlist != null && playlist.isValidIndex(itemIndex)) ? playlist.getItem(itemIndex) : null;

        // No items are added when there is no playlist or the index is out of range.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service, only Share can be offered.
            if (audioCacheService != null) {
                // If a cacheable track options
                if (currentItem != null && currentItem.isDownloadable() && !currentItem.isLocal() && !audioCacheService.isCached(currentItem.getUri())) {
                    String file = currentItem.getUri();
                    CacheState downloadState;
                    // Download is offered unless the episode is queued, downloading, downloaded or
                    // playing; download-and-play is also hidden while the episode streams.
                    boolean allowDownload = audioCacheService != null
                            && (downloadState = audioCacheService.getStatus(file)) != CacheState.QUEUED
                            && downloadState != CacheState.DOWNLOADING && downloadState != CacheState.DOWNLOADED
                            && downloadState != CacheState.PLAYING;
                    if (allowDownload) {
                        if (audioCacheService.getStatus(currentItem.getUri()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    // Show cancel if we're downloading
                    String cancelFile = currentItem.getUri();
                    boolean canCancel = audioCacheService != null
                            && audioCacheService.getStatus(cancelFile) == CacheState.DOWNLOADING;
                    if (canCancel) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    String streamFile = currentItem.getUri();
                    CacheState streamState;
                    // Stream is offered in the same states as Download, except that queued
                    // episodes may stream and streaming ones may not.
                    boolean canStream = audioCacheService != null
                            && (streamState = audioCacheService.getStatus(streamFile)) != CacheState.STREAMING
                            && streamState != CacheState.DOWNLOADING && streamState != CacheState.DOWNLOADED
                            && streamState != CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    // Pause needs the service playing this row, and Stop needs it playing or
                    // paused. Rewind appears when the player position is past 0, or, for other
                    // rows, when the cache holds progress above 0.
                    boolean isSelected = isPlaylistPlaying() && playlist.isCurrentIndex(itemIndex);
                    if (isSelected && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    if (isSelected && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        if ((audioService != null) && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        // Can rewind if something in the cache
                        if (audioCacheService.getProgress(currentItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                } else {
                    boolean isSelected = isPlaylistPlaying() && playlist.isCurrentIndex(itemIndex);
                    // Here the state comes from the playlist, which updateAudioService copies from
                    // the service. Play is hidden only while this row is selected and Playing;
                    // Pause shows while Playing or Preparing, and Stop while not Stopped.
                    PlayerState state = playlist.getPlayerState();
                    if (!isSelected || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    }
                    if (isSelected) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        }
                        if ((audioService != null) && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else {
                        // Can rewind if something in the cache
                        if (audioCacheService.getProgress(currentItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }

                    // Delete is offered only for episodes the cache holds.
                    if (currentItem != null && audioCacheService.isCached(currentItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }


            if (canShare) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        // Dialog ids: 0 is about, 2 is track info and 3 is progress while fetching; the framework
        // keeps each created dialog and calls onPrepareDialog before every showing.
        switch (id) {
            case 0:
                // About
                d = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2: {
                // Track info fields
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(R.string.ok, new DismissClickListener(this)).setOnCancelListener(new DismissCancelListener(this));
                d = builder.create();
                break;
            }
            case 3: {
                // Progress while fetching track info
                ProgressDialog dlg = new ProgressDialog(this);
                d = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new CancelTaskCancelListener(this));
                break;
            }
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // shareMenuEnabled starts false, so by default the share action is removed; when enabled,
        // the provider gets its intent from buildShareIntent when the menu is created.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateOptionsMenu(inflater, menu);
        // refreshMenuItem must be set before showRefreshProgress runs, because that method falls
        // back to the pending flag when the item is null.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            // With no refresh action the reference is dropped, so later progress calls only set
            // the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AudioService svc = audioService;

        // Let's release anything that we don't need anymore
        if (infoTask != null) {
            // cancel(true) may interrupt a running metadata fetch, and the field is cleared so no
            // later step reuses it.
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        // Only the service reference is dropped here; unbinding happens in onStop.
        audioService = null;

        // Release the background image
        if (backgroundImage != null) {
            // Both the image and the background drawable are released from the view.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Launch another activity when the podcast item is clicked
        int itemIndex  = trackOffset + position;
        // Opens the episode detail screen with the playlist index and the whole playlist;
        // CLEAR_TOP reuses an episode activity already in the task and closes any activities above
        // it.
        if (itemIndex >= 0) {
            Intent intent = new Intent(this, Podcast2998_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", itemIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                Intent preferencesActivity = new Intent(this,
                        PodcastPreferences.class);
                startActivity(preferencesActivity);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so bindListAdapter can restore it once the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast2998");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                // Build the share intent
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            // Both shuffle choices leave handled false, so the item passes on to ActionBarHelper
            // and then to the superclass.
            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.repeat_mode_off:
                // Disable repeat
                if (playlist != null) {
                    // The repeat choices count as handled only when a playlist exists; without one
                    // they fall through to ActionBarHelper.
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                // Repeat the current track
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                // Repeat all tracks
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Launch the activity to view the current track
                if (playlist != null && audioService != null) {
                    // Shown only when the service holds this playlist and a current track is set,
                    // the same test onPrepareOptionsMenu uses for the item's visibility.
                    boolean canShow = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (canShow && (trackIndex != -1)) {
                        Intent i = new Intent(this, Podcast2998_Episode.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", trackIndex);
                        i.putExtra("PLAYLIST", playlist);
                        startActivity(i);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            default:
                break;
        }

        // Unhandled items go first to ActionBarHelper, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Update playlist position
        savePlaybackState();

        // Ads are preloaded and destroyed here; onResume resumes them and onStop initialises them
        // again.
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, fields are filled only while showingTrackInfo is set and the view exists;
        // a missing title shows the no_title string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        String titleValue = getString(R.string.no_title);
                        tv.setText(titleValue);
                    }
                }

                View artist = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider line and text together when the
                // value is non-empty, and hides all three otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artist != null) {
                        artist.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View album = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (album != null) {
                        album.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View year = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (year != null) {
                        year.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View shoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View description = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted to the view's queue, so the scroll to the top runs after this
                            // setup finishes rather than during it.
                            sv.post(new ScrollToTopRunnable(this, sv));
                        }
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the metadata task that fits the item. Live streams use the remote
            // task, assets are opened from the app's assets, and anything else is read as a stream
            // from its URI; each callback gets the activity and the item.
            AudioItem item = trackInfoItem;
            if (item != null) {
                boolean tryRemote = item.getTrackType().isLiveStream();
                if (tryRemote) {
                    trackInfoItem = item;
                    RemoteTrackInfoTask rtit = new RemoteTrackInfoTask(new TrackInfoCallback3(this, item));
                    infoTask = rtit;
                    rtit.execute(item.getUri());
                } else if (item.isAsset()) {
                    trackInfoItem = item;
                    MetadataInfoCallback iib =  new MetadataInfoCallback(this, item);
                    AssetTrackInfoTask atit = new AssetTrackInfoTask(iib);
                    infoTask = atit;

                    // Start looking for metadata in the asset
                    try {
                        String assetFile = item.getUri();
                        // A non-empty playlist folder is added in front; example: folder f and URI
                        // a.mp3 open asset f/a.mp3.
                        String folder = playlist != null ? playlist.getFolder() : null;
                        if (folder != null && !"".equals(folder)) {
                            assetFile = folder + "/" + assetFile;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(assetFile);
                        atit.execute(afd);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        infoTask = null;
                        trackInfoItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new ErrorTrackInfoRunnable(this, item));
                        }
                    }
                } else {
                    trackInfoItem = item;
                    StreamTrackInfoTask stit = new StreamTrackInfoTask(new MetadataInfoCallback(this, item));
                    infoTask = stit;
                    stit.execute(item.getUri());
                }
            } else {
                // With no item to inspect, a toast runnable is posted and the error is recorded as
                // an analytics event.
                if (uiHandler != null) {
                    uiHandler.post(new UnavailableInfoToastRunnable(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            // Go-to-current-track is visible only with a bound service that holds this playlist
            // and a current index other than -1.
            if (playlist != null && audioService != null) {
                boolean canShow = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                item.setVisible(canShow && (trackIndex != -1));
            }
            else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it once the list can take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use so a later resume does not jump back to the old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.resumeAds();

    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current scroll position to restore later
        listState = getListView().onSaveInstanceState();
        // The keys written here match those read in onCreate and onRestoreInstanceState.
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo",
                    trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read and written only while track info is showing.
        if (showingTrackInfo && trackInfoView != null) {
            // Get the scroll position for the current dialog (if any)
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Saving refreshInProgress lets a recreated activity show the spinner once its menu
        // exists.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.showInterstitial(this);

        ActionBar app = getSupportActionBar();

        int activityIndex = themeId;

        playMode = PodcastPreferences.getPlaybackMode(this);

        // The seek bar is looked up on every start because onStop clears it.
        seekBar = (SeekBar) findViewById(R.id.progress_bar);
        bindAudioService();

        // Bind to the cache service (even if not currently active)
        if (!cacheServiceBound && !cacheServiceBinding) {
            // The cache service is bound on every start with the same pair of guard flags as the
            // audio service, and onStop unbinds it.
            cacheServiceBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
            bindService(cacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and nulls the field, so starts and stops stay paired.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter, so broadcasts that carry that category
            // still match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast2998$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerAppReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast2998$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast2998$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerAppReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast2998$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, filter);
            }
        }

        // Also start tracking for the current page
        Analytics.startPageTracking(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        AudioService svc = audioService;

        // The playlist is saved only when it came from the manager and the manager is not already
        // saving.
        if (playlistExpandable && !Podcast2998_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancel any pending cache sync
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // If bound, unbind the service
        if (audioServiceBound || audioServiceBinding) {
            // Unbinding covers a bind still in progress as well as a completed one.
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter's cache store is cleared before the cache service is unbound, so rows do
            // not query the released service.
            PlaylistAdapter pa = (PlaylistAdapter) adapter;
            pa.setCacheStore((CacheStore) null);
        }
        // If bound, unbind the cache service
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (audioCacheReceiver != null) {
            // Unregistering and nulling each receiver lets onStart register a fresh one next time.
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

        // Drop cached view references
        trackTitleView = null;
        seekBar = null;

        // Remove the refresh progress indicator
        hideRefreshProgress();

        AdManager.initAds(this);

        Analytics.stopTracking(this);
    }

    /**
     * The podcast services are named by action. The package makes those intents explicit, as
     * Android 5 and later require.
     */
    @Override
    public ComponentName startService(Intent service) {
        // setPackage changes the given intent and returns it, so the caller's intent keeps this
        // package afterwards; playTrack then binds with that same play intent.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Binding gets the same package as starting, so action-only intents such as the START
        // intents reach this app's services.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
