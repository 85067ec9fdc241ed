/*
 * Adapts the activities held by an ActivityPickerModel into list rows for an ActivityChooserView,
 * with an optional footer row at the end. getCount, getItem and getItemViewType share the rules
 * for hiding the model's default activity, capping the row count at maxActivityCount and placing
 * the footer last. getView builds each row from those rules. Each setter calls
 * notifyDataSetChanged only when a value actually changes. getCount, getItem and the model getters
 * dereference dataModel, so setDataModel must be given a non-null model before the list is shown
 * or measured.
 */
package com.mivorio.dev2392.app217365;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
	
	/**
	 * Default cap on the number of activity rows; MAX_ACTIVITY_COUNT_UNLIMITED lifts the cap
	 * entirely.
	 */
	static final int MAX_ACTIVITY_COUNT_DEFAULT = 4;
	static final int MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;
	private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
	private static final int ITEM_VIEW_TYPE_FOOTER = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = 3;

	final ActivityChooserView owner;
	private ActivityPickerModel dataModel;

	private int maxActivityCount = MAX_ACTIVITY_COUNT_DEFAULT;
	private boolean showDefaultActivity;
	private boolean highlightDefault;
	private boolean showFooter;
	
/**
 * showDefaultActivity starts true, so the default activity is listed until
 * setShowDefaultAndHighlight turns it off.
 */
private ActivityChooserAdapter(final ActivityChooserView owner) {
super();
this.showDefaultActivity = true;
this.owner = owner;
}

ActivityChooserAdapter(final ActivityChooserView owner, final byte marker) {
this(owner);
}
	
/**
 * Measures every row and returns the widest measured width. The cap is lifted so getCount covers
 * all activities, and it is restored before returning. One row view is recycled across the loop
 * through getView's convertView, and each row is measured with UNSPECIFIED specs so it reports its
 * natural width.
 */
public int measureContentWidth() {
final int oldMaxActivityCount = maxActivityCount;
maxActivityCount = ActivityChooserAdapter.MAX_ACTIVITY_COUNT_UNLIMITED;
int contentWidth = 0;
View itemView = null;
final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
final int itemCount = getCount();
for (int i = 0; i < itemCount; i++) {
itemView = getView(i, itemView, null);
itemView.measure(widthMeasureSpec, heightMeasureSpec);
contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
}
maxActivityCount = oldMaxActivityCount;
return contentWidth;
}
	
public void setMaxActivityCount(final int maxActivityCount) {
if (this.maxActivityCount != maxActivityCount) {
this.maxActivityCount = maxActivityCount;
notifyDataSetChanged();
}
}

/**
 * The previous model is read from the owner's adapter. The owner's observer is moved to the new
 * model only while the owner is shown, and an IllegalStateException from unregistering is ignored.
 */
public void setDataModel(final ActivityPickerModel dataModel) {
final ActivityPickerModel oldDataModel = owner.adapter.dataModel;
if (oldDataModel != null && owner.isShown()) {
try {
oldDataModel.unregisterObserver(owner.model);
} catch (IllegalStateException e) {
}
}
this.dataModel = dataModel;
if (dataModel != null && owner.isShown()) {
dataModel.registerObserver(owner.model);
}
notifyDataSetChanged();
}

public void setShowFooter(final boolean showFooter) {
if (this.showFooter != showFooter) {
this.showFooter = showFooter;
notifyDataSetChanged();
}
}
	
public void setShowDefaultAndHighlight(final boolean showDefaultActivity, final boolean highlightDefault) {
if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefault) {
this.showDefaultActivity = showDefaultActivity;
this.highlightDefault = highlightDefault;
notifyDataSetChanged();
}
}

public ResolveInfo getDefaultActivity() {
return dataModel.getDefaultActivity();
}

public int getActivityCount() {
return dataModel.getActivityCount();
}

public int getMaxActivityCount() {
return maxActivityCount;
}

public ActivityPickerModel getDataModel() {
return dataModel;
}

public boolean isShowDefaultActivity() {
return showDefaultActivity;
}

/**
 * Example: 6 activities with a default and showDefaultActivity false give 5. The default cap of 4
 * reduces that to 4, and showFooter adds the footer for 5 rows.
 */
public int getCount() {
int modelMaxActivityCount = dataModel.getActivityCount();
if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
modelMaxActivityCount--;
}
int count = Math.min(modelMaxActivityCount, maxActivityCount);
if (showFooter)
count++;
return count;
}

public Object getItem(int position) {
Object item = null;
switch (getItemViewType(position)) {
case ActivityChooserAdapter.ITEM_VIEW_TYPE_ACTIVITY:
// With the default hidden, the model's first entry is skipped, so list position 0 reads model
// index 1.
if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
position++;
item = dataModel.getActivity(position);
break;
case ActivityChooserAdapter.ITEM_VIEW_TYPE_FOOTER:
item = null;
break;
default:
throw new IllegalArgumentException();
}
return item;
}
	
public long getItemId(final int position)  {
return position;
}
	
public int getItemViewType(final int position) {
// With showFooter, position getCount() - 1 is the footer and every other position is an activity.
if (showFooter && position == getCount() - 1) {
return ActivityChooserAdapter.ITEM_VIEW_TYPE_FOOTER;
}
else {
return ActivityChooserAdapter.ITEM_VIEW_TYPE_ACTIVITY;
}
}

public View getView(int position, View convertView, final ViewGroup parent) {
switch (getItemViewType(position)) {
case ActivityChooserAdapter.ITEM_VIEW_TYPE_ACTIVITY:
// A recycled view is reused for an activity row only if its id is R.id.abs__list_item; otherwise a
// new row is inflated.
if (convertView == null || convertView.getId() != R.id.abs__list_item) {
convertView = LayoutInflater.from(owner.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
}
final PackageManager packageManager = owner.context.getPackageManager();
final ImageView iconView = (ImageView)convertView.findViewById(R.id.abs__icon);
final ResolveInfo activity = (ResolveInfo)getItem(position);
iconView.setImageDrawable(activity.loadIcon(packageManager));
final TextView titleView = (TextView)convertView.findViewById(R.id.abs__title);
titleView.setText(activity.loadLabel(packageManager));
// Activation is touched only when highlighting is enabled. Then only the first row, and only while
// the default is shown and highlighted, is activated. Every other row is reset, since recycled
// views may carry an old state.
if (ActivityChooserView.highlightEnabled) {
if (showDefaultActivity && position == 0 && highlightDefault) {
convertView.setActivated(true);
}
else {
convertView.setActivated(false);
}
}
break;
case ActivityChooserAdapter.ITEM_VIEW_TYPE_FOOTER:
// After inflating, the footer row's id is set to ITEM_VIEW_TYPE_FOOTER. This lets a recycled
// footer keep its label, and the activity branch won't reuse it because its id then differs from
// R.id.abs__list_item.
if (convertView == null || convertView.getId() != ActivityChooserAdapter.ITEM_VIEW_TYPE_FOOTER) {
convertView = LayoutInflater.from(owner.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
convertView.setId(ActivityChooserAdapter.ITEM_VIEW_TYPE_FOOTER);
final TextView footerTitleView = (TextView)convertView.findViewById(R.id.abs__title);
footerTitleView.setText(owner.context.getString(R.string.abs__activity_chooser_view_see_all));
}
break;
default:
throw new IllegalArgumentException();
}
return convertView;
}
	
public int getViewTypeCount() {
return ActivityChooserAdapter.ITEM_VIEW_TYPE_COUNT;
}
	
}
