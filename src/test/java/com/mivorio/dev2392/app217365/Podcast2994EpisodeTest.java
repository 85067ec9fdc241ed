/*
 * Robolectric tests that drive the Podcast2994 episode screen through PodcastDevice, whose audio
 * and cache objects are checked after each step; episode addresses point at localhost:8080. They
 * cover playing, pausing and seeking with the status text, and a menu download that fills the
 * progress bar and shows delete. They also check that the DOWNLOAD_AND_PLAY mode caches before
 * playing, and that failed and cancelled downloads end in ERROR and CANCELLED with no file left.
 */
package com.mivorio.dev2392.app217365;

import static com.mivorio.dev2392.app217365.PodcastDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The episode screen, opened by tapping an episode in Podcast2994, and the download rules.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast2994EpisodeTest {
	/**
	 * The first episode's address, which is also its key in the cache.
	 */
	static final String EPISODE1 = "http://localhost:8080/episode1.wav";
	PodcastDevice device;

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted before each case, so the download paths see storage
		// they can write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		device = new PodcastDevice();
	}

	/**
	 * Taps the list row at a zero-based position and starts the episode screen with the intent the
	 * list sent, as a real tap would.
	 */
	Podcast2994_Episode openEpisode(int position) {
		Podcast2994 list = device.open(Podcast2994.class);
		list.getListView().performItemClick(null, position, position);
		Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
		return device.start(Podcast2994_Episode.class, intent);
	}

	@Test
	public void showsTheEpisodeAndPlaysPausesAndSeeksIt() throws Exception {
		Podcast2994_Episode screen = openEpisode(1);
		assertEquals("Episode 2: Thanks", text(screen, R.id.title_text));
		// Position 1 is the second of two episodes.
		assertEquals("2 of 2", text(screen, R.id.track_text));
		assertEquals("Thanks for listening.", text(screen, R.id.description_text));
		// The formatter truncates to whole seconds, so "0:03" means a length between 3000 and 3999
		// ms.
		assertEquals("0:03", text(screen, R.id.time_total));

		screen.findViewById(R.id.play).performClick();
		device.play(1000);
		assertTrue(device.audio.isPlaying());
		assertEquals("Episode 2: Thanks", device.audio.getCurrentItem().getTitle());
		assertEquals("Streaming", text(screen, R.id.status_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a drag to 2000 would; the position
		// check below shows the value is in milliseconds.
		Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		device.run();
		assertTrue(device.audio.getPosition() >= 2000);
		// 2000 ms truncates to 2 s and formats as "0:02".
		assertEquals("0:02", text(screen, R.id.time_current));

		screen.findViewById(R.id.pause).performClick();
		device.run();
		assertTrue(device.audio.isPaused());
		assertEquals("Paused", text(screen, R.id.status_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void downloadsTheEpisodeWithItsProgress() throws Exception {
		Podcast2994_Episode screen = openEpisode(0);
		Shadows.shadowOf(screen).clickMenuItem(R.id.download);
		device.run();
		assertTrue(device.cache.isCached(EPISODE1));
		ProgressBar progress = (ProgressBar) screen.findViewById(R.id.download_progress);
		assertTrue(progress.getMax() > 0);
		// Progress equal to a positive max means every byte arrived.
		assertEquals(progress.getMax(), progress.getProgress());
		assertEquals("Downloaded", text(screen, R.id.status_text));
		// The Robolectric menu is wrapped so the screen's menu callbacks can be called directly;
		// once the episode is cached, they show delete.
		com.actionbarsherlock.view.Menu menu = new MenuWrapper(new RoboMenu(screen));
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.delete).isVisible());
	}

	@Test
	public void downloadAndPlayPreferenceDownloadsBeforePlaying() throws Exception {
		Podcast2994_Episode screen = openEpisode(0);
		assertTrue(Shadows.shadowOf(screen).clickMenuItem(R.id.preferences));
		// The preferences item starts PodcastPreferences, which is built here from the very intent
		// the screen sent.
		Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get();
		assertNotNull(preferences.findPreference("ENABLE_ANALYTICS"));
		((ListPreference) preferences.findPreference("PLAYBACK_MODE")).setValue("DOWNLOAD_AND_PLAY");
		// Back from the preferences: the episode screen starts again.
		device.controller(screen).pause().stop().restart().resume();
		device.run();
		screen.findViewById(R.id.play).performClick();
		device.play(500);
		// Cached, playing and not streaming together mean playback came from the downloaded file.
		assertTrue(device.cache.isCached(EPISODE1));
		assertTrue(device.audio.isPlaying());
		assertFalse(device.audio.isStreaming());
		assertEquals("Playing", text(screen, R.id.status_text));
	}

	@Test
	public void aFailedDownloadLeavesTheEpisodeUncachedWithAnError() throws Exception {
		// No such file is served, so the request fails.
		String missing = "http://localhost:8080/missing.wav";
		device.cache.startDownload(missing, false, false);
		device.run();
		assertEquals(CacheState.ERROR, device.cache.getStatus(missing));
		assertFalse(device.cache.isCached(missing));
		// No partial file may remain at the cache path.
		assertFalse(new File(device.cache.getPath(missing)).exists());
	}

	@Test
	public void aCancelledDownloadStopsAndKeepsNoFile() throws Exception {
		// Holds the server in the middle of the body, so the download is still running when it is
		// cancelled.
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below to build the uri.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		slow.createContext("/", exchange -> {
			// Promises 100000 bytes but sends only 20000 before waiting on the latch.
			exchange.sendResponseHeaders(200, 100000);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[20000]);
				out.flush();
				release.await();
				out.write(new byte[80000]);
			} catch (Exception e) {
				// the client went away
			}
		});
		slow.start();
		try {
			String uri = "http://localhost:" + slow.getAddress().getPort() + "/long.wav";
			device.cache.startDownload(uri, false, false);
			// startDownload only queues a service intent; the test builds FileDownloader from it
			// itself so it controls when the download runs.
			Intent start = device.shadowApp.getNextStartedService();
			ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, start).create();
			downloader.startCommand(0, 1);
			// Waits until bytes are flowing before cancelling.
			device.waitFor(() -> device.cache.getStatus(uri) == CacheState.DOWNLOADING);

			device.cache.cancelDownload(uri);
			// The cancel goes out as another service intent, delivered to the same downloader
			// instance with start id 2.
			downloader.get().onStartCommand(device.shadowApp.getNextStartedService(), 0, 2);
			// Freed only after the cancel, so the server's blocked handler can finish or fail on
			// the closed connection.
			release.countDown();
			device.waitFor(() -> device.cache.getStatus(uri) == CacheState.CANCELLED);
			assertEquals(CacheState.CANCELLED, device.cache.getStatus(uri));
			assertFalse(device.cache.isCached(uri));
			assertFalse(new File(device.cache.getPath(uri)).exists());
			downloader.destroy();
		} finally {
			// Stops the server without waiting, even if an assertion failed.
			slow.stop(0);
		}
	}
}
