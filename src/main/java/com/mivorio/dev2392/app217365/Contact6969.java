/*
 * Gives contact card 5 its click listeners. ContactScreen.onCreate reads the Contact6969_* strings
 * and calls each factory once while it builds the screen.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 5: its entries come from the Contact6969_* strings.
 */
public class Contact6969 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// Holds four listeners, one per phone view in phone1 to phone4 order. Each is created even
		// for an empty number, and bind then leaves it unattached.
		return new View.OnClickListener[] { new ContactActionClickListener(this, numbers[0]),
				new ContactActionClickListenerB(this, numbers[1]), new ContactActionClickListenerC(this, numbers[2]),
				new ContactActionClickListenerD(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActionClickListenerE(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new UrlOpenClickListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new HtmlSubjectClickListenerB(this, label, html, location);
	}
}
