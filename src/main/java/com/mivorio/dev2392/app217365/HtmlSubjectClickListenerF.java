/*
 * Click handler for a Contact6973 page that picks a label and a target from four fixed strings.
 * The label is subject, or the plain text of html when subject is empty. A non-empty email goes to
 * ContactIntents.showLocation; otherwise the plain text of html goes to showAddress, with the
 * label passed in both cases.
 */
package com.mivorio.dev2392.app217365;

import android.text.Html;
import android.view.View;

final class HtmlSubjectClickListenerF implements View.OnClickListener {
	HtmlSubjectClickListenerF(Contact6973 contact, String subject, String html, String email) {
		this.contact = contact;
		this.subject = subject;
		this.html = html;
		this.email = email;
	}

	@Override
	public final void onClick(View v) {
		String mailSubject = subject;
		if (mailSubject.equals("")) {
			mailSubject = Html.fromHtml(html).toString();
		}
		// email holds the map location; without one, the map searches the plain text instead.
		if (!email.equals("")) {
			ContactIntents.showLocation(contact, email, mailSubject);
		} else {
			ContactIntents.showAddress(contact, Html.fromHtml(html).toString(), mailSubject);
		}
	}

	final Contact6973 contact;
	final String subject;
	final String html;
	final String email;
}
