/*
 * Routes the chooser view's clicks, long clicks, list item clicks and popup dismissal to one
 * handler that reads and writes the view's fields. A plain click on the default button launches
 * that activity. The expand button or a long click opens the popup. The selectingDefaultActivity
 * flag, set before the popup opens, decides whether a later item click records a weight or
 * launches. Any view other than the expected buttons, and any unknown row type, throws
 * IllegalArgumentException.
 */
package com.mivorio.dev2392.app217365;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener,
    View.OnLongClickListener, AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener {
  private ChooserListener(final ActivityChooserView pActivityChooserView) {
    chooserView = pActivityChooserView;
  }

  /**
   * Delegates to the private constructor with the same view.
   */
  ChooserListener(final ActivityChooserView pActivityChooserView, final byte pEmpty) {
    this(pActivityChooserView);
  }

  @Override
  public void onClick(final View view) {
    // A click on the default button launches the default activity's intent, but only if
    // chooseActivity returns one.
    if (view == chooserView.defaultActivityButton) {
      chooserView.dismissPopup();
      final ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
      // The default activity is turned into its index in the data model, then chooseActivity on
      // that index gives the intent.
      final int index = chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
      final Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(index);
      if (launchIntent != null) {
        chooserView.context.startActivity(launchIntent);
      }
    } else if (view == chooserView.expandActivityButton) {
      // selectingDefaultActivity is set to false before the popup opens. onItemClick reads it to
      // decide between setting a default and launching.
      chooserView.selectingDefaultActivity = false;
      chooserView.showPopupUnchecked(chooserView.initialActivityCount);
    } else {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void onDismiss() {
    // Forwards the dismissal to any registered listener, then tells the provider its sub-UI is
    // hidden.
    if (chooserView.onDismissListener != null) {
      chooserView.onDismissListener.onDismiss();
    }
    if (chooserView.provider != null) {
      chooserView.provider.subUiVisibilityChanged(false);
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    final ActivityChooserAdapter adapter = (ActivityChooserAdapter) parent.getAdapter();
    final int itemViewType = adapter.getItemViewType(position);
    // Type 0 rows pick an activity and type 1 lists all with Integer.MAX_VALUE. Any other type
    // throws.
    switch (itemViewType) {
      case 0: {
        chooserView.dismissPopup();
        if (chooserView.selectingDefaultActivity) {
          // Row 0 is not reweighted. Only a later row gets recordWeight, and only while a default
          // is being chosen.
          if (position > 0) {
            chooserView.adapter.getDataModel().recordWeight(position);
          }
        } else {
          // When the default activity is hidden from the list, rows are shifted by one. Example:
          // row 0 then maps to data index 1.
          final int correctedIndex = chooserView.adapter.isShowDefaultActivity() ? position : position + 1;
          final Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(correctedIndex);
          if (launchIntent != null) {
            chooserView.context.startActivity(launchIntent);
          }
        }
      }
      break;
      case 1: {
        chooserView.showPopupUnchecked(Integer.MAX_VALUE);
      }
      break;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public boolean onLongClick(final View view) {
    if (view == chooserView.defaultActivityButton) {
      // The popup opens only when the adapter has entries. The method still returns true either
      // way, which consumes the long click.
      if (chooserView.adapter.getCount() > 0) {
        chooserView.selectingDefaultActivity = true;
        chooserView.showPopupUnchecked(chooserView.initialActivityCount);
      }
    } else {
      throw new IllegalArgumentException();
    }
    return true;
  }

  final ActivityChooserView chooserView;
}
