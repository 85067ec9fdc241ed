/*
 * Passes a long press on a list row to Rss28171.handleItemLongClick with the row position;
 * returning true tells the list the press was consumed.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class RssItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final Rss28171 host;

    RssItemLongClickListener(Rss28171 host)
    {
        this.host = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        host.handleItemLongClick(position);
        return true;
    }
}
