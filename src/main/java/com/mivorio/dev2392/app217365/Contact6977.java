/*
 * Gives contact card 13 its click listeners. ContactScreen.onCreate calls these factories with the
 * Contact6977_* strings and binds each returned listener to its entry.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 13: its entries come from the Contact6977_* strings.
 */
public class Contact6977 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		return new View.OnClickListener[] { new ContactActivityDFirstClickListener(this, numbers[0]),
				new ContactActivityDSecondClickListener(this, numbers[1]), new ContactActivityDThirdClickListener(this, numbers[2]),
				new ContactActivityDFourthClickListener(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		// Built even for an empty Contact6977_email string. bind then hides the e-mail entry
		// instead of attaching the listener.
		return new ContactActivityDExtraClickListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new ContactActivityDUrlClickListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new ContactActivityDHtmlClickListener(this, label, html, location);
	}
}
