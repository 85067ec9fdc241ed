/*
 * Gives contact card 14 its click listeners. ContactScreen.onCreate reads the Contact6978_*
 * strings, calls each factory once and attaches the results to the card's entries.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 14: its entries come from the Contact6978_* strings.
 */
public class Contact6978 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// onCreate takes element i for phone view i, so these four listeners must stay in phone1
		// to phone4 order, one per number.
		return new View.OnClickListener[] { new ContactActivityEFirstClickListener(this, numbers[0]),
				new ContactActivityESecondClickListener(this, numbers[1]), new ContactActivityEThirdClickListener(this, numbers[2]),
				new ContactActivityEFourthClickListener(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActivityEExtraClickListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new ContactActivityEUrlClickListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new ContactActivityEHtmlClickListener(this, label, html, location);
	}
}
