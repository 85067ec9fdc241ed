package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Podcast2994 as a user meets it from Home: the feed's episodes, playing, downloading.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast2994Test {

	static String row(Podcast2994 screen, int position, int id) {
		ListView list = screen.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheFeedsEpisodes() throws Exception {
		PodcastDevice device = new PodcastDevice();
		Podcast2994 screen = device.open(Podcast2994.class);
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("Episode 1: Welcome", row(screen, 0, R.id.row_title));
		assertEquals("Episode 2: Thanks", row(screen, 1, R.id.row_title));
	}
}
