/*
 * Keeps an ActivityChooserView's popup consistent with the view's visibility after each layout
 * pass: the popup is dismissed if the view is hidden, and re-shown otherwise.
 */
package com.mivorio.dev2392.app217365;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView view) {
        this.chooserView = view;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.chooserView.isShowingPopup()) {
            // When the view is shown, the popup is re-shown so it follows the new layout, and the
            // provider, if any, is told that its sub-UI is visible.
            if (!this.chooserView.isShown()) {
                this.chooserView.getListPopupWindow().dismiss();
            } else {
                this.chooserView.getListPopupWindow().show();
                if (this.chooserView.provider != null) {
                    this.chooserView.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
