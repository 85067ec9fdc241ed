/*
 * Forwards every data-set change from the observed adapter to the chooser view's updateAppearance,
 * after the base DataSetObserver handling.
 */
package com.mivorio.dev2392.app217365;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver
{

    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView activitychooserview)
    {
        view = activitychooserview;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        view.updateAppearance();
    }
}
