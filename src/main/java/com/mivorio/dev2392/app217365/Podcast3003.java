/*
 * Shows one podcast's episode list and drives playback, downloads, sharing and track details for
 * it. In onStart the activity binds the audio and audio cache services and registers receivers for
 * their broadcasts and for the playlist manager's. onStop saves the playlist and undoes the
 * binding and registration, so the service fields may be null at any time and are checked before
 * use. The playlist is either built straight from resource arrays or, when expandable, obtained
 * from the playlist manager service through LOAD, EXPAND and SAVE intents whose answers arrive in
 * Podcast3003$PlaylistManagerReceiver. Context and options menus map list positions to playlist
 * indices and send action intents to the services, while managed dialogs fetch and show track
 * details.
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

public class Podcast3003 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Created along with the activity; onPrepareDialog posts error tasks through it so they run
     * after the dialog callback returns rather than inside it.
     */
    private final Handler handler = new Handler();
    /**
     * Passed to bindService by startAudioService and playItem, and to unbindService in onStop
     * while audioServiceConnected or audioServiceBinding is set.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);
    /**
     * Bound in onStart with the AudioCache START action and unbound in onStop;
     * cacheServiceConnected and cacheServiceBinding track its state.
     */
    private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);
    /**
     * -1 means not yet chosen; onCreate replaces it with the ActionBarHelper activity index, which
     * the share texts later use to look up the activity title.
     */
    int playerType = -1;
    /**
     * Null until onCreate builds it from resources or the playlist manager receiver delivers one;
     * the receiver replaces the whole object each time.
     */
    Playlist playlist;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Last text given to setTrackTitle; saved as StatusText so onCreate can show it again after
     * recreation.
     */
    private String statusText;
    TextView timeCurrentView;
    SeekBar progressBar;
    AudioService audioService;
    AudioCacheService audioCacheService;
    CacheStore cacheStore;
    /**
     * Held so that onStop can cancel a running cache refresh; startCacheLoadTask sets it.
     */
    CacheRefreshTask3 cacheLoadTask;
    private Podcast3003$AudioServiceReceiver audioServiceReceiver;
    private Podcast3003$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast3003$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast3003$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Each connected/binding pair stops a second bindService while one is pending or live; onStop
     * clears both flags after unbinding.
     */
    boolean cacheServiceConnected;
    private boolean audioServiceBinding;
    boolean audioServiceConnected = false;
    /**
     * Context groups 1 to 3 call setAsRingtone only while their flag is true, and group 4 is both
     * added and handled only while shareMenuEnabled is true.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * Keeps the refresh action in the options menu; set when the playlist is expandable and saved
     * as NeedRefreshAction.
     */
    private boolean refreshNeeded;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring it to a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;
    boolean trackInfoShowing = false;
    /**
     * Read by onPrepareDialog, which fills the track info dialog only while it is set; it survives
     * recreation as ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    /**
     * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState to
     * reach the dialog's widgets.
     */
    private View trackInfoView;
    /**
     * Result of Playlist.isExpandable on the track resource arrays; chooses between manager
     * loading and building from resources, and decides whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Track whose details are being fetched; saved as GettingTrackInfo, and a restored non-null
     * value makes onCreate request a load with a maximum age of 0.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True when showProgress ran before the refresh menu item existed; onCreateOptionsMenu then
     * starts the spinner, and the flag resets.
     */
    private boolean progressShown;
    private boolean retainingConfig;
    private boolean cacheServiceBinding;
    /**
     * Reused by setRepeatMode so that quick repeated taps change one toast's text instead of
     * queueing several toasts.
     */
    private Toast feedbackToast = null;
    private ImageView backgroundImage;
    /**
     * Added to adapter positions to get playlist indices; nothing in this class changes it from 0,
     * so here both numbers are equal.
     */
    private int listOffset;
    /**
     * List view state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh item kept from onCreateOptionsMenu, or null when the menu has no refresh entry or is
     * not built yet; showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshItem;
    private TextView trackTitleView;
    /**
     * Vertical scroll of the track info dialog, saved in onSaveInstanceState and read by the task
     * that onPrepareDialog posts to its ScrollView.
     */
    int trackInfoScrollY;
    /**
     * Background lookup started by onPrepareDialog; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    private RepeatingTask serviceHolder = new RepeatingTask(new PodcastBlinkTask3(this));
    Runnable refreshRunnable = new PodcastProgressUpdater(this);

    /**
     * Chooses the playlist source. Saved state is restored first. Then the method asks the
     * playlist manager to LOAD from file or builds the playlist from resources, or, if the manager
     * is still busy, only sets up the flags and maybe the spinner. Binding the services and
     * registering the receivers are left to onStart.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.startSession(this);

        // The -1 check keeps a type that was already chosen.
        if (playerType == -1) {
            playerType = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar sherlockActionBar = getSupportActionBar();
        if (sherlockActionBar != null) {
            ActionBarHelper.setupActionBar(sherlockActionBar);
            ActionBarHelper.assertValidIndex(playerType);
        }

        ListView listView = getListView();
        // Without this registration, long clicks in the list would never reach
        // onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.podcast3003_background_image);
        }


        // Set when a track info request was pending at recreation, so the load below asks for a
        // maximum age of 0.
        boolean needPlaylistReload = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needPlaylistReload = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            //
            // restore the status text
            //
            statusText = savedInstanceState.getString("StatusText");
            // Goes through setTrackTitle so that the title view shows the text and statusText
            // stays in step with it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // While isLoading is false, a new load or build starts here; otherwise nothing new is
        // started, and only the flags and spinner are set up.
        if (!Podcast3003_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3003_track_types, R.array.Podcast3003_track_files);
            if (playlistExpandable) {
                //
                // Try to load from file system.
                //
                refreshNeeded = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; the value is 0 instead when the
                // track info dialog is showing or was being fetched.
                long maxAge = showingTrackInfo || needPlaylistReload ? 0 : 24 * 60 * 60 * 1000;
                Intent playlistIntent = new Intent("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.LOAD", null, this, Podcast3003_PlaylistManager.class);
                playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3003_playlist.json");
                playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                // The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second
                // makes the receiver call expandPlaylist.
                startService(playlistIntent);
            }
            else {
                //
                // Create playlist from lists in resources.
                //
                playlist = new PlaylistExpander(this).
                        setPath("Podcast3003/podcast_playlist_217365_2392_3003").
                        addTracks(this,
                                R.array.Podcast3003_track_files,
                                R.array.Podcast3003_track_titles,
                                R.array.Podcast3003_track_descriptions,
                                R.array.Podcast3003_track_types).
                        setAdvanceMode(PlaylistAdvanceMode.MANUAL).
                        setShuffleMode(getShuffleMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setDetailActivity("com.mivorio.dev2392.app217365.Podcast3003_Episode").
                        build();
                // The playlist above is built synchronously from the resource arrays with manual
                // advance and repeat OFF, so the list is filled at once and no manager broadcast
                // follows.
                updateListAdapter(listView);
            }
        }
        else {
            //
            // The playlist manager is already busy.  If it's expanding the playlist, show a Progress indicator.
            //
            if (savedInstanceState == null) {
                // Only on a fresh start; after recreation both flags were already restored from
                // the bundle above.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3003_track_types, R.array.Podcast3003_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Podcast3003_PlaylistManager.isExpanding(this)) {
                // refreshItem is still null this early, so this only sets progressShown, and
                // onCreateOptionsMenu starts the spinner once the menu exists.
                showProgress();
            }
        }

        // Volume keys then adjust the music stream even while nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerInGroup(this, layout);
    }

    /**
     * Called each time a managed dialog is about to be shown, after onCreateDialog built it once.
     * For track info it fills the cached view. For the getting-info progress dialog it starts a
     * new background lookup on every showing. For About it refreshes the analytics notice.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // The flag says the dialog is wanted, and trackInfoView exists only after
            // onCreateDialog has inflated it.
            if (showingTrackInfo && trackInfoView != null) {
                //
                // Make sure that all the widgets in the LayoutView are populated and that
                // only the panes with data are shown.
                //
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A null or empty title shows the no_title string instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.no_title));
                    }
                }

                // Each of the five optional sections (artist, album, year, shoutcast, description)
                // has a heading, a rule line and a text view. All three are shown only for a
                // non-empty value and set GONE otherwise, so empty sections take no space.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        //
                        // Try to scroll to restore position
                        //
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so that the scroll runs after this method returns, once the
                            // new description has been laid out and the view can reach the saved
                            // offset.
                            sv.post(new ScrollToPositionTask3(this, sv));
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
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Works from trackInfoItem, which onContextItemSelected sets before showDialog and
            // onCreate restores from the bundle.
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams are looked up remotely by URI; other items are read as bundled
                // assets or as streams.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    TrackInfoCallback7 callback = new TrackInfoCallback7(this, item);
                    RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(callback);
                    trackInfoTask = remoteTrackInfoTask;
                    remoteTrackInfoTask.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    MetadataCallback3 callback = new MetadataCallback3(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTrackInfoTask = new AssetTrackInfoTask(callback);
                        trackInfoTask = assetTrackInfoTask;
                        try {
                            String filename = item.getUri();
                            String subFolder = playlist != null ? playlist.getFolder() : null;
                            if (subFolder != null && !"".equals(subFolder)) {
                                // The playlist folder prefixes asset names, so folder f and URI
                                // a.mp3 open f/a.mp3; a null or empty folder leaves the name as it
                                // is.
                                filename = subFolder + "/" + filename;
                            }
                            assetTrackInfoTask.execute(this.getAssets().openFd(filename));
                        }
                        catch (IOException e) {
                            // If openFd cannot open the asset, the task and item are cleared, and
                            // the error task is posted instead of running inside dialog
                            // preparation.
                            e.printStackTrace();
                            assetTrackInfoTask = null;
                            trackInfoTask = assetTrackInfoTask;

                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask3(this, item));
                            }
                        }
                    }
                    else {
                        StreamTrackInfoTask streamTrackInfoTask = new StreamTrackInfoTask(callback);
                        trackInfoTask = streamTrackInfoTask;
                        streamTrackInfoTask.execute(item.getUri());
                    }
                }
            }
            else {
                // With no item to look up, a failure task is posted and the error is reported to
                // analytics.
                if (handler != null) {
                    handler.post(new TrackInfoFailureTask(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_ABOUT) {
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
    }

    /**
     * Handles the transport buttons and the repeat indicator. Play always hands the service this
     * activity's playlist first. Previous and next go to the service only when it holds this
     * playlist; otherwise they just move the local current track.
     */
    @Override public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over before the play intent, so the index sent next
                    // refers to the playlist the service has just received.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction());
                    // The index is 0 when there is no playlist yet; PLAYER_TYPE 2 is the same
                    // value that startAudioService binds with.
                    int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3003");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        // Only the local current index moves; notifyDataSetChanged redraws the
                        // rows so the new current track shows.
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(PlaylistAdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                }
                else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Reads the stored mode, defaulting to OFF, and cycles OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. setRepeatMode writes the new name to the same
                // preferences file, and a stored name that is not a RepeatMode constant makes
                // valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                String feedback = "";
                switch (repeatMode) {
                    case OFF: // change to Single
                        repeatMode = RepeatMode.ONE_TRACK;
                        feedback = "Repeating current song.";
                        break;
                    case ONE_TRACK: // change to All
                        repeatMode = RepeatMode.ALL_TRACKS;
                        feedback = "Repeating all songs.";
                        break;
                    case ALL_TRACKS: // change to Off
                        repeatMode = RepeatMode.OFF;
                        feedback = "Repeat is off.";
                        break;
                }
                // Each of the three cases sets a feedback text, which setRepeatMode shows as a
                // toast.
                setRepeatMode(repeatMode, feedback);
            }
        }
    }

    @Override protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Adds the menu items that apply to the state of the long clicked track.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the only view registered in onCreate is the ListView, whose menu
        // info is AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        index += listOffset;
        // An out-of-range index leaves the menu without header or items. Item ids below are the
        // raw list position, and onContextItemSelected adds listOffset again.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service, only the header and, if enabled, the share entry are
            // added.
            if (audioCacheService != null) {
                // Remote downloadable tracks not yet cached get download, cancel and stream
                // entries by cache state, plus transport entries.
                if (item != null && item.isDownloadable() && !item.isLocal() && !audioCacheService.isCached(item.getUri())) {
                    boolean showDownload = false;
                    String itemUri = item.getUri();
                    CacheState cacheState;
                    if (audioCacheService != null) {
                        cacheState = audioCacheService.getStatus(itemUri);
                        // Example: QUEUED hides both download entries but still allows streaming
                        // below; DOWNLOADING hides them and offers cancel instead.
                        showDownload = cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING
                                && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
                    }
                    if (showDownload) {
                        // Download-and-play is also left out while the track is streaming, but the
                        // plain download entry stays.
                        if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                            menu.add(MENU_GRP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(MENU_GRP_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_download);
                    }
                    boolean showCancelDownload = false;
                    itemUri = item.getUri();
                    if (audioCacheService != null) {
                        cacheState = audioCacheService.getStatus(itemUri);
                        showCancelDownload = cacheState == CacheState.DOWNLOADING;
                    }
                    if (showCancelDownload) {
                        menu.add(MENU_GRP_CANCEL_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }
                    boolean showStream = false;
                    itemUri = item.getUri();
                    if (audioCacheService != null) {
                        cacheState = audioCacheService.getStatus(itemUri);
                        // Streaming is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        showStream = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING
                                && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
                    }
                    if (showStream) {
                        menu.add(MENU_GRP_STREAM, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    // playlist is non-null here because of the isValidIndex check above.
                    boolean inCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isTrackInList = inCurrentPlaylist && playlist.isCurrentIndex(index); // is the track in the playlist and is it the one that's playing?
                    if (isTrackInList && audioService.isPlaying()) {
                        menu.add(MENU_GRP_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    // For the current track, rewind depends on the service position; for any other
                    // track it depends on the progress the cache service stored for its URI.
                    if (isTrackInList && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_GRP_STOP, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GRP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else {
                        int position = audioCacheService.getProgress(item.getUri());
                        if (position > 0) {
                            menu.add(MENU_GRP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                }
                else {
                    // Local, cached or non-downloadable tracks get transport entries, judged from
                    // the playlist's own player state rather than the service's.
                    boolean inCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isTrackInList = inCurrentPlaylist && playlist.isCurrentIndex(index);
                    PlayerState status = playlist.getPlayerState();
                    //
                    // Show Play context menu item if not currently playing this track.
                    //
                    if (!isTrackInList || status != PlayerState.Playing) {
                        // Play appears for any other track, or for this one unless it is playing;
                        // pause also covers Preparing, and stop appears in every state but
                        // Stopped.
                        menu.add(MENU_GRP_PLAY, info.position, 0, R.string.podcast_context_menu_play);
                    }
                    if (isTrackInList) {
                        if (status == PlayerState.Playing || status == PlayerState.Preparing) {
                            menu.add(MENU_GRP_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (status != PlayerState.Stopped) {
                            menu.add(MENU_GRP_STOP, info.position, 0, R.string.podcast_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GRP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    else {
                        int position = audioCacheService.getProgress(item.getUri());
                        if (position > 0) {
                            menu.add(MENU_GRP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                    // Delete is offered only when the cache holds the file for this URI.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(MENU_GRP_DELETE, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }
            // Group 4 is the literal share case handled in onContextItemSelected.
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id != -1) {
            handled = true;
            int index = id;
            // Turns the list position back into a playlist index, as onCreateContextMenu did.
            index += listOffset;
            switch (item.getGroupId()) {
                case MENU_GRP_PLAY:
                    playItem(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3003");
                    break;
                case MENU_GRP_STREAM:
                    playItem(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3003");
                    break;
                // Pause and stop act only when this track is current in the playlist the service
                // holds; otherwise the selection is ignored but still counts as handled.
                case MENU_GRP_PAUSE: {
                    boolean inCurrentPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isTrackInList = inCurrentPlaylist && playlist.isCurrentIndex(index); // is the track in the playlist and is it the one that's playing?
                    if (isTrackInList) {
                        audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
                        Intent intent = new Intent(audioService.getPauseAction());
                        startService(intent);
                    }
                }
                break;
                case MENU_GRP_STOP: {
                    boolean inCurrentPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isTrackInList = inCurrentPlaylist && playlist.isCurrentIndex(index); // is the track in the playlist and is it the one that's playing?
                    if (isTrackInList) {
                        audioService.syncPlaylist();
                        audioService.setRememberPosition(true);
                        Intent intent = new Intent(audioService.getStopAction());
                        startService(intent);
                    }
                }
                break;
                case MENU_GRP_REWIND:
                    // Rewinding the current track seeks the service to 0, and for any track the
                    // cache's stored progress for its URI is reset to 0. Example: a track that is
                    // not current, with no cache service bound, changes nothing, and the list is
                    // not redrawn.
                    if (audioService != null && playlist != null) {
                        boolean handledStop = false;
                        boolean inCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isTrackInList = inCurrentPlaylist && playlist.isCurrentIndex(index); // is the track in the playlist and is it the one that's playing?
                        if (isTrackInList) {
                            audioService.syncPlaylist();
                            audioService.setRememberPosition(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String itemPath = playlist.getItemUri(index);
                                audioCacheService.setProgress(itemPath, 0);
                            }
                            handledStop = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                String itemPath = playlist.getItemUri(index);
                                audioCacheService.setProgress(itemPath, 0);
                                handledStop = true;
                            }
                        }
                        if (handledStop) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_GRP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Live streams are not downloaded. A bound cache service is called
                            // directly; otherwise the DOWNLOAD intent starts the cache service.
                            // The third startDownload argument matches the AUTOPLAY extra of that
                            // intent.
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent broadcastIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                    broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                                    startService(broadcastIntent);
                                }
                            }
                        }
                    }
                    break;
                case MENU_GRP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // The same as download but with autoplay on, and analytics
                                    // counts it as a play.
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent broadcastIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                                    broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                    broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                                    startService(broadcastIntent);
                                }
                                Analytics.trackEvent("Podcast", "Play", "Podcast3003");
                            }
                        }
                    }
                    break;
                case MENU_GRP_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound service, as there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case MENU_GRP_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletion uses the service when it is bound, otherwise the DELETE
                            // intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                Intent broadcastIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                                broadcastIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", audioItem.getUri());
                                startService(broadcastIntent);
                            }
                        }
                    }
                    break;
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
                // while its flag is enabled.
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(index);
                            if (shareItem != null) {
                                // describeItem returns an empty string for an item with neither
                                // title nor URI, and the activity title then fills in.
                                String shareText = describeItem(shareItem);
                                if (shareText.length() == 0) {
                                    String name = ActionBarHelper.getActivityTitle(this, playerType);
                                    shareText = getString(R.string.listening_to) + " " + name;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            trackInfoItem = trackItem; // wait for task to complete
                            // trackInfoItem is set first because onPrepareDialog starts the lookup
                            // for it when this dialog is shown.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    // Unknown groups fall back to the superclass.
                    handled = false;
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the options menu and removes the share and refresh items when they are not in use. It
     * runs after onCreate, so a spinner requested earlier is started here.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The provider keeps its history in share_history.xml and gets the same text that
                // createShareIntent builds for the share item.
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateOptionsMenu(inflater, menu);

        // refreshItem is kept only when refresh is offered; showProgress and hideProgress then
        // swap its action view.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressShown) {
                showProgress();
            }
        }
        else {
            // With no refresh item, later showProgress calls only set progressShown.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The goto-current-track item is visible only when the service holds this playlist and the
     * playlist has a current index other than -1.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean inCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                item.setVisible(inCurrentPlaylist && currentTrack != -1);
            }
            else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles this activity's items, then offers the rest to ActionBarHelper and the superclass,
     * in that order.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int menuItemId = item.getItemId();
        switch (menuItemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent preferences = new Intent(this, PodcastPreferences.class);
                startActivity(preferences);
                handled = true;
                break;
            case R.id.refresh: {
                // The list position is stored before expanding, so updateListAdapter can scroll
                // back to it when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3003");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
            }
            break;
            case R.id.share: {
                Intent share = createShareIntent();
                startActivity(share);
                handled = true;
            }
            break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
            }
            break;
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            }
            break;
            // The repeat items count as handled only with a playlist; otherwise they pass on to
            // the helper and the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            }
            break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            }
            break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
            break;
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean inCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int current = playlist.getCurrentIndex();
                    if (inCurrentPlaylist && current != -1) {
                        Intent intent = new Intent(this, Podcast3003_Episode.class);
                        // If a Podcast3003_Episode is already in the task, CLEAR_TOP closes the
                        // activities above it rather than stacking a new one; it receives the
                        // current index and the playlist as a Parcelable.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", current);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    }
                    else {
                        String msg = getString(R.string.no_current_track_available);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    String msg = getString(R.string.no_current_track_available);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                handled = true;
            }
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Creates each managed dialog once per id. Content and any track info lookup are handled in
     * onPrepareDialog, which runs before every showing.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the progress dialog goes to TrackInfoCancelListener, which is given
                // this activity.
                dlg.setOnCancelListener(new TrackInfoCancelListener(this));
                dialog = dlg;
                break;
            case DIALOG_TRACK_INFO:
                //
                // The fields are populated and the scroll position restored in onPrepareDialog.
                //
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(R.string.ok, new PodcastDismissListener2(this)).
                        setOnCancelListener(new PodcastCancelListener2(this)).
                        create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Cancels a running track info lookup and drops references to the service, the lookup item and
     * the background image.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Both image and background drawables are cleared so the view no longer holds the
            // bitmap.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Stores the list scroll position and the playlist state in preferences for updateListAdapter,
     * and hands ad handling to AdManager.
     */
    @Override protected void onPause() {
        super.onPause();
        saveListPosition();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
        retainingConfig = false;
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause resets the
     * flag.
     */
    @Override public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override protected void onResume() {
        super.onResume();
        //
        // Restore the saved ListView position
        //
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.resumeAds();
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume, which applies the saved state.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
     * written only when a lookup item exists. The scroll offset is taken from the live dialog only
     * while it is showing; otherwise the last stored value is kept.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //
        // Save ListView position.
        //
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View lv = trackInfoView.findViewById(R.id.scrollview);
            if (lv != null) {
                trackInfoScrollY = lv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressShown);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the two services and registers the four receivers for the visible period, and onStop
     * undoes each step. The flag and null checks keep a second onStart from binding or registering
     * twice.
     */
    @Override protected void onStart() {
        super.onStart();
        progressBar = (SeekBar) findViewById(R.id.progress_bar);

        AdManager.showInterstitial(this);

        getSupportActionBar();

        // Read on every start, so a change made in PodcastPreferences takes effect on return.
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        startAudioService();

        if (!cacheServiceConnected && !cacheServiceBinding) {
            cacheServiceBinding = true;
            // Flag 1 is Context.BIND_AUTO_CREATE, the same flag startAudioService passes by name.
            bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"), audioCacheConnection, 1);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");

            // A broadcast matches only if all its categories are in the filter, so one with no
            // category or with CATEGORY_DEFAULT gets through.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new Podcast3003$AudioCacheServiceReceiver(this);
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

            audioServiceReceiver = new Podcast3003$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast3003$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Includes PLAYLIST_SAVED, which the receiver ignores.
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast3003$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        Analytics.startPageTracking(this, "Podcast");
    }

    /**
     * Tears down what onStart set up. It saves the playlist, cancels the refresh task, unbinds
     * both services and unregisters all four receivers, then drops cached views and stops any
     * spinner.
     */
    @Override protected void onStop() {
        super.onStop();

        AudioService service = audioService;

        // Only a manager-backed playlist is saved, and not while isSaving reports a save already
        // running.
        if (playlistExpandable) {
            if (!Podcast3003_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding also covers a bind still pending, matching the binding flag that is set before
        // bindService.
        if (audioServiceConnected || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioServiceBinding = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter loses its cache store before the cache service is unbound;
            // updateListAdapter gives it back once the service is bound again.
            adapter.setCacheStore((CacheStore) null);
        }
        if (cacheServiceConnected || cacheServiceBinding) {
            unbindService(audioCacheConnection);
            cacheServiceConnected = false;
            cacheServiceBinding = false;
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

        // Views are looked up again lazily by setTrackTitle and onStart.
        trackTitleView = null;
        progressBar = null;

        // Clears the spinner and progressShown, so a stale request does not restart it.
        hideProgress();

        AdManager.initAds(this);
        Analytics.stopTracking(this);
    }

    /**
     * A negative index opens nothing; otherwise the episode activity gets the index and the whole
     * playlist, as goto_current_track does.
     */
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        //
        // Go to full-screen version of current episode/track
        //
        int trackIndex = position;
        trackIndex += listOffset;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast3003_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in
     * the preferences file that onClick reads. Feedback is shown only for a non-empty text, so
     * menu callers pass null to stay silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String feedback) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev2392.app217365.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes to storage before returning.
                edit.commit();
            }
        }

        if (feedback != null && feedback.length() > 0) {
            if (feedback != null && feedback.length() > 0) {
                if (feedbackToast == null) {
                    feedbackToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (feedbackToast != null) {
                    feedbackToast.setText(feedback);
                    feedbackToast.show();
                }
            }

        }
    }

    /**
     * Binds with BIND_AUTO_CREATE and PLAYER_TYPE 2 unless a binding is live or pending; the
     * binding flag is set first so a repeated call skips.
     */
    final void startAudioService() {
        if (!audioServiceConnected && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Starts the refresh spinner if the menu item exists; otherwise progressShown records the
     * request for onCreateOptionsMenu. Example: called from onCreate, refreshItem is null, so
     * progressShown becomes true and the spinner appears once the menu is built.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShown = false;
        }
        else {
            progressShown = true;
        }
    }

    /**
     * Removes the spinner if the item exists and always clears the pending request.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShown = false;
    }

    /**
     * Sends an EXPAND request. Its template playlist has the path, modes and detail activity but
     * no tracks, and the request carries the ids of the four track resource arrays and asks for a
     * save after expanding. The spinner shown here is cleared by the receiver on PLAYLIST_EXPANDED
     * or on an ERROR_EXPANDING error.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.EXPAND", null, this, Podcast3003_PlaylistManager.class);
        Playlist tempPlaylist = new PlaylistExpander(this).
                setPath("Podcast3003/podcast_playlist_217365_2392_3003").
                setAdvanceMode(PlaylistAdvanceMode.MANUAL).
                setShuffleMode(getShuffleMode()).
                setRepeatMode(RepeatMode.OFF).
                setDetailActivity("com.mivorio.dev2392.app217365.Podcast3003_Episode").
                build();
        if (tempPlaylist != null) {
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", tempPlaylist);
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3003_track_files);
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3003_track_titles);
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3003_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3003_track_types);
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3003_playlist.json");
            playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showProgress();
        }
        else {
            // If the builder yields no playlist, the current one is shown as it is.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            //
            // In the event that there is a problem expanding the playlist, show what's there
            //
            updateListAdapter(getListView());
        }
    }

    /**
     * Creates the PlaylistAdapter on first use with the current playlist and cache service, which
     * may be null. Later calls swap in the playlist and attach the cache service only once it is
     * bound. The list then scrolls to the position saveListPosition stored, or to the top (0, 0)
     * if there is none.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3003));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }
            //
            // Restore the saved list scroll position.
            //
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track
     * if the service is playing the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service and a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // The caller has already stored newPlaylist in playlist, so a service playlist
                // that matches it skips the index repair and only takes the player state.
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        // A different playlist in the service is left alone, and the new one is
                        // not handed over.
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service playlist's index is reused unless it is -1 or no longer points
                    // at the service's current item. In that case the item is found in the new
                    // playlist by equality, then by URI. Example: index -1 and the item found by
                    // URI at position 4 gives current index 4.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that was not found (-1) or is out of range leaves the new
                    // playlist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state so the list shows the same state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Stored so that onStop can cancel it.
     */
    void startCacheLoadTask() {
        cacheLoadTask = new CacheRefreshTask3(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    /**
     * The view is found once and cached; if it is missing, the update does nothing.
     */
    void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * False with no cache service or a null or empty URI; otherwise checks that a file exists at
     * the cache path for the URI.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * While the service streams, the text is listening_to plus the now-playing text, skipped when
     * it is empty or equal to no_track, followed by the current item's URI. Otherwise it describes
     * the playlist's current item. An empty result falls back to listening_to plus the activity
     * title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isStreaming()) {
            String stream = audioService.getNowPlayingText();
            if (stream != null && stream.length() > 0 && !stream.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to) + " " + stream;
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = describeItem(item);
            }
        }
        if (shareText.length() == 0) {
            String name = ActionBarHelper.getActivityTitle(this, playerType);
            shareText = getString(R.string.listening_to) + " " + name;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Creates a descriptive string for an AudioItem
     * @param item An AudioItem object
     * @return A string describing the AudioItem, such as "Listening to <title> (<artist>, <album>, <date>) <path>"
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = item.getTitle();
            boolean hasTitle = title != null && title.length() > 0;
            // Without a title only the URI is used, and a null or empty URI gives an empty string.
            if (hasTitle) {
                description = listeningTo + " " + title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String dateStr = item.getPubDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = dateStr != null && dateStr.length() > 0;
                // Details go in parentheses in artist, album, date order, separated by commas and
                // skipping missing ones. Example: album A and date d without artist give
                // listening_to T (A, d) followed by the URI, with the date as DateUtils
                // abbreviated date text.
                if (hasArtist || hasAlbum || hasDate) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasDate) {
                            description += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum) {
                        description += album;
                        if (hasDate) {
                            description += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate) {
                        description += DateUtils.formatDateTime(this, DateParser.parse(dateStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
            else {
                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    description = listeningTo + " " + item.getUri();
                }
            }
        }
        return description;
    }

    /**
     * Starts a service for actually setting the selected item as a ringtone
     *
     * @param index The index of the item being set as the ringtone
     * @param type  The type of ringtone (e.g., ringtone, notification or alarm). May be
     *              RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION or
     *              RingtoneManager.TYPE_ALARM.
     */
    private void setAsRingtone(int index, int type) {
        String externalStorageState = Environment.getExternalStorageState();
        // External storage must be mounted; otherwise the toast names the ringtone type.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams are refused; other tracks go to SetRingtoneService with the
                    // item, the playlist folder and the type.
                    if (item.getTrackType().isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_TYPE", type);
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
            String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; callers here pass only those three,
     * and any other value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is stored before the view lookup, so the text is saved even when the view is
     * missing.
     */
    void setTrackTitle(String message) {
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Makes index current, hands the playlist to the service and sends a play intent that resumes
     * from the cache's stored progress when there is one. Nothing is sent while the service is
     * unbound.
     */
    private void playItem(int index) {
        //
        // set track, then start the service
        //
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the list adapter at the same index, and a null entry stops playback
        // from starting.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setRememberPosition(true);
            Intent playIntent = new Intent(audioService.getPlayAction());
            playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int progress = audioCacheService.getProgress(item.getUri());
                // A progress of 0 or more becomes SEEK_TO; negative values send no SEEK_TO.
                if (progress >= 0) {
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
                }
            }
            startService(playIntent);
            // Cleared so that the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // The play intent also serves as the bind intent when the connection has not
            // completed, and the binding flag marks the pending bind for onStop.
            if (!audioServiceConnected) {
                audioServiceBinding = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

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
     * True whenever the service holds this playlist, whether or not audio is playing.
     */
    final boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Sends this activity's playlist to the manager's SAVE action with the same file name that
     * LOAD and EXPAND use.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.SAVE", null, this, Podcast3003_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", "Podcast3003_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
        startService(playlistIntent);
    }

    /**
     * Stores the first visible row and its top offset, which is negative when the row is partly
     * scrolled off. Example: row 5 shown 30 pixels above the list top gives listIndex 5 and
     * listTop -30, which setSelectionFromTop restores. With a playlist it also stores the player
     * state name and the current index.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View listPosView = getListView().getChildAt(0);
        if (listPosView != null) {
            listTop = listPosView.getTop();
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    PlayerState stateToSave = playlist.getPlayerState();
                    editor.putString("playerState", stateToSave.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Ids of the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids; they differ from the literal groups 1 to 4 and 6 that
     * onContextItemSelected also handles.
     */
    private static final int MENU_GRP_PLAY = 15;
    private static final int MENU_GRP_STREAM = 14;
    private static final int MENU_GRP_PAUSE = 16;
    private static final int MENU_GRP_STOP = 17;
    private static final int MENU_GRP_REWIND = 18;
    private static final int MENU_GRP_DOWNLOAD = 12;
    static final int MENU_GRP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GRP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GRP_DELETE = 19;

    /**
     * The podcast services are named by action. The package makes those intents explicit, as
     * Android 5 and later require.
     */
    @Override
    public ComponentName startService(Intent service) {
        // setPackage changes the caller's intent itself, and every startService call in this class
        // passes through here, including those that already name a component class.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Covers both service bindings, including playItem's bind with its play intent.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
