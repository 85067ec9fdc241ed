package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen4_feed_url; a tap shows the item's content.
 */
public class RssScreen4 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback3(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener4(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction3.SHOW_RSS_CONTENT;
    }
}
