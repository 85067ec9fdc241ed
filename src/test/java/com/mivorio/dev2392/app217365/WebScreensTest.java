/*
 * Checks the other WebView screens the same way ShellTest checks Website102477: each listed class
 * opens from Home, loads the URL from its own string resource, reloads from the menu and steps
 * back inside the WebView. Custompage77716 is also checked in depth. The refresh item turns into a
 * progress view while a page loads, other schemes and downloads leave the app, and the page with
 * its back history survives recreation.
 */
package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private static final String ABOUT = "http://localhost:8080/about.html";

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	/**
	 * Idles the main looper first, so that work posted by the page callbacks has run before the
	 * refresh item is looked up.
	 */
	private static boolean spinning(Activity activity) {
		ShadowLooper.idleMainLooper();
		// While a page loads the refresh item shows actionbar_indeterminate_progress, a FrameLayout.
		return activity.getWindow().getDecorView().findViewById(R.id.refresh) instanceof FrameLayout;
	}

	@Test
	public void everyWebScreenOpensFromHomeLoadsRefreshesAndGoesBack() throws Exception {
		for (String name : Arrays.asList("Facebook21421", "Facebook21422", "Facebook21427", "Facebook21428",
				"Facebook21429", "Facebook21430", "Facebook21431", "Facebook21432", "Facebook21433",
				"Custompage77716", "Custompage77717")) {
			Intent intent = ShellTest.tapHome(name);
			assertEquals(getClass().getPackage().getName() + "." + name, intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			ShadowWebView web = shadowOf(webView(screen));
			// The URL resource is found by the name "<name>_webview_content". A missing resource
			// makes getIdentifier return 0, and getString then throws Resources.NotFoundException.
			String url = screen.getString(screen.getResources().getIdentifier(name + "_webview_content", "string",
					screen.getPackageName()));
			assertEquals(url, web.getLastLoadedUrl());

			assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
			assertEquals(1, web.getReloadInvocations());
			// The start callback is replayed after the refresh so the spinner check covers every
			// screen; the name in the assertion tells which screen failed.
			web.getWebViewClient().onPageStarted(webView(screen), url, null);
			assertTrue(name, spinning(screen));

			web.setCanGoBack(true);
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(1, web.getGoBackInvocations());
		}
	}

	@Test
	public void clientFollowsThePageAndHandsOnOtherSchemesAndDownloads() {
		// The controller is kept so the same activity can be recreated at the end of the test.
		ActivityController<Custompage77716> controller = Robolectric.buildActivity(Custompage77716.class).setup();
		Custompage77716 screen = controller.get();
		WebView view = webView(screen);
		WebViewClient client = shadowOf(view).getWebViewClient();

		client.onPageStarted(view, ABOUT, null);
		assertTrue(screen.progressShown);
		assertTrue(spinning(screen));
		client.onPageFinished(view, ABOUT);
		assertFalse(screen.progressShown);
		assertFalse(spinning(screen));
		client.onPageStarted(view, ABOUT, null);
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", ABOUT);
		assertFalse(screen.progressShown);
		assertFalse(spinning(screen));

		assertFalse(client.shouldOverrideUrlLoading(view, ABOUT));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@localhost"));
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:info@localhost", mail.getDataString());

		String pdf = "http://localhost:8080/brochure.pdf";
		shadowOf(view).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 0);
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(pdf, download.getDataString());

		// Two history entries give the WebView one step back. After recreate, the test expects the
		// last URL to come back together with that back history.
		shadowOf(view).pushEntryToHistory(screen.getString(R.string.Custompage77716_webview_content));
		shadowOf(view).pushEntryToHistory(ABOUT);
		Custompage77716 recreated = controller.recreate().get();
		assertEquals(ABOUT, webView(recreated).getUrl());
		assertTrue(webView(recreated).canGoBack());
	}
}
