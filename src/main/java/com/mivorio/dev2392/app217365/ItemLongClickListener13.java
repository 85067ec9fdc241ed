/*
 * Passes only the adapter position of a long-pressed list row to the held RssScreen13's
 * handleItemLongClick.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener13 implements AdapterView.OnItemLongClickListener {
    final RssScreen13 screen;

    ItemLongClickListener13(RssScreen13 rss) {
        this.screen = rss;
    }

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    this.screen.handleItemLongClick(position);
    // Returning true tells AdapterView the long click is consumed, so no ordinary click follows.
    return true;
  }
}
