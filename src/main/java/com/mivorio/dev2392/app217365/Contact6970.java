/*
 * Gives contact card 6 its click listeners. ContactScreen.onCreate calls these factories with the
 * Contact6970_* strings and attaches the results to the card's entries.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 6: its entries come from the Contact6970_* strings.
 */
public class Contact6970 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// onCreate pairs numbers[i], phone view i and this element i, so the four listeners must
		// keep the phone1 to phone4 order.
		return new View.OnClickListener[] { new ContactActionClickListenerF(this, numbers[0]),
				new ContactActionClickListenerG(this, numbers[1]), new ContactActionClickListenerH(this, numbers[2]),
				new ContactActionClickListenerI(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActionClickListenerJ(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new UrlOpenClickListenerB(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new HtmlSubjectClickListenerC(this, label, html, location);
	}
}
