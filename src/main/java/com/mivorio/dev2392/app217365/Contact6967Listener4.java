/*
 * Click listener that runs ContactActions.launchAction with the contact and the target string
 * captured at construction.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Contact6967Listener4 implements View.OnClickListener {
	final Contact6967 contact;
	final String target;
	
	Contact6967Listener4(Contact6967 contact, String target) {
		this.contact = contact;
		this.target = target;
	}
	
	@Override
	public final void onClick(View view) {
		 ContactActions.launchAction(contact, target);
	}
}
