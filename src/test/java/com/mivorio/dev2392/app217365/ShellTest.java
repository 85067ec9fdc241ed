/*
 * Drives the Home launcher and the Website102477 screen under Robolectric, and checks what each
 * user action leads to: the intent it starts, the calls recorded by the WebView shadow, the views
 * shown and the hits recorded in bn.hits. Every test goes through tapHome, which builds a fresh
 * Home, clicks the list entry for a class name and returns the intent that click starts. website()
 * then builds the screen from that same intent, so the screen gets exactly what Home sends.
 * Analytics checks compare against a snapshot of bn.hits, because that list is static and keeps
 * the hits of earlier tests.
 */
package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.bn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/** Taps the Home entry of the given class and returns the intent it starts. */
	static Intent tapHome(String name) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// activity_classes and activity_titles must be parallel arrays. A name missing from
		// activity_classes gives index -1, and the title lookup below then throws
		// ArrayIndexOutOfBoundsException.
		int index = Arrays.asList(home.getResources().getStringArray(R.array.activity_classes)).indexOf(name);
		ListView list = home.getListView();
		assertEquals(home.getResources().getStringArray(R.array.activity_titles)[index], list.getItemAtPosition(index));
		shadowOf(list).performItemClick(index);
		return shadowOf(home).getNextStartedActivity();
	}

	private static Website102477 website() {
		Intent intent = tapHome("Website102477");
		// Checks that Home routes this entry to Website102477 itself before the screen is built
		// from the same intent.
		assertEquals(Website102477.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Website102477.class, intent).setup().get();
	}

	@Test
	public void websiteLoadsRefreshesAndWalksBack() {
		Website102477 activity = website();
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals("http://localhost:8080/index.html", web.getLastLoadedUrl());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		// A freshly built screen has no reloads yet, so one menu click must give exactly one.
		assertEquals(1, web.getReloadInvocations());

		// canGoBack is forced true, so the back key must step the WebView back rather than close
		// the screen; a true return means the key was consumed.
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void spinnerFollowsThePageLoad() {
		Website102477 activity = website();
		ShadowWebView web = shadowOf(activity.webView);
		// The client callbacks are called by hand because the shadow WebView loads nothing, so the
		// test plays the page lifecycle itself.
		web.getWebViewClient().onPageStarted(activity.webView, "http://localhost:8080/about.html", null);
		assertTrue(activity.loadingPending);
		View decor = activity.getWindow().getDecorView();
		assertTrue(showsSpinner(decor));
		web.getWebViewClient().onPageFinished(activity.webView, "http://localhost:8080/about.html");
		assertFalse(activity.loadingPending);
		assertFalse(showsSpinner(decor));
		web.getWebViewClient().onPageStarted(activity.webView, "http://localhost:8080/missing.html", null);
		// An error that follows a start must clear the pending flag and the spinner, just as
		// onPageFinished does.
		web.getWebViewClient().onReceivedError(activity.webView, -2, "not found", "http://localhost:8080/missing.html");
		assertFalse(activity.loadingPending);
		assertFalse(showsSpinner(decor));
	}

	/**
	 * Searches the tree depth first and stops at the first indeterminate ProgressBar that isShown,
	 * which also requires every ancestor to be visible.
	 */
	static boolean showsSpinner(View view) {
		if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsSpinner(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void otherSchemesAndDownloadsLeaveTheApp() {
		Website102477 activity = website();
		WebView webView = activity.webView;
		ShadowWebView web = shadowOf(webView);
		// A false return keeps same-site http links inside the WebView, and nothing is started.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/about.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@localhost"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:info@localhost", mail.getDataString());

		// getNextStartedActivity takes intents off a queue, so this call sees the download intent
		// and not the mail intent read above.
		web.getDownloadListener().onDownloadStart("http://localhost:8080/brochure.pdf", "", "", "application/pdf", 200);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://localhost:8080/brochure.pdf", download.getDataString());
		assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void adBannerTurnsClickableWhenTheAdArrivesAndReportsClicks() {
		Website102477 activity = website();
		View banner = activity.findViewById(R.id.adView);
		// Idling runs posted tasks, including the one MobPartnerAdBanner.getMobPartnerAd posts to
		// set its ad; the banner reports clicks to its listener only once that ad is set.
		ShadowLooper.idleMainLooper();
		assertTrue(banner.isClickable());
		banner.performClick();
		// bn formats an event as category/action/label/value, so the trailing null is the missing
		// value.
		assertEquals("event MobPartner Banner (Brightleaf Pool)/Clicked/com.example.rssapp/null", bn.hits.get(bn.hits.size() - 1));
	}

	@Test
	public void aboutShowsTheVersion() {
		Website102477 activity = website();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void untickingAnalyticsStopsWhatItSends() {
		Website102477 activity = website();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.preferences));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MivorioPreferencesActivity.class.getName(), intent.getComponent().getClassName());
		MivorioPreferencesActivity preferences = Robolectric.buildActivity(MivorioPreferencesActivity.class, intent).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) preferences.findPreference("ENABLE_ANALYTICS");
		assertTrue(box.isChecked());

		int before = bn.hits.size();
		Analytics.trackAllEvent("Test", "Before", null);
		// One trackAllEvent call is expected to record two hits.
		assertEquals(before + 2, bn.hits.size());

		// Position 0 is expected to be the checkbox row, so the click toggles it off.
		preferences.getPreferenceScreen().onItemClick(null, null, 0, 0);
		assertFalse(box.isChecked());
		Analytics.trackAllEvent("Test", "After", null);
		Analytics.startPageTracking(activity, "Website");
		// Unticking is expected to opt the app out. bn records nothing while ap's stored appOptOut
		// flag is true, so neither the event nor the page view adds a hit.
		assertEquals(before + 2, bn.hits.size());

		preferences.getPreferenceScreen().onItemClick(null, null, 0, 0);
		assertTrue(box.isChecked());
		Analytics.trackEvent("Test", "Again", null);
		// Ticking the box again lets hits through; trackEvent adds one hit where trackAllEvent
		// added two.
		assertEquals(before + 3, bn.hits.size());
	}

	@Test
	public void emailEntryComposesTheConfiguredMail() {
		Intent mail = tapHome("Email5447");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Sent from the app.", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
