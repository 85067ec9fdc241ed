/*
 * Click listener that opens the stored target URL through ContactActions.openUrl for the contact.
 */
package com.mivorio.dev2392.app217365;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class Contact6967UrlListener implements View.OnClickListener {
	final Contact6967 contact;
	final String target;
	
	Contact6967UrlListener(Contact6967 contact, String target) {
		this.contact = contact;
		this.target = target;
	}
	
	@Override
	public final void onClick(View view) {
		try {
			ContactActions.openUrl(contact, target);
		} catch (ActivityNotFoundException e) {
			// Reached when no installed activity can handle the URL, so a short toast is shown and
			// the exception does not leave the click handler.
			Toast toast = Toast.makeText(contact, "No application could be found to open the url.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
