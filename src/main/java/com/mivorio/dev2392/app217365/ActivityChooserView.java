package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * Two buttons for choosing an activity for the data model's intent: the default button starts the
 * first (most chosen) activity and a long press on it picks another default; the expand button
 * opens a popup listing the activities, with a "See all" footer when more remain.
 */
class ActivityChooserView extends FrameLayout {

	/**
	 * Rows are highlighted with View.setActivated, which exists from Honeycomb on.
	 */
	static final boolean highlightEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ActivityChooserAdapter adapter;
	/**
	 * Registered on the data model while this view is attached.
	 */
	final DataSetObserver model = new ActivityChooserDataObserver(this);
	private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final ChooserListener callbacks = new ChooserListener(this, (byte) 0);
	final View defaultActivityButton;
	private final ImageView defaultActivityImage;
	final View expandActivityButton;
	final ImageView expandActivityImage;
	private final int listPopupMaxWidth;
	private IcsListPopupWindow listPopupWindow;

	ActionProvider provider;
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * True while the popup is open to pick a new default rather than to start an activity.
	 */
	boolean selectingDefaultActivity;
	int initialActivityCount = ActivityChooserAdapter.MAX_ACTIVITY_COUNT_DEFAULT;

	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(callbacks);
		defaultActivityButton.setOnLongClickListener(callbacks);
		defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
		expandActivityButton = findViewById(R.id.abs__expand_activities_button);
		expandActivityButton.setOnClickListener(callbacks);
		expandActivityImage = (ImageView) expandActivityButton.findViewById(R.id.abs__image);
		adapter = new ActivityChooserAdapter(this, (byte) 0);
		adapter.registerDataSetObserver(new ChooserDataObserver(this));
		listPopupMaxWidth = Math.max(getResources().getDisplayMetrics().widthPixels / 2,
				getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	IcsListPopupWindow getListPopupWindow() {
		if (listPopupWindow == null) {
			listPopupWindow = new IcsListPopupWindow(getContext());
			listPopupWindow.setAdapter(adapter);
			listPopupWindow.setAnchorView(this);
			listPopupWindow.setModal(true);
			listPopupWindow.setOnItemClickListener(callbacks);
			listPopupWindow.setOnDismissListener(callbacks);
		}
		return listPopupWindow;
	}

	boolean isShowingPopup() {
		return getListPopupWindow().isShowing();
	}

	/**
	 * Lists at most maxActivityCount rows, the last of them a footer when more activities remain.
	 * The default activity is listed only while picking a default or while its button is hidden.
	 */
	void showPopupUnchecked(int maxActivityCount) {
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		final boolean defaultActivityButtonShown = defaultActivityButton.getVisibility() == VISIBLE;
		final int listedActivityCount = defaultActivityButtonShown ? adapter.getActivityCount() - 1 : adapter.getActivityCount();
		if (maxActivityCount != ActivityChooserAdapter.MAX_ACTIVITY_COUNT_UNLIMITED && listedActivityCount > maxActivityCount) {
			adapter.setShowFooter(true);
			adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			adapter.setShowFooter(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}
		final IcsListPopupWindow popupWindow = getListPopupWindow();
		if (!popupWindow.isShowing()) {
			if (selectingDefaultActivity || !defaultActivityButtonShown) {
				adapter.setShowDefaultAndHighlight(true, defaultActivityButtonShown);
			} else {
				adapter.setShowDefaultAndHighlight(false, false);
			}
			popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), listPopupMaxWidth));
			popupWindow.show();
			if (provider != null) {
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	void dismissPopup() {
		if (isShowingPopup()) {
			getListPopupWindow().dismiss();
			removeLayoutListener();
		}
	}

	/**
	 * The expand button works while there is a row to list; the default button shows the first
	 * activity once anything has been chosen.
	 */
	void updateAppearance() {
		expandActivityButton.setEnabled(adapter.getCount() > 0);
		if (adapter.getActivityCount() > 0 && !adapter.getDataModel().historicalRecords.isEmpty()) {
			defaultActivityButton.setVisibility(VISIBLE);
			defaultActivityImage.setImageDrawable(adapter.getDefaultActivity().loadIcon(context.getPackageManager()));
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter.getDataModel() != null) {
			adapter.getDataModel().registerObserver(model);
		}
	}

	/**
	 * The caught IllegalStateException tolerates a model that was set while this view was not
	 * shown, so it has no observer to remove.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter.getDataModel() != null) {
			try {
				adapter.getDataModel().unregisterObserver(model);
			} catch (IllegalStateException e) {
			}
		}
		removeLayoutListener();
	}

	private void removeLayoutListener() {
		final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
		}
	}
}
