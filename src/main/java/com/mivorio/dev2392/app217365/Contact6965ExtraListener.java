/*
 * Click listener that calls ContactActions.composeMessage for the stored contact and target,
 * passing empty strings as the last two arguments.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Contact6965ExtraListener implements View.OnClickListener {
	final Contact6965 contact;
	final String target;
	
	Contact6965ExtraListener(Contact6965 contact, String target) {
		this.contact = contact;
		this.target = target;
	}
	
	@Override
	public final void onClick(View view) {
		 ContactActions.composeMessage(contact, target, "", "");
	}
}
