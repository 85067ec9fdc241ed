/*
 * Gives contact card 10 its click listeners. ContactScreen.onCreate reads the Contact6974_*
 * strings, calls each factory once and attaches the results to the entries.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 10: its entries come from the Contact6974_* strings.
 */
public class Contact6974 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// Index i must match phone view i, from phone1 to phone4. An empty number still gets a
		// listener here, but bind hides that view.
		return new View.OnClickListener[] { new ContactActionClickListenerZ(this, numbers[0]),
				new ContactActionClickListenerAA(this, numbers[1]), new ContactActionClickListenerAB(this, numbers[2]),
				new ContactActionClickListenerAC(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new ContactActivityAExtraClickListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new ContactActivityAUrlClickListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new ContactActivityAHtmlClickListener(this, label, html, location);
	}
}
