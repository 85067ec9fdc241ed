/*
 * Click handler holding a Contact6973 page and a value; each click calls
 * ContactIntents.sendMessage with them plus two empty strings.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ContactActionClickListenerY implements View.OnClickListener {

	ContactActionClickListenerY(Contact6973 contactPage, String value) {
		contact = contactPage;
		this.value = value;
	}

	@Override
	public final void onClick(View v) {
		ContactIntents.sendMessage(contact, value, "", "");
	}

	final Contact6973 contact;
	final String value;
}
