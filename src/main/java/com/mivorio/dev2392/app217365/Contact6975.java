/*
 * Gives contact card 11 its click listeners. ContactScreen.onCreate calls these factories with
 * values from the Contact6975_* strings and binds each listener to its entry.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 11: its entries come from the Contact6975_* strings.
 */
public class Contact6975 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		return new View.OnClickListener[] { new ContactActivityBFirstClickListener(this, numbers[0]),
				new ContactActivityBSecondClickListener(this, numbers[1]), new ContactActivityBThirdClickListener(this, numbers[2]),
				new ContactActivityBFourthClickListener(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActivityBExtraClickListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new ContactActivityBUrlClickListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		// Gets the raw label and HTML, not the bold combined text that is shown. The location
		// comes from address_location and may be empty.
		return new ContactActivityBHtmlClickListener(this, label, html, location);
	}
}
