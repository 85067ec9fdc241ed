package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a contact detail to another app.
 */
final class ContactIntents {

	/** Opens the dialer with the number filled in; calling is left to the user. */
	static void dial(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void performAction(Context context, String number) {
		dial(context, number);
	}

	/** Composes an e-mail; a context that is not an activity starts it in a new task. */
	static void sendEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(context, intent);
	}

	static void sendMessage(Context context, String to, String subject, String body) {
		sendEmail(context, to, subject, body);
	}

	/** Views the address in another app; ActivityNotFoundException reaches the caller. */
	static void openUrl(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Shows a location (coordinates or a place) on a map, with the label as its name. */
	static void showLocation(Context context, String location, String label) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(location + "(" + label + ")"))));
	}

	/** Searches a map for the address text; a search has no name of its own, so label goes unused. */
	static void showAddress(Context context, String address, String label) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
