/*
 * Click listener that shows the stored address, or searches for the HTML's plain text when the
 * address is empty.
 */
package com.mivorio.dev2392.app217365;

import android.text.Html;
import android.view.View;

final class Contact6967LinkListener implements View.OnClickListener {
	final Contact6967 contact;
	final String label;
	final String html;
	final String address;
	
	Contact6967LinkListener(Contact6967 contact, String label, String html, String address) {
		this.contact = contact;
		this.label = label;
		this.html = html;
		this.address = address;
	}
	
	@Override
	public final void onClick(View view) {
		String _label = this.label;
		
		// An empty label falls back to the HTML's plain text, e.g. "<b>Main St</b>" gives "Main
		// St".
		if (this.label.equals("")) {
			_label = Html.fromHtml(this.html).toString();
		}
		
		if (!address.equals("")){
			ContactActions.showAddress(contact, address, _label);
		}
		else {
			ContactActions.searchAddress(contact, Html.fromHtml(html).toString(), _label);
		}
	}
}
