/*
 * Gives contact card 1 its click listeners. ContactScreen.onCreate reads the Contact6965_* strings
 * and calls these factories once while it builds the screen.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 1: its entries come from the Contact6965_* strings.
 */
public class Contact6965 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// Element i is bound to the i-th phone view, in order phone1 to phone4, and numbers always
		// has exactly four entries.
		return new View.OnClickListener[] { new Contact6965Listener1(this, numbers[0]),
				new Contact6965Listener2(this, numbers[1]), new Contact6965Listener3(this, numbers[2]),
				new Contact6965Listener4(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new Contact6965ExtraListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new Contact6965UrlListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new Contact6965LinkListener(this, label, html, location);
	}
}
