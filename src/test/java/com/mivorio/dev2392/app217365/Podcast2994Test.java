/*
 * Drives the Podcast2994 screen through a fresh PodcastDevice per test. The device opens the
 * screen from Home, passes each started service intent to one AudioService or AudioCacheService,
 * and records its action in delivered. Media always lasts 3 s, and play(ms) advances the main
 * looper in 500 ms steps, so track ends and elapsed-time labels are predictable. Tests check list
 * rows, the state of device.audio and the playlist actions that were delivered.
 */
package com.mivorio.dev2392.app217365;

import static com.mivorio.dev2392.app217365.PodcastDevice.contextMenu;
import static com.mivorio.dev2392.app217365.PodcastDevice.row;
import static com.mivorio.dev2392.app217365.PodcastDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;


import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Podcast2994 as a user meets it from Home: the feed's episodes, playing, downloading, the
 * repeat modes, refreshing and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast2994Test {
	/**
	 * The first row's URI as served on the local content server; the player's current item and the
	 * cache's key are both compared with it.
	 */
	static final String EPISODE1 = "http://localhost:8080/episode1.wav";
	PodcastDevice device;

	@Before
	public void setUp() throws Exception {
		// Set before the device and screen are built, so code that checks the storage state finds
		// it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The constructor starts the content server, fixes every media source at 3000 ms and
		// builds fresh services, so delivered starts empty for each test.
		device = new PodcastDevice();
	}

	@Test
	public void listsTheFeedsEpisodesAndLoadsThemAgainOnTheNextStart() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("Episode 1: Welcome", row(screen, 0, R.id.row_title));
		assertEquals("Episode 2: Thanks", row(screen, 1, R.id.row_title));
		// The first start fetches and expands the feed, which delivers ACTION_EXPAND.
		assertTrue(device.delivered.contains(Podcast2994_PlaylistManager.ACTION_EXPAND));

		// Cleared so that only the second start's intents are checked: it must load the stored
		// playlist, not expand the feed again.
		device.delivered.clear();
		Podcast2994 again = device.open(Podcast2994.class);
		assertEquals(2, again.getListAdapter().getCount());
		assertTrue(device.delivered.contains(Podcast2994_PlaylistManager.ACTION_LOAD));
		assertFalse(device.delivered.contains(Podcast2994_PlaylistManager.ACTION_EXPAND));
	}

	@Test
	public void anUnreachableFeedStopsTheRefreshIndicator() throws Exception {
		// Routes every HTTP request through a proxy on localhost, including localhost itself
		// because nonProxyHosts is empty, so the feed fetch fails.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("http.nonProxyHosts", "");
		try {
			Podcast2994 screen = device.open(Podcast2994.class);
			// The adapter may never have been set when no feed arrived, so null counts as an empty
			// list.
			assertEquals(0, screen.getListAdapter() == null ? 0 : screen.getListAdapter().getCount());
			assertFalse(ShellTest.showsSpinner(screen.getWindow().getDecorView()));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	@Test
	public void streamsPausesResumesSkipsAndStops() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		contextMenu(screen, 0, R.string.podcast_context_menu_stream);
		// Three 500 ms steps into a 3000 ms track: 1500 ms is shown floored to whole seconds as
		// "0:01".
		device.play(1500);
		assertTrue(device.audio.isPlaying());
		assertEquals(EPISODE1, device.audio.getCurrentItem().getUri());
		assertTrue(row(screen, 0, R.id.row_status).startsWith("Streaming"));
		assertEquals("0:01", text(screen, R.id.time_current));

		screen.findViewById(R.id.pause).performClick();
		// run() delivers the intent the click started to AudioService; without it the player state
		// would not change.
		device.run();
		assertTrue(device.audio.isPaused());
		assertTrue(row(screen, 0, R.id.row_status).startsWith("Paused"));

		screen.findViewById(R.id.play).performClick();
		device.run();
		assertTrue(device.audio.isPlaying());

		screen.findViewById(R.id.next).performClick();
		device.play(500);
		assertEquals("Episode 2: Thanks", device.audio.getCurrentItem().getTitle());
		assertEquals(1, screen.playlist.getCurrentIndex());

		screen.findViewById(R.id.stop).performClick();
		device.run();
		assertEquals(PlayerState.Stopped, device.audio.getPlayerState());
	}

	@Test
	public void rewindStartsTheEpisodeFromTheBeginning() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		contextMenu(screen, 0, R.string.podcast_context_menu_stream);
		// After 2000 ms of playback, a rewind must bring the position back under 500 ms.
		device.play(2000);
		contextMenu(screen, 0, R.string.podcast_context_menu_rewind);
		device.run();
		assertTrue(device.audio.getPosition() < 500);
	}

	@Test
	public void downloadsDeletesAndKeepsTheCacheStateOverARestart() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		contextMenu(screen, 0, R.string.podcast_context_menu_download);
		device.run();
		String path = device.cache.getPath(EPISODE1);
		// More than 20000 bytes shows that the audio body was written, not an empty file.
		assertTrue(new File(path).length() > 20000);
		assertEquals("Downloaded", row(screen, 0, R.id.row_status));

		// Destroys the screen and the cache service, then builds new services as a restarted
		// process would, so isCached must come from state that outlived the old instances.
		device.controller(screen).pause().stop().destroy();
		device.cache.onDestroy();
		device.run();
		device.startServices();
		Podcast2994 next = device.open(Podcast2994.class);
		assertTrue(device.cache.isCached(EPISODE1));
		assertEquals("Downloaded", row(next, 0, R.id.row_status));

		contextMenu(next, 0, R.string.podcast_context_menu_delete);
		// The file is deleted off the main thread; waitFor polls up to 250 times at 20 ms each.
		device.waitFor(() -> !new File(path).exists());
		assertFalse(device.cache.isCached(EPISODE1));
		assertEquals("", row(next, 0, R.id.row_status));
	}

	@Test
	public void repeatAllStartsTheListAgainAtItsEndAndRepeatOffStops() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		Shadows.shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		contextMenu(screen, 1, R.string.podcast_context_menu_stream);
		// Streams the last row; 3500 ms passes the 3000 ms end, and repeat-all wraps to index 0
		// and keeps playing.
		device.play(3500);
		assertEquals(0, screen.playlist.getCurrentIndex());
		assertTrue(device.audio.isPlaying());

		Shadows.shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
		contextMenu(screen, 1, R.string.podcast_context_menu_stream);
		// The same track end with repeat off stops the player and leaves the index on the last
		// row.
		device.play(3500);
		assertEquals(PlayerState.Stopped, device.audio.getPlayerState());
		assertEquals(1, screen.playlist.getCurrentIndex());

		// The loop starts from OFF, set above; each click of the repeat box moves one step:
		// ONE_TRACK, ALL_TRACKS, then back to OFF.
		for (RepeatMode next : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
			screen.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(next, screen.playlist.getRepeatMode());
		}
	}

	@Test
	public void refreshFetchesTheFeedAgain() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		device.delivered.clear();
		Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
		device.run();
		assertTrue(device.delivered.contains(Podcast2994_PlaylistManager.ACTION_EXPAND));
		assertEquals(2, screen.getListAdapter().getCount());
	}

	@Test
	public void sharesWhatTheUserListensTo() throws Exception {
		Podcast2994 screen = device.open(Podcast2994.class);
		contextMenu(screen, 0, R.string.audio_context_menu_share);
		Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The text is the failure message; the part inside the parentheses is not fixed by this
		// test.
		assertTrue(text, text.startsWith("Listening to Episode 1: Welcome ("));
		assertTrue(text, text.endsWith(" " + EPISODE1));
	}
}
