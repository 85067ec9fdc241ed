/*
 * Gives contact card 4 its click listeners, which ContactScreen.onCreate attaches to the entries
 * built from the Contact6968_* strings.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 4: its entries come from the Contact6968_* strings.
 */
public class Contact6968 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		return new View.OnClickListener[] { new Contact6968Listener1(this, numbers[0]),
				new Contact6968Listener2(this, numbers[1]), new Contact6968Listener3(this, numbers[2]),
				new Contact6968Listener4(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new Contact6968ExtraListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new Contact6968UrlListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		// Receives the raw label and HTML plus the address_location string. That string may be
		// empty, since only the HTML decides whether the entry shows.
		return new HtmlSubjectClickListener(this, label, html, location);
	}
}
