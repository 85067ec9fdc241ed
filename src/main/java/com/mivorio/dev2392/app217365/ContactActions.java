package com.mivorio.dev2392.app217365;

import android.content.Context;

/**
 * The intents of ContactIntents under the names that the first contact screens use.
 */
final class ContactActions {

	static void launchAction(Context context, String number) {
		ContactIntents.dial(context, number);
	}

	static void composeMessage(Context context, String to, String subject, String body) {
		ContactIntents.sendEmail(context, to, subject, body);
	}

	/** ActivityNotFoundException reaches the caller. */
	static void openUrl(Context context, String url) {
		ContactIntents.openUrl(context, url);
	}

	/** Shows the exact location on a map. */
	static void showAddress(Context context, String location, String label) {
		ContactIntents.showLocation(context, location, label);
	}

	/** Searches a map for the address text. */
	static void searchAddress(Context context, String address, String label) {
		ContactIntents.showAddress(context, address, label);
	}
}
