/*
 * Gives contact card 7 its click listeners. ContactScreen.onCreate calls each factory once with
 * the matching Contact6971_* string while it builds the screen.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 7: its entries come from the Contact6971_* strings.
 */
public class Contact6971 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		return new View.OnClickListener[] { new ContactActionClickListenerK(this, numbers[0]),
				new ContactActionClickListenerL(this, numbers[1]), new ContactActionClickListenerM(this, numbers[2]),
				new ContactActionClickListenerN(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		// Called even when the e-mail string is empty. In that case bind hides the entry and never
		// attaches this listener.
		return new ContactActionClickListenerO(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new UrlOpenClickListenerC(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new HtmlSubjectClickListenerD(this, label, html, location);
	}
}
