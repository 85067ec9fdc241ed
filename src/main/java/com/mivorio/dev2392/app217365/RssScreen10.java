package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen10_feed_url; a tap shows the item's content.
 */
public class RssScreen10 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback9(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener10(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction9.SHOW_RSS_CONTENT;
    }
}
