/*
 * Robolectric tests that reach each contact screen through ShellTest.tapHome, click one entry and
 * check the intent it started. A phone entry gives the dial action with tel: data, an email gives
 * the send action with the address in EXTRA_EMAIL, a website gives the view action and an address
 * gives a geo: query. Two more cases check that empty entries are hidden and that a website
 * nothing can open shows a toast.
 */
package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Each contact job as a user starts it: Home's list tap opens the screen, a tap on an entry hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

	/** Taps the screen's entry on Home and starts the screen that Home asked for. */
	private static Activity open(Class<? extends Activity> screen) {
		// setup() runs create, start and resume, so the views exist and are bound before any
		// click.
		return Robolectric.buildActivity(screen, ShellTest.tapHome(screen.getSimpleName())).setup().get();
	}

	/** Clicks the entry and returns the intent it started. */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Returns null if the click started nothing, so the assertions that follow fail with a
		// NullPointerException rather than a mismatch.
		return Shadows.shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void phoneEntryOpensTheDialer() {
		Intent intent = click(open(Contact6965.class), R.id.contact_phone2);
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:+44 20 7946 0102", intent.getDataString());
	}

	@Test
	public void emailEntryComposesToItsAddress() {
		Intent intent = click(open(Contact6974.class), R.id.contact_email);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("vancouver@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void websiteEntryViewsItsAddress() {
		Intent intent = click(open(Contact6969.class), R.id.contact_website);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8080/index.html", intent.getDataString());
	}

	@Test
	public void addressEntryShowsItsLocationOnAMap() {
		Intent intent = click(open(Contact6969.class), R.id.contact_address);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// With a location, the query is the coordinates followed by the label in parentheses, all
		// passed through Uri.encode.
		assertEquals("geo:0,0?q=" + Uri.encode("-33.8675,151.2070(Sydney)"), intent.getDataString());
	}

	@Test
	public void addressWithoutLocationSearchesTheMapForItsText() {
		// No label either: the plain text of the address is searched.
		Intent intent = click(open(Contact6966.class), R.id.contact_address);
		// The newline in the address text is kept and encoded along with the rest.
		assertEquals("geo:0,0?q=" + Uri.encode("Unit 4, Mill Lane\nManchester M1 2AB"), intent.getDataString());
	}

	@Test
	public void emptyEntriesAreHidden() {
		Activity screen = open(Contact6968.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contact_phone1).getVisibility());
		// Empty entries are GONE, so they take no space, not merely INVISIBLE.
		assertEquals(View.GONE, screen.findViewById(R.id.contact_phone2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.contact_email).getVisibility());
	}

	@Test
	public void websiteWithNoAppToOpenItShowsAToast() {
		Activity screen = open(Contact6965.class);
		// From here on, starting an intent that no activity resolves throws, which drives the
		// screen into its toast branch.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		screen.findViewById(R.id.contact_website).performClick();
		assertEquals("No application could be found to open the url.", ShadowToast.getTextOfLatestToast());
	}
}
