/*
 * Passes only the adapter position of a long-pressed list row to the held RssScreen12's
 * handleItemLongClick.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener12 implements AdapterView.OnItemLongClickListener {
    final RssScreen12 screen;

    ItemLongClickListener12(RssScreen12 rss) {
        this.screen = rss;
    }

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    this.screen.handleItemLongClick(position);
    // Returning true tells AdapterView the long click is consumed, so no ordinary click follows.
    return true;
  }
}
