package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen5_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreen5 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback5(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener5(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction5.OPEN_LINK_IN_APP;
    }
}
