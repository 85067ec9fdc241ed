package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen13_feed_url; a tap shows the item's content.
 */
public class RssScreen13 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback12(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener13(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction12.SHOW_RSS_CONTENT;
    }
}
