/*
 * Passes only the adapter position of a long-pressed row to the held RssScreen3's
 * handleItemLongClick.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener3 implements AdapterView.OnItemLongClickListener {
    final RssScreen3 screen;

    ItemLongClickListener3(RssScreen3 rss) {
        this.screen = rss;
    }

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    this.screen.handleItemLongClick(position);
    // Returning true tells AdapterView the long click is consumed, so no ordinary click follows.
    return true;
  }
}
