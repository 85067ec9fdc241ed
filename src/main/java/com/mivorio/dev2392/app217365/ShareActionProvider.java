package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action: an ActivityChooserView over the apps that take the share intent, the
 * most chosen first, each choice kept in a private history file.
 */
public class ShareActionProvider extends ActionProvider {

	/**
	 * History file used until setShareHistoryFileName names another.
	 */
	public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

	private final Context context;
	private String shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		final ActivityChooserView chooserView = new ActivityChooserView(context);
		chooserView.adapter.setDataModel(ActivityPickerModel.getInstance(context, shareHistoryFileName));
		chooserView.provider = this;
		// The expand button shows the theme's share icon.
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outValue, true);
		chooserView.expandActivityImage.setImageResource(outValue.resourceId);
		chooserView.expandActivityImage.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));
		return chooserView;
	}

	public void setShareHistoryFileName(String shareHistoryFileName) {
		this.shareHistoryFileName = shareHistoryFileName;
	}

	/**
	 * Models are shared by file name, so the view made by onCreateActionView lists this intent's
	 * apps too.
	 */
	public void setShareIntent(Intent shareIntent) {
		ActivityPickerModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
	}
}
