/*
 * Click handler bound to one Contact6972 page and one value; each click passes both to
 * ContactIntents.performAction, ignoring the clicked view.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ContactActionClickListenerQ implements View.OnClickListener {

	ContactActionClickListenerQ(Contact6972 contactPage, String value) {
		contact = contactPage;
		this.value = value;
	}

	@Override
	public final void onClick(View v) {
		ContactIntents.performAction(contact, value);
	}

	final Contact6972 contact;
	final String value;
}
