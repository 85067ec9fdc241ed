/*
 * Builds a contact card from per-screen string resources and leaves the click behaviour to
 * subclasses. In onCreate, each value is read from a string named after the concrete class. The
 * subclass is asked for one listener per entry, and each value is bound to its TextView. Entries
 * with empty values are hidden. The lifecycle callbacks pair Analytics page tracking in onStart
 * and onStop with the AdManager calls, and the menu and dialog 0 are handled through
 * ActionBarHelper and AboutDialogHelper.
 */
package com.mivorio.dev2392.app217365;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A contact card: four phone numbers, an e-mail address, a website and an address (label, HTML
 * text and an optional exact location) from the strings named after the screen, e.g.
 * Contact6965_phone1. An empty value hides its entry. Each screen gives its own click listeners.
 */
abstract class ContactScreen extends SherlockActivity {

	/**
	 * -1 means unset; a subclass may set it before onCreate, otherwise it is taken from
	 * ActionBarHelper.getActivityIndex.
	 */
	int themeId = -1;

	/**
	 * The result must hold at least four listeners, matched by index to numbers; the loop below
	 * reads phones[0] to phones[3].
	 */
	abstract View.OnClickListener[] phoneListeners(String[] numbers);

	abstract View.OnClickListener emailListener(String address);

	abstract View.OnClickListener websiteListener(String url);

	abstract View.OnClickListener addressListener(String label, String html, String location);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		Analytics.startSession(this);
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
			ActionBarHelper.assertValidIndex(themeId);
		}

		// Every screen needs all nine strings; getIdentifier returns 0 for a missing name, and
		// getString then throws Resources.NotFoundException.
		String[] numbers = { field("phone1"), field("phone2"), field("phone3"), field("phone4") };
		View.OnClickListener[] phones = phoneListeners(numbers);
		int[] phoneIds = { R.id.contact_phone1, R.id.contact_phone2, R.id.contact_phone3, R.id.contact_phone4 };
		for (int i = 0; i < phoneIds.length; i++) {
			bind(phoneIds[i], numbers[i], numbers[i], phones[i]);
		}
		String email = field("email");
		bind(R.id.contact_email, email, email, emailListener(email));
		String website = field("website");
		bind(R.id.contact_website, website, website, websiteListener(website));
		// The label, when set, is shown in bold above the address.
		String label = field("address_label");
		String html = field("address_html");
		// With label "Office" and html "Main St" the text becomes "<b>Office</b><br/>Main St";
		// visibility follows html alone, so an empty html hides the entry even when a label is
		// set.
		bind(R.id.contact_address, Html.fromHtml(label.equals("") ? html : "<b>" + label + "</b><br/>" + html), html,
				addressListener(label, html, field("address_location")));

		AdManager.showBannerInGroup(this, (LinearLayout) findViewById(R.id.contentLayout));
	}

	/** The screen's own string <class name>_<name>. */
	private String field(String name) {
		// For a subclass Contact6965 and name "email" this looks up Contact6965_email.
		return getString(getResources().getIdentifier(getClass().getSimpleName() + "_" + name, "string",
				getPackageName()));
	}

	/** Shows text on the entry and makes it clickable; an empty value hides the entry instead. */
	private void bind(int id, CharSequence text, String value, View.OnClickListener listener) {
		TextView entry = (TextView) findViewById(id);
		// The plain value, not the displayed text, decides hiding, since the text may be styled
		// HTML.
		if (value.equals("")) {
			entry.setVisibility(View.GONE);
		} else {
			entry.setText(text);
			entry.setOnClickListener(listener);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			// Dialog 0 is built once in onCreateDialog, but its analytics notice is refreshed here
			// each time it is shown.
			case 0:
				AboutDialogHelper.refreshAnalyticsNotice(dialog);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.inflateOptionsMenu(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarHelper gets the item first; super sees it only when the helper returns false.
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.showInterstitial(this);
		Analytics.startPageTracking(this, "Contact");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.resumeAds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdManager.initAds(this);
		// Ends the page tracking begun in onStart.
		Analytics.stopTracking(this);
	}
}
