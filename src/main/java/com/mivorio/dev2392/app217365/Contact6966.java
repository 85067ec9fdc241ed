/*
 * Gives contact card 2 its click listeners. ContactScreen.onCreate calls them with values read
 * from the Contact6966_* strings.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Contact card 2: its entries come from the Contact6966_* strings.
 */
public class Contact6966 extends ContactScreen {

	@Override
	View.OnClickListener[] phoneListeners(String[] numbers) {
		// Keep four listeners in phone1 to phone4 order, because onCreate indexes this array by
		// the position of each phone view.
		return new View.OnClickListener[] { new Contact6966Listener1(this, numbers[0]),
				new Contact6966Listener2(this, numbers[1]), new Contact6966Listener3(this, numbers[2]),
				new Contact6966Listener4(this, numbers[3]) };
	}

	@Override
	View.OnClickListener emailListener(String address) {
		return new Contact6966ExtraListener(this, address);
	}

	@Override
	View.OnClickListener websiteListener(String url) {
		return new Contact6966UrlListener(this, url);
	}

	@Override
	View.OnClickListener addressListener(String label, String html, String location) {
		return new Contact6966LinkListener(this, label, html, location);
	}
}
