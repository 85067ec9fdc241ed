/*
 * Click listener that opens the stored target URL through ContactActions.openUrl for the contact.
 */
package com.mivorio.dev2392.app217365;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class Contact6965UrlListener implements View.OnClickListener {
	final Contact6965 contact;
	final String target;
	
	Contact6965UrlListener(Contact6965 contact, String target) {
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
