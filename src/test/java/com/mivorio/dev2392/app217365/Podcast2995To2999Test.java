/*
 * Runs one scenario on each of the five screens Podcast2995 to Podcast2999. Each screen is opened
 * from Home on a new PodcastDevice, so its delivered list and player start empty. The scenario
 * checks the two feed rows and the EXPAND action named after the screen, streams the first episode
 * for 1.5 s, then taps the second row and starts the matching "_Episode" activity with the intent
 * the list started.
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


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Podcast2995 to Podcast2999 as a user meets each from Home: the feed's episodes in the list,
 * streaming the first one, and the second one's episode screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast2995To2999Test {

	@Test
	public void eachScreenListsStreamsAndOpensItsEpisodes() throws Exception {
		// Set once before the loop; it holds for every screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<? extends ListActivity> type : Arrays.asList(Podcast2995.class, Podcast2996.class,
				Podcast2997.class, Podcast2998.class, Podcast2999.class)) {
			String name = type.getSimpleName();
			PodcastDevice device = new PodcastDevice();
			ListActivity list = device.open(type);
			assertEquals(name, 2, list.getListAdapter().getCount());
			assertEquals(name, "Episode 1: Welcome", row(list, 0, R.id.row_title));
			assertEquals(name, "Episode 2: Thanks", row(list, 1, R.id.row_title));
			// The expected action is built from the package and the screen's simple name, so every
			// screen must send its own EXPAND action.
			assertTrue(name, device.delivered.contains("com.mivorio.dev2392.app217365." + name + ".PlaylistManager.action.EXPAND"));

			contextMenu(list, 0, R.string.podcast_context_menu_stream);
			device.play(1500);
			assertTrue(name, device.audio.isPlaying());
			assertEquals(name, "0:01", text(list, R.id.time_current));
			assertEquals(name, "http://localhost:8080/episode1.wav", device.audio.getCurrentItem().getUri());

			// A tap on position 1 only records an intent; the episode screen is started from it by
			// hand, with its class named by the screen's name plus "_Episode".
			list.getListView().performItemClick(null, 1, 1);
			Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
			Activity episode = device.start(Class.forName(type.getName() + "_Episode").asSubclass(Activity.class), intent);
			assertEquals(name, "Episode 2: Thanks", text(episode, R.id.title_text));
			// "2 of 2" is position 1 counted from one, in a feed of two episodes.
			assertEquals(name, "2 of 2", text(episode, R.id.track_text));
		}
	}
}
