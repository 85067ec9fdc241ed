/*
 * Passes a long press on a list row to RssFeedScreen5.handleItemLongClick with the row position;
 * returning true tells the list the press was consumed.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;
import android.widget.AdapterView;

final class RssItemLongClickListener5 implements AdapterView.OnItemLongClickListener
{
    final RssFeedScreen5 host;

    RssItemLongClickListener5(RssFeedScreen5 host)
    {
        this.host = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        host.handleItemLongClick(position);
        return true;
    }
}
