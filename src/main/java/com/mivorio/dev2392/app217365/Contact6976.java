/*
 * Gives contact card 12 its click listeners. ContactScreen.onCreate reads the Contact6976_*
 * strings and calls each factory once, attaching the results while it builds the screen.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 12: its entries come from the Contact6976_* strings.
 */
public class Contact6976 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// Keep four entries in phone1 to phone4 order. A shorter array breaks onCreate's loop over
		// the four phone views.
		return new View.OnClickListener[] { new ContactActivityCFirstClickListener(this, numbers[0]),
				new ContactActivityCSecondClickListener(this, numbers[1]), new ContactActivityCThirdClickListener(this, numbers[2]),
				new ContactActivityCFourthClickListener(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActivityCExtraClickListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new ContactActivityCUrlClickListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new ContactActivityCHtmlClickListener(this, label, html, location);
	}
}
