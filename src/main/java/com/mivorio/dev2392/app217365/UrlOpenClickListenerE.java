/*
 * Click handler that passes its stored value to ContactIntents.openUrl. When no activity can
 * handle it, the ActivityNotFoundException is caught and a short toast appears on the Contact6973
 * page instead.
 */
package com.mivorio.dev2392.app217365;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class UrlOpenClickListenerE implements View.OnClickListener {

	UrlOpenClickListenerE(Contact6973 contactPage, String value) {
		contact = contactPage;
		this.value = value;
	}

	@Override
	public final void onClick(View v) {
		try {
			ContactIntents.openUrl(contact, value);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(contact, "No application could be found to open the url.", Toast.LENGTH_SHORT).show();
		}
	}

	final Contact6973 contact;
	final String value;
}
