/*
 * Opens the about link from a click, and shows a short toast when no installed app can handle the
 * link. The URL comes from a string resource read at click time.
 */
package com.mivorio.dev2392.app217365;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the developer's site from the About dialog's logo and banner.
 */
final class AboutLinkListener implements View.OnClickListener {
	private final Context context;

	AboutLinkListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		try {
			ContactIntents.openUrl(context, context.getString(R.string.about_dialog_link_url));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
		}
	}
}
