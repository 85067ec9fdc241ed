package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreen8_feed_url; a tap opens the item's link in the app.
 */
public class RssFeedScreen8 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback8(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener8(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemClickAction8.OPEN_LINK_IN_APP;
    }
}
