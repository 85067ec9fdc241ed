/*
 * Gives contact card 9 its click listeners. ContactScreen.onCreate calls these factories with the
 * Contact6973_* strings while it builds the screen.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 9: its entries come from the Contact6973_* strings.
 */
public class Contact6973 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// Exactly four listeners in phone1 to phone4 order, because onCreate loops over four phone
		// views and takes element i for view i.
		return new View.OnClickListener[] { new ContactActionClickListenerU(this, numbers[0]),
				new ContactActionClickListenerV(this, numbers[1]), new ContactActionClickListenerW(this, numbers[2]),
				new ContactActionClickListenerX(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActionClickListenerY(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new UrlOpenClickListenerE(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new HtmlSubjectClickListenerF(this, label, html, location);
	}
}
