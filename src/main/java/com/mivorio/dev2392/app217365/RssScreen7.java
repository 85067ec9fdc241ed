package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen7_feed_url; a tap shows the item's content.
 */
public class RssScreen7 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback6(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener7(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction6.SHOW_RSS_CONTENT;
    }
}
