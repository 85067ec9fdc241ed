/*
 * Runs the same scenario on Podcast3000 to Podcast3005, each on its own PodcastDevice. On each
 * screen it streams the first episode from the list and stops it. It then opens the second episode
 * with the intent the list started and drives that episode screen's play, seek and pause. The
 * screens and episode arrays are paired by index, so both must keep the same order.
 */
package com.mivorio.dev2392.app217365;

import static com.mivorio.dev2392.app217365.PodcastDevice.contextMenu;
import static com.mivorio.dev2392.app217365.PodcastDevice.row;
import static com.mivorio.dev2392.app217365.PodcastDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each podcast screen 3000..3005 from Home: the feed's episodes, streaming one from the list,
 * then the episode screen's play, seek and pause.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast3000To3005Test {
	static final String EPISODE1 = "http://localhost:8080/episode1.wav";

	@Test
	public void everyScreenListsPlaysAndOpensItsEpisodes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Class<?>[] screens = {Podcast3000.class, Podcast3001.class, Podcast3002.class, Podcast3003.class, Podcast3004.class, Podcast3005.class};
		// Entry i here must be the episode screen of entry i in screens.
		Class<?>[] episodes = {Podcast3000_Episode.class, Podcast3001_Episode.class, Podcast3002_Episode.class, Podcast3003_Episode.class, Podcast3004_Episode.class, Podcast3005_Episode.class};
		for (int i = 0; i < screens.length; i++) {
			String name = screens[i].getSimpleName();
			PodcastDevice device = new PodcastDevice();
			ListActivity list = (ListActivity) device.open(screens[i].asSubclass(Activity.class));
			ListView listView = list.getListView();
			assertEquals(name, 2, listView.getAdapter().getCount());
			assertEquals(name, "Episode 1: Welcome", row(list, 0, R.id.row_title));

			contextMenu(list, 0, R.string.podcast_context_menu_stream);
			device.play(1500);
			assertTrue(name, device.audio.isPlaying());
			assertEquals(name, "0:01", text(list, R.id.time_current));
			assertEquals(name, EPISODE1, device.audio.getCurrentItem().getUri());
			// Stops list playback so the episode screen starts from a stopped player.
			list.findViewById(R.id.stop).performClick();
			device.run();
			assertEquals(name, PlayerState.Stopped, device.audio.getPlayerState());
			// Only Podcast3002 is checked for sharing: the text must name the episode, and no
			// "(Episode" may follow it.
			if (screens[i] == Podcast3002.class) {
				Shadows.shadowOf(list).clickMenuItem(R.id.share);
				String share = Shadows.shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
				assertTrue(share, share.startsWith("Listening to Episode 1: Welcome (") && !share.contains("(Episode"));
			}

			listView.performItemClick(null, 1, 1);
			Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
			Activity episode = device.start(episodes[i].asSubclass(Activity.class), intent);
			assertEquals(name, "Episode 2: Thanks", text(episode, R.id.title_text));
			assertEquals(name, "2 of 2", text(episode, R.id.track_text));

			// Play on the episode screen must switch the player to this second episode.
			episode.findViewById(R.id.play).performClick();
			device.play(1000);
			assertTrue(name, device.audio.isPlaying());
			assertEquals(name, "Episode 2: Thanks", device.audio.getCurrentItem().getTitle());
			SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
			// Calls the seek bar's listener directly as a user drag to 2000 ms; run() then
			// delivers the seek, and the position must be at 2000 ms or later.
			Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
			device.run();
			assertTrue(name, device.audio.getPosition() >= 2000);
			episode.findViewById(R.id.pause).performClick();
			device.run();
			assertTrue(name, device.audio.isPaused());
			// Pausing shows the play button again.
			assertEquals(name, View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		}
	}
}
