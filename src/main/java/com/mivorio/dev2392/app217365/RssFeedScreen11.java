package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen11_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreen11 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback11(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener11(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction11.OPEN_LINK_IN_APP;
    }
}
