/*
 * Builds an email from three string resources (address, subject, body), hands it to
 * ContactIntents.sendEmail, then records an Email event with the address and subject plus an Email
 * page view.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.content.res.Resources;

public class Email5447 {

	public void runIntent(Context context) {

		Resources resources = context.getApplicationContext().getResources();

		String address = resources.getString(R.string.Email5447_address);
		String subject = resources.getString(R.string.Email5447_subject);

		ContactIntents.sendEmail(context,
			address,
			subject,
			resources.getString(R.string.Email5447_text));

		Analytics.trackEvent("Email", address, subject);
		Analytics.trackPage("Email");

	}

}
