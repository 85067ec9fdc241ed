/*
 * Shows a podcast playlist as a list and lets the user stream, download, pause, rewind, share or
 * inspect episodes. onCreate either builds the playlist from resource arrays or asks a playlist
 * manager service to load or expand it. The reply arrives through a broadcast receiver that writes
 * the playlist field. onStart binds the audio and cache services and registers four receivers, and
 * onStop saves the playlist, unbinds and unregisters, so every service call is checked for null
 * outside that window. Commands go to the services as intents, while list rows and menus read the
 * playlist and the cache state.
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

public class Podcast2999
        extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Dialog ids for showDialog and the group ids of context menu entries; a menu entry's group id
     * selects the action and its item id carries the list position.
     */
    private static final int
            DIALOG_ABOUT = 0,
            DIALOG_TRACK_INFO = 2,
            DIALOG_TRACK_INFO_PROGRESS = 3,
            ITEM_SET_AS_RINGTONE = 1,
            ITEM_SET_AS_NOTIFICATION = 2,
            ITEM_SET_AS_ALARM = 3,
            ITEM_SHARE = 4,
            ITEM_SHOW_TRACK_INFO = 6,
            ITEM_DOWNLOAD_AND_PLAY = 11,
            ITEM_DOWNLOADABLE = 12,
            ITEM_DOWNLOADING = 13,
            ITEM_STREAM = 14,
            ITEM_PLAYABLE = 15,
            ITEM_PAUSE = 16,
            ITEM_STOP = 17,
            ITEM_REWIND = 18,
            ITEM_DELETABLE = 19;
    /**
     * File used by the share action provider to keep its ranking of share targets.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and share text uses it to
     * get the activity title.
     */
    int themeIndex = -1;

    /**
     * Both connections are passed to bindService and unbindService; the bound and binding flags
     * below track their state.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    private Podcast2999$SetRingtoneReceiver ringtoneReceiver;
    private Podcast2999$AudioServiceReceiver audioReceiver;
    private Podcast2999$AudioCacheServiceReceiver cacheReceiver;
    AudioCacheService cacheService;
    CacheStore cacheStore;
    /**
     * Null until the service connection supplies it, and set back to null in onDestroy.
     */
    AudioService audioService;
    boolean extraFlag = false;
    /**
     * List scroll state taken from the saved bundle and applied once in onResume, then cleared.
     */
    private Parcelable listState;

    private Podcast2999$PlaylistManagerReceiver playlistReceiver;
    private ImageView backgroundImage;

    SeekBar seekBar;

    private PlaybackMode playMode = PlaybackMode.STREAM;

    /**
     * The playlist on screen; it is replaced by the playlist manager receiver and handed to the
     * audio service before playback commands.
     */
    Playlist playlist;
    private RepeatingTask playbackTimer = new RepeatingTask(new PodcastBlinkTask2(this));
    // Whether the next blink shows the current time (PodcastBlinkTask2).
    boolean blinkOn;
    TextView currentTimeText;
    private TextView trackTitleText;
    Runnable positionUpdater = new PodcastProgressTask2(this);
    /**
     * Gates for context menu entries: ringtone, notification and alarm entries need their flag
     * set, share is on by default; playlistExpandable means the list comes from the playlist
     * manager.
     */
    private boolean
            ringtoneEnabled = false,
            notificationEnabled = false,
            alarmEnabled = false,
            shareEnabled = true,
            playlistExpandable;
    /**
     * When false, the share action is removed from the options menu.
     */
    private boolean shareMenuEnabled = false;

    /**
     * The bound flags and the binding flags together stop a second bindService while one is
     * pending; onStop unbinds when either is set.
     */
    boolean
            showingTrackInfo,
            audioServiceBound = false,
            cacheServiceBound;
    private boolean
            audioServiceBinding = false,
            cacheServiceBinding;
    /**
     * Track info shown in the info dialog, kept in fields so it survives a restart through the
     * saved instance state.
     */
    String
            trackInfoTitle,
            trackInfoAlbum,
            trackInfoArtist,
            trackInfoYear,
            trackInfoShoutcast,
            trackInfoDescription;

    /**
     * Null until the options menu is built; the spinner request is held in startProgressWhenReady
     * until then.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;

    private Toast toast = null;

    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored after
     * the dialog is rebuilt.
     */
    int trackInfoScrollY;
    private boolean configRetained;

    private String statusText;
    /**
     * Whether the options menu keeps its refresh entry; set when the playlist can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * Added to adapter positions to get playlist indices, both when building and when handling the
     * context menu.
     */
    private int listOffset;
    private View trackInfoView;
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched; non-null only between picking "track info" and the
     * fetch finishing or failing.
     */
    AudioItem gettingTrackInfo;
    CacheSyncTask2 cacheSyncTask;

    /**
     * Builds share text as the listening_to string, the title, then album, artist and date in
     * parentheses, then the URI. With only an artist "Ann" and a date, that gives "… Ep 1 (Ann,
     * <short date>) <uri>". With no title it is the message and the URI, and with no title and no
     * URI, or a null track, it is empty. Callers replace empty text with the activity title.
     */
    private String describeItem(AudioItem track) {
        String item = "";

        if (track != null) {
            String message = getString(R.string.listening_to);
            String title = track.getTitle();

            if (title != null && title.length() > 0) {
                String text = message + " " + title;

                String albumText = track.getAlbum();
                String artistText = track.getArtist();
                String dateText = track.getPubDate();
                boolean canAppend =
                        albumText != null && albumText.length() > 0,
                        artistOK =
                                artistText != null && artistText.length() > 0,
                        dateOK =
                                dateText != null && dateText.length() > 0;

                // Fields are joined with ", " in album, artist, date order, and the parentheses
                // are added only when at least one is present.
                if (canAppend || artistOK || dateOK) {
                    text += " (";
                    if (canAppend) {
                        text += albumText;
                        if (artistOK) {
                            text += ", " + artistText;
                        }
                        if (dateOK) {
                            // The date is shown abbreviated, with no time of day, using the
                            // device's locale.
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateText).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (artistOK) {
                        text += artistText;
                        if (dateOK) {
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateText).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (dateOK) {
                        text += DateUtils.formatDateTime(this, DateParser.parse(dateText).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }
                if (text.length() > 0) {
                    text += " ";
                }
                item = text + track.getUri();
            } else {
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    item = message + " " + track.getUri();
                }
            }
        }
        return item;
    }

    /**
     * Rejects the request with a toast when external storage is not mounted, there is no playlist,
     * the index is invalid or the track is a live stream. Otherwise the item, its folder and the
     * ringtone type go to SetRingtoneService, and its result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the adapter on first use and later only swaps in the current playlist and cache
     * service, so the ListView keeps its adapter. It then restores the scroll position that
     * savePreferences stored. A null listView skips all of it, so nothing is shown until one is
     * given.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast2999);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // A null cache service is not pushed, so a rebuild before the cache binds
                    // keeps whatever store the adapter already had.
                    if (cacheService != null) {
                        adapter.setCacheStore(cacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // listIndex is the first visible row and listTop its pixel offset, both written by
                // savePreferences; a missing key restores to the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores it under REPEAT_MODE, where
     * the repeat button reads it back to choose the next mode. A null or empty message shows no
     * toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // One Toast is reused, so quick repeated taps replace its text instead of queuing
                // several toasts.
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

    /**
     * statusText keeps the text so onSaveInstanceState can restore it. The view is looked up
     * lazily because playPosition and onStop clear the cached reference.
     */
    void showTrackTitle(String title) {
        statusText = title;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    // True when the cached copy of the given URI exists on disk.
    boolean isDownloaded(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Makes the row current, hands the playlist to the audio service and starts PLAY for that
     * track. If the cache holds a saved position (0 or more), it is sent as SEEK_TO, so a rewound
     * track resumes at 0. With no audio service only the current index moves.
     */
    private void playPosition(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter item is used only as a null check and for its URI when looking up the saved
        // position.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setRememberPosition(true);
                Intent intent = new Intent(audioService.getPlayAction());
                intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
                if (cacheService != null) {
                    int seekTo = cacheService.getProgress(item.getUri());
                    if (seekTo >= 0) {
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
                    }
                }
                startService(intent);
                trackTitleText = null;

                if (!audioServiceBound) {
                    audioServiceBinding = true;
                    // The play intent is reused for binding, so the service started above is also
                    // the one bound.
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the audio service while keeping its current track and player state. If
     * the service holds another object for the same playlist, its current index is kept when it
     * still points at the playing item. Otherwise the playing item is searched by equality, then
     * by URI. Example: the old index is -1 and the playing URI sits at 4 in the new list, so the
     * new index becomes 4. A playlist that is not the same one returns without touching the
     * service.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                if (audioServicePlaylist != newPlaylist) {
                    if (audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        int trackIndex = audioServicePlaylist.getCurrentIndex();
                        if (trackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                            AudioItem currentAudioServiceItem = audioService.getCurrentItem();
                            if (currentAudioServiceItem != null) {
                                trackIndex = newPlaylist.indexOf(currentAudioServiceItem);
                                if (trackIndex == -1) {
                                    trackIndex = newPlaylist.indexOfUri(currentAudioServiceItem.getUri());
                                }
                            } else {
                                trackIndex = -1;
                            }
                        }
                        // An index that was not found (-1) leaves the new playlist's own current
                        // index unchanged.
                        if (newPlaylist.isValidIndex(trackIndex)) {
                            newPlaylist.setCurrentIndex(trackIndex);
                        }
                    } else {
                        return;
                    }
                }

                // Copied even when both references are the same object, so the list row reflects
                // the service's state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Accepts only the three RingtoneManager types passed by the context menu and throws
     * IllegalArgumentException for any other value.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Sends the playlist manager a template playlist with no tracks and the resource array ids to
     * fill it. SAVE_AFTER_EXPANDING asks the manager to store the result. The reply,
     * PLAYLIST_EXPANDED or ERROR, reaches the playlist receiver, which clears the spinner shown
     * here. If the builder returns null, the current list is only redrawn.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.action.EXPAND", null, this, Podcast2999_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist microPlaylist = expander.setPath("Podcast2999/podcast_playlist_217365_2392_2999")
                .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev2392.app217365.Podcast2999_Episode")
                .build();
        if (microPlaylist != null) {
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", microPlaylist);
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2999_track_files);
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2999_track_titles);
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2999_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2999_track_types);
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2999_playlist.json");
            expandIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Supplies the shuffle mode given to playlists built or delivered here; as written it returns
     * SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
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
     * Stores the first visible row and its top pixel offset, so refreshListAdapter can restore the
     * exact scroll position, plus the player state and current track. An empty list has no child
     * view, so the offset falls back to 0.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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

    void showCurrentTime(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * True only when the audio service exists and plays the same playlist as this screen;
     * receivers and the prev and next buttons use it to decide whether to command the service.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Picks share text in order: the service's now-playing text (unless it is the "no track"
     * string) followed by the playing URI, otherwise a description of the playlist's current item,
     * otherwise the activity title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasNowPlaying()) {
            String currentTitle = audioService.getNowPlayingText();
            if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to) + " " + currentTitle;
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = describeItem(playlist.getCurrentItem());
            }
        }

        if (text.length() == 0) {
            String title = ActionBarHelper.getActivityTitle(this, themeIndex);
            text = getString(R.string.listening_to) + " " + title;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        return shareIntent;
    }

    /**
     * Before the options menu exists, the request is only remembered; onCreateOptionsMenu shows
     * the spinner once refreshItem is set.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Each call starts a new task and replaces the reference, so onStop cancels only the latest
     * one.
     */
    void startCacheSync() {
        cacheSyncTask = new CacheSyncTask2(this);
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * The manager answers with PLAYLIST_SAVED or ERROR, which the playlist receiver takes.
     */
    final void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.action.SAVE", null, this, Podcast2999_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2999_playlist.json");
        saveIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    /**
     * The binding flag is set before bindService, so a second call made while the bind is pending
     * does nothing.
     */
    final void bindAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent bindIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            bindIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play gives the service the screen's playlist first, then plays its current index, or
            // index 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction());
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);

                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast2999");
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
                // When the service is not playing this list, prev and next only move the
                // playlist's selection and redraw, and nothing plays.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction()));
                } else if (playlist != null) {
                    playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggled shuffle mode is not applied here.
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF, starting from the
                // mode stored by setRepeatMode. valueOf throws if the stored text does not name a
                // RepeatMode.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * The item id holds the row position passed to menu.add and the group id holds the action, so
     * the switch runs on the group. A -1 id, or an unknown group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ok = false;
        int position = item.getItemId();

        if (position != -1) {
            ok = true;

            // Menu entries carry the adapter position, so listOffset is added again here, as it
            // was when the menu was built.
            position += listOffset;

            switch (item.getGroupId()) {
                case ITEM_STREAM:

                    playPosition(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2999");
                    break;

                case ITEM_DOWNLOAD_AND_PLAY:

                    if (playlist != null) {
                        AudioItem itemInfo = playlist.getItem(position);
                        if (itemInfo != null) {
                            if (itemInfo.isDownloadable() && !itemInfo.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // The last argument is true here and false for
                                    // ITEM_DOWNLOADABLE, matching the AUTOPLAY extra sent when the
                                    // cache service is not bound. With autoplay the cache receiver
                                    // starts playback when the download finishes.
                                    cacheService.startDownload(itemInfo.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", itemInfo.getUri());
                                    intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Podcast", "Play", "Podcast2999");
                            }
                        }
                    }
                    break;

                case ITEM_DOWNLOADABLE:

                    if (playlist != null) {
                        AudioItem itemInfo = playlist.getItem(position);
                        if (itemInfo != null) {
                            if (itemInfo.isDownloadable() && !itemInfo.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(itemInfo.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", itemInfo.getUri());
                                    intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case ITEM_DOWNLOADING:

                    if (playlist != null && cacheService != null) {
                        AudioItem DownloadAudioItem = playlist.getItem(position);
                        if (DownloadAudioItem != null) {
                            cacheService.cancelDownload(DownloadAudioItem.getUri());
                        }
                    }
                    break;

                case ITEM_DELETABLE:

                    if (playlist != null) {
                        AudioItem DeleteAudioItem = playlist.getItem(position);
                        if (DeleteAudioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(DeleteAudioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", DeleteAudioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case ITEM_PLAYABLE:

                    playPosition(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast2999");
                    break;

                case ITEM_PAUSE:

                    // Pause and stop act only if this row is the current track of the playlist the
                    // service is playing, so a stale menu cannot pause a different track.
                    if (audioService != null &&
                            playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)
                            ) {
                        audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
                        startService(new Intent(audioService.getPauseAction()));
                    }
                    break;

                case ITEM_STOP:

                    if (audioService != null &&
                            playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)
                            ) {
                        audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
                        startService(new Intent(audioService.getStopAction()));
                    }
                    break;

                case ITEM_REWIND:

                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        // The current track is also seeked to 0 in the service; in either case the
                        // cached progress is set to 0, so the next playPosition sends SEEK_TO 0.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            handled = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            handled = true;
                        }
                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case ITEM_SHOW_TRACK_INFO:

                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(position);
                        if (infoItem != null) {
                            // The fetch itself starts in onPrepareDialog, which reads this field
                            // when the progress dialog appears.
                            gettingTrackInfo = infoItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;

                case ITEM_SHARE:

                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem infoItem = playlist.getItem(position);
                            if (infoItem != null) {
                                String text = describeItem(infoItem);
                                if (text.length() == 0) {
                                    String title = ActionBarHelper.getActivityTitle(this, themeIndex);
                                    text = getString(R.string.listening_to) + " " + title;
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case ITEM_SET_AS_RINGTONE:

                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case ITEM_SET_AS_NOTIFICATION:

                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ITEM_SET_AS_ALARM:

                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                default:

                    ok = super.onContextItemSelected(item);
                    break;
            }
        } else {
            ok = super.onContextItemSelected(item);
        }

        return ok;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores saved state, then either builds the playlist from resource arrays or asks the
        // playlist manager to load the stored one. If a load is already running, no second request
        // is sent and the running reply is awaited.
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

        // Register list for context menu.
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.podcast2999_background_image);
        }

        boolean fileDataLoaded = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info that was in progress or showing marks the data as already loaded, which
            // sets the max age below to 0.
            fileDataLoaded = gettingTrackInfo != null || showingTrackInfo;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A load is already running when the activity is recreated during one, for example after a
        // rotation.
        boolean isLoadingPlaylist = Podcast2999_PlaylistManager.isLoading(this);
        if (!isLoadingPlaylist) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2999_track_types, R.array.Podcast2999_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAge = 0;
                if (!showingTrackInfo && !fileDataLoaded) {
                    // 24 × 60 × 60 × 1000 = 86,400,000 ms, sent as MAX_AGE_MILLISECS with the load
                    // request.
                    maxAge = 24 * 60 * 60 * 1000; // 1 day in milliseconds
                }

                Intent loadIntent = new Intent("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.action.LOAD", null, this, Podcast2999_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast2999_playlist.json");
                loadIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

                // The reply, PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, reaches the playlist receiver
                // registered in onStart.
                startService(loadIntent);
            } else {
                // A playlist that cannot be expanded is built directly from the track resource
                // arrays and shown at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath("Podcast2999/podcast_playlist_217365_2392_2999")
                        .addTracks(this, R.array.Podcast2999_track_files, R.array.Podcast2999_track_titles, R.array.Podcast2999_track_descriptions, R.array.Podcast2999_track_types)
                        .setAdvanceMode(PlaylistAdvanceMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev2392.app217365.Podcast2999_Episode")
                        .build();

                refreshListAdapter(listView);
            }
        } else {
            // Without saved state the flags are recomputed; with saved state they stay as
            // restored.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2999_track_types, R.array.Podcast2999_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast2999_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load ads, if available
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerInGroup(this, layout);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the menu from the cache state and player state of the long-pressed row. Entries
        // use info.position as their item id, and the playlist index adds listOffset. Rows not yet
        // cached offer download, cancel and stream; cached or local rows offer play, pause, stop
        // and delete. Both branches offer rewind when progress is above 0, and share is added
        // whenever shareEnabled is true.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // Set the context menu header
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (cacheService != null) {
                // This branch covers remote downloadable items that are not in the cache;
                // everything else, including local items, takes the playback branch below.
                if (item != null && item.isDownloadable() && !item.isLocal() && !cacheService.isCached(item.getUri())) {
                    String uri = item.getUri();
                    boolean downloadable = false;

                    if (cacheService != null) {
                        CacheState state = cacheService.getStatus(uri);
                        // Download entries appear only when the item is not queued, downloading,
                        // downloaded or playing; "download and play" is also hidden while the item
                        // is streaming.
                        downloadable = (state != CacheState.QUEUED)
                                && (state != CacheState.DOWNLOADING)
                                && (state != CacheState.DOWNLOADED)
                                && (state != CacheState.PLAYING);
                    }

                    if (downloadable) {
                        if (cacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                            menu.add(ITEM_DOWNLOAD_AND_PLAY, info.position, Menu.NONE, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(ITEM_DOWNLOADABLE, info.position, Menu.NONE, R.string.podcast_context_menu_download);
                    }

                    uri = item.getUri();
                    boolean beingDownloaded = false;
                    if (cacheService != null) {
                        beingDownloaded = cacheService.getStatus(uri) == CacheState.DOWNLOADING;
                    }
                    if (beingDownloaded) {
                        menu.add(ITEM_DOWNLOADING, info.position, Menu.NONE, R.string.podcast_context_menu_cancel_download);
                    }

                    uri = item.getUri();
                    boolean startPlayable = false;
                    if (cacheService != null) {
                        CacheState state = cacheService.getStatus(uri);
                        // Stream is offered only when the item is not already streaming,
                        // downloading, downloaded or playing.
                        startPlayable = (state != CacheState.STREAMING)
                                && (state != CacheState.DOWNLOADING)
                                && (state != CacheState.DOWNLOADED)
                                && (state != CacheState.PLAYING);
                    }

                    if (startPlayable) {
                        menu.add(ITEM_STREAM, info.position, Menu.NONE, R.string.podcast_context_menu_stream);
                    }

                    // Pause needs this row to be the service's current track of the same playlist
                    // and to be playing; stop also accepts paused.
                    boolean canPause = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (canPause && audioService.isPlaying()) {
                        menu.add(ITEM_PAUSE, info.position, Menu.NONE, R.string.podcast_context_menu_pause);
                    }

                    boolean canStop = canPause && (audioService.isPlaying() || audioService.isPaused());
                    if (canStop) {
                        menu.add(ITEM_STOP, info.position, Menu.NONE, R.string.podcast_context_menu_stop);
                        // Rewind uses the live playback position for the current track, and the
                        // progress saved in the cache for any other track.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(ITEM_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getProgress(item.getUri()) > 0) {
                            menu.add(ITEM_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
                        }
                    }
                } else {
                    // Play is offered unless this row is the current track and the playlist's
                    // state is Playing.
                    boolean playable = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    PlayerState state = playlist.getPlayerState();

                    if (!playable || state != PlayerState.Playing) {
                        menu.add(ITEM_PLAYABLE, info.position, Menu.NONE, R.string.podcast_context_menu_play);
                    }
                    if (playable) {
                        // Preparing also counts as pausable, so a track that is still buffering
                        // can be paused.
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(ITEM_PAUSE, info.position, Menu.NONE, R.string.podcast_context_menu_pause);
                        }

                        if (state != PlayerState.Stopped) {
                            menu.add(ITEM_STOP, info.position, Menu.NONE, R.string.podcast_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(ITEM_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getProgress(item.getUri()) > 0) {
                            menu.add(ITEM_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
                        }
                    }

                    // Delete is offered only for items present in the cache.
                    if (item != null && cacheService.isCached(item.getUri())) {
                        menu.add(ITEM_DELETABLE, info.position, Menu.NONE, R.string.podcast_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(ITEM_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can fill it and read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DismissCancelListener2(this))
                        .create();
                break;

            case DIALOG_TRACK_INFO_PROGRESS:
                // The progress dialog has no fetch of its own; onPrepareDialog starts the task for
                // gettingTrackInfo when it appears.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new FetchCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call, such as when the playlist receiver
        // installs a new playlist.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateOptionsMenu(inflater, menu);

        // The refresh entry exists only for expandable playlists, and a spinner asked for before
        // the menu existed is shown here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The track info task is cancelled so it does not call back into a destroyed activity. The
        // background drawable is released because the activity is going away.
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Opens the episode screen with the index and the whole playlist; CLEAR_TOP reuses an
        // episode screen already in the task instead of stacking another.
        int index = position + listOffset;

        if (index >= 0) {
            Intent openIntent = new Intent(this, Podcast2999_Episode.class);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            openIntent.putExtra("TRACK_INDEX", index);
            openIntent.putExtra("PLAYLIST", playlist);
            startActivity(openIntent);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction()));
            }
            handled = true;
        } else if (id == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first so that the list rebuilt after expanding, through
            // refreshListAdapter, returns to the same place.
            savePreferences();
            expandPlaylist();
            handled = true;

            Analytics.trackEvent("Podcast", "Refresh", "Podcast2999");
            Analytics.trackEvent("Podcast", "Refresh", null);

        } else if (id == R.id.shuffle_mode_on) {
            // The selected shuffle mode is not applied here.
        } else if (id == R.id.shuffle_mode_off) {
            // The selected shuffle mode is not applied here.
        } else if (id == R.id.repeat_mode_off) {
            // Repeat entries count as handled only when a playlist exists; otherwise they go on to
            // ActionBarHelper and the superclass.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();

                if (isPlaying && trackIndex != -1) {
                    Intent openIntent = new Intent(this, Podcast2999_Episode.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    openIntent.putExtra("TRACK_INDEX", trackIndex);
                    openIntent.putExtra("PLAYLIST", playlist);
                    startActivity(openIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }

        // Items not handled above are offered to ActionBarHelper first, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);

            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here lets refreshListAdapter restore the scroll position when the list is
        // rebuilt.
        savePreferences();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills the info dialog from the trackInfo fields. Each empty field hides its heading,
        // divider and text, and a missing title shows the no_title string.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (divider != null) divider.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll restore is posted rather than run at once, so it
                                // happens after the current layout pass.
                                scrollView.post(new ScrollToPositionTask2(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (divider != null) divider.setVisibility(View.GONE);
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // Picks the fetch task by item kind: live streams use the remote task, assets open a
            // file descriptor, and other items use the stream task. Each task reports to a
            // callback bound to this activity and item.
            AudioItem itemInfo = gettingTrackInfo;
            if (itemInfo != null) {
                if (itemInfo.getTrackType().isLiveStream()) {
                    gettingTrackInfo = itemInfo;
                    TrackInfoCallback4 callback = new TrackInfoCallback4(this, itemInfo);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(itemInfo.getUri());
                } else {
                    gettingTrackInfo = itemInfo;
                    MetadataTrackInfoCallback callback = new MetadataTrackInfoCallback(this, itemInfo);
                    if (itemInfo.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String uri = itemInfo.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // Asset items live under the playlist folder, for example folder
                                // "a" and URI "b.mp3" open "a/b.mp3".
                                uri = folder + "/" + uri;
                            }
                            assetTask.execute(getAssets().openFd(uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask2(this, itemInfo));
                            }
                        }
                    } else {
                        StreamTrackInfoTask streamTask = new StreamTrackInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(itemInfo.getUri());
                    }
                }
            } else {
                // With no item to look up, an error toast is posted and the failure is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new ToastErrorTask(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Go to current track" is visible only when the service plays this playlist and it has a
        // current index, the same test onOptionsItemSelected applies.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);

        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                menuItem.setVisible(isPlaying && trackIndex != -1);
            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.resumeAds();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored both in the field and in the bundle; onRestoreInstanceState reads it back and
        // onResume applies it.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read from the live view, so it is only current while the
        // dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Pairs with onStop: the service binds and the four receivers are set up here and torn
        // down there. Each receiver is registered only when its field is null, so a repeated
        // onStart does not register twice.
        super.onStart();

        AdManager.showInterstitial(this);

        getSupportActionBar();

        playMode = PodcastPreferences.getPlaybackMode(this);

        // Looked up again on every start because onStop sets it to null.
        seekBar = (SeekBar) findViewById(R.id.progress_bar);
        bindAudioService();

        // The cache service is bound with the same guard as the audio service, to avoid a second
        // bind while one is pending.
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"), cacheConnection, BIND_AUTO_CREATE);
        }

        if (cacheReceiver == null) {
            IntentFilter intentFilter = null;
            String action = null;

            intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            action = "com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR";
            intentFilter.addAction(action);

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast2999$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, intentFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = null;
            String action = null;

            intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            action = "com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.broadcast.ERROR";
            intentFilter.addAction(action);

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast2999$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = null;
            String action = null;

            intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            action = "com.mivorio.dev2392.app217365.SetRingtoneService.ERROR";
            intentFilter.addAction(action);

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast2999$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = null;
            String action = null;

            intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_LOADED");
            action = "com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_SAVED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.ERROR";
            intentFilter.addAction(action);

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast2999$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        Analytics.startPageTracking(this, "Podcast");
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving one, then cancels the
        // cache sync, unbinds both services and unregisters the receivers. View references are
        // cleared and looked up again after the next start.
        super.onStop();

        AudioService service = audioService;

        if (playlistExpandable && !Podcast2999_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter's cache store is cleared before the cache service is unbound, so the rows
        // stop using that service.
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore((CacheStore) null);
        }

        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleText = null;
        seekBar = null;
        // Clears any spinner; an expand still running when the activity returns brings it back
        // through onCreate's isExpanding check.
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
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
