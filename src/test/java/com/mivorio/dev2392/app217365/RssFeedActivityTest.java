/*
 * Exercises the RSS screens against the local content server. Each screen is opened through the
 * intent Home starts for its title. A screen's loader is non-null while a feed loads, and await
 * polls until it clears. Tests reload a feed by changing feedUrl and then clicking refresh. The
 * last test walks every class in the activity_classes array that is an RssFeedActivity and expects
 * 65 of them.
 */
package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The RSS screens as a user meets them: opened from Home, listing, refreshing, tap and long press.
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedActivityTest {

	@Before
	public void serve() throws Exception {
		// Started before each test, because every screen fetches its feed from it.
		ContentServer.start();
	}

	/** Taps the screen's title in Home, starts what Home started and waits for the feed. */
	static RssFeedActivity open(String name) throws Exception {
		Intent intent = ShellTest.tapHome(name);
		// The screen class is whatever component Home's intent names, so a wrong Home entry fails
		// here.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return await((RssFeedActivity) Robolectric.buildActivity(screen, intent).setup().get());
	}

	static RssFeedActivity await(RssFeedActivity screen) throws Exception {
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper so the loader's result
		// is posted back and the loader cleared.
		for (int i = 0; i < 250 && screen.loader != null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNull("feed still loading", screen.loader);
		return screen;
	}

	static String rowText(RssFeedActivity screen, int position, int id) {
		ListView list = screen.getListView();
		// Builds row views through the adapter with no recycled view, so rows off screen can be
		// read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Starts the activity that the screen started last. */
	static Activity next(Activity screen) throws Exception {
		// Takes the intent the screen started last and builds that activity from it.
		Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void listsTheFeedsItemsWithTitleDateAndSummary() throws Exception {
		RssFeedActivity screen = open("Rss28155");
		assertEquals(3, screen.getListAdapter().getCount());
		// Position 1 is the second feed item; the date is shown as the feed gives it.
		assertEquals("About us", rowText(screen, 1, R.id.title_text));
		assertEquals("Tue, 07 May 2013 10:30:00 GMT", rowText(screen, 1, R.id.date_text));
		assertEquals("Who makes the app & why.", rowText(screen, 1, R.id.description_text));
	}

	@Test
	public void refreshItemReloadsTheFeed() throws Exception {
		RssFeedActivity screen = open("Rss28155");
		// Points the screen at an Atom feed before refreshing, so the refresh must parse that
		// format: two entries with ISO dates.
		screen.feedUrl = "http://localhost:8080/feed.atom";
		Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
		await(screen);
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("New screens in the app", rowText(screen, 0, R.id.title_text));
		assertEquals("2013-05-10T12:00:00Z", rowText(screen, 0, R.id.date_text));
	}

	@Test
	public void tapFollowsTheScreensClickMode() throws Exception {
		// Rss28155 shows the content, Rss28156 opens the link in the app, Rss28157 in the browser.
		RssFeedActivity screen = open("Rss28155");
		Shadows.shadowOf(screen.getListView()).performItemClick(0);
		RssContentActivity content = (RssContentActivity) next(screen);
		assertEquals("Welcome to the app", content.getTitle().toString());
		// Content shown in place is loaded as HTML data, with its markup kept.
		assertTrue(Shadows.shadowOf(content.webView).getLastLoadDataWithBaseURL().data.contains("<b>where to start</b>"));

		screen = open("Rss28156");
		Shadows.shadowOf(screen.getListView()).performItemClick(1);
		content = (RssContentActivity) next(screen);
		assertEquals("http://localhost:8080/about.html", Shadows.shadowOf(content.webView).getLastLoadedUrl());

		screen = open("Rss28157");
		Shadows.shadowOf(screen.getListView()).performItemClick(2);
		Intent browser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8080/brochure.pdf", browser.getDataString());
	}

	@Test
	public void longPressOffersTheOpenModes() throws Exception {
		RssFeedActivity screen = open("Rss28155");
		ListView list = screen.getListView();
		// Calls the long-press listener directly for position 1; its dialog offers three open
		// modes, and entry 2 opens the link in the browser.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getCount());
		Shadows.shadowOf(dialog).clickOnItem(2);
		Intent browser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8080/about.html", browser.getDataString());
	}

	@Test
	public void aFeedThatCannotBeFetchedOrIsEmptyNoLongerSaysLoading() throws Exception {
		RssFeedActivity screen = open("Rss28162");
		TextView empty = (TextView) screen.findViewById(android.R.id.empty);
		// A missing file on the server: both the toast and the empty view must show the error
		// text.
		screen.feedUrl = "http://localhost:8080/missing.rss";
		Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
		await(screen);
		assertEquals(screen.getString(R.string.rss_feed_error), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.rss_feed_error), empty.getText().toString());

		// Port 0 takes any free port; the server answers every path with a channel that has no
		// items.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<rss version=\"2.0\"><channel><title>Empty</title></channel></rss>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			screen.feedUrl = "http://localhost:" + server.getAddress().getPort() + "/empty.rss";
			Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
			assertEquals(0, await(screen).getListAdapter().getCount());
			// An empty feed replaces the error text with the no-items text.
			assertEquals(screen.getString(R.string.rss_no_items), empty.getText().toString());
		} finally {
			// Stopped in finally, so the port is freed even if an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void everyRssScreenOpensFromHomeListsRefreshesAndAnswersTapAndLongPress() throws Exception {
		int screens = 0;
		AlertDialog menu = null;
		for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_classes)) {
			// Resolves each array name in this package and skips the classes that are not RSS
			// screens.
			if (!RssFeedActivity.class.isAssignableFrom(Class.forName(getClass().getPackage().getName() + "." + name))) {
				continue;
			}
			screens++;
			RssFeedActivity screen = open(name);
			ListAdapter before = screen.getListAdapter();
			assertTrue(name, before.getCount() > 0);
			Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
			// A refresh must install a new adapter, not reuse the first one.
			assertNotSame(name, before, await(screen).getListAdapter());
			Shadows.shadowOf(screen.getListView()).performItemClick(0);
			assertNotNull(name, Shadows.shadowOf(screen).getNextStartedActivity());
			ListView list = screen.getListView();
			assertTrue(name, list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
			// Each long press must open a new dialog, compared with the one from the previous
			// screen.
			assertNotSame(name, menu, ShadowAlertDialog.getLatestAlertDialog());
			menu = ShadowAlertDialog.getLatestAlertDialog();
		}
		// The count guards against screens dropping out of the array or no longer being RSS
		// screens.
		assertEquals(65, screens);
	}
}
