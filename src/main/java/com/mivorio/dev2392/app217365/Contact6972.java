/*
 * Gives contact card 8 its click listeners. ContactScreen.onCreate reads the Contact6972_* strings
 * and binds each returned listener to its entry.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 8: its entries come from the Contact6972_* strings.
 */
public class Contact6972 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		return new View.OnClickListener[] { new ContactActionClickListenerP(this, numbers[0]),
				new ContactActionClickListenerQ(this, numbers[1]), new ContactActionClickListenerR(this, numbers[2]),
				new ContactActionClickListenerS(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActionClickListenerT(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		// The url is the raw Contact6972_website string, which is also the shown text. An empty
		// value hides the entry, so the listener goes unused.
		return new UrlOpenClickListenerD(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new HtmlSubjectClickListenerE(this, label, html, location);
	}
}
