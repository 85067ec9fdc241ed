/*
 * Builds the themed About dialog. It inflates the about_dialog layout and fills in the version,
 * developer and blurb text from HTML string resources. One AboutLinkListener is shared by the logo
 * and the banner. The analytics notice is shown only when Analytics reports analytics enabled for
 * the context. refreshAnalyticsNotice applies that same visibility rule again to a dialog that
 * already exists.
 */
package com.mivorio.dev2392.app217365;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
	
	/**
	 * Each view lookup below is null-checked, so any ID missing from the layout is simply skipped.
	 * The 'About Dialog'/'Shown' event is tracked when the dialog is built, not when it is
	 * displayed.
	 */
	final static AlertDialog createAboutDialog(final Context context) {
		String developerText = String.format("About %s", context.getString(R.string.app_name));

		// Inflation and the builder both use this wrapper, so the AboutDialog style reaches both
		// the content and the dialog.
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		LayoutInflater inflater = LayoutInflater.from(themedContext);
		View layout = inflater.inflate(R.layout.about_dialog, null);
		TextView textView = null;

		textView = (TextView)layout.findViewById(R.id.app_version);
		if (textView != null) {
			// The version is substituted into the resource before HTML parsing, and it is empty if
			// the package lookup fails.
			textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}

		textView = (TextView)layout.findViewById(R.id.app_developer);
		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
			textView.setVisibility(View.VISIBLE);
		}

		AboutLinkListener linkListener = new AboutLinkListener(context);

		View separatorView = layout.findViewById(R.id.about_separator);
		if (separatorView != null) {
			// The separator is hidden on every call, whatever the layout declares.
			separatorView.setVisibility(View.GONE);
		}

		textView = (TextView)layout.findViewById(R.id.about_mivorio);
		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
		}

		//attach a single listener to both the logo and the banner
		View mivorioLogo = layout.findViewById(R.id.mivorio_logo);
		if (mivorioLogo != null) {
			mivorioLogo.setOnClickListener(linkListener);
		}
		View banner = layout.findViewById(R.id.mivorio_banner);
		if (banner != null) {
			banner.setOnClickListener(linkListener);
		}

		View noticeView = layout.findViewById(R.id.analytics_notice);
		if (noticeView != null) {
			noticeView.setVisibility(Analytics.isAnalyticsEnabled(context) ? View.VISIBLE : View.GONE);
		}

		Analytics.trackAllEvent("About Dialog", "Shown", null);

		// The OK button has no listener, since AlertDialog dismisses itself when a button is
		// clicked.
		return new AlertDialog.Builder(themedContext)
				.setTitle(developerText)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon)
				.create();
	}
	
	/**
	 * Does nothing unless tracking is enabled globally. In that case the notice follows the
	 * per-context setting, as in createAboutDialog.
	 */
	static void refreshAnalyticsNotice(Dialog dialog) {
		if (Analytics.isTrackingEnabled()) {
			View noticeView = dialog.findViewById(R.id.analytics_notice);
			if (noticeView != null) {
				noticeView.setVisibility(Analytics.isAnalyticsEnabled(dialog.getContext()) ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	private static String getAppVersion(Context context) {
		PackageInfo pkg;
		try {
			pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Reached only when the package manager cannot resolve this app's own package name.
		return "";
	}
}
