/*
 * Click handler holding a Contact6972 page and a value; each click calls
 * ContactIntents.sendMessage with them plus two empty strings.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ContactActionClickListenerT implements View.OnClickListener {

	ContactActionClickListenerT(Contact6972 contactPage, String value) {
		contact = contactPage;
		this.value = value;
	}

	@Override
	public final void onClick(View v) {
		ContactIntents.sendMessage(contact, value, "", "");
	}

	final Contact6972 contact;
	final String value;
}
