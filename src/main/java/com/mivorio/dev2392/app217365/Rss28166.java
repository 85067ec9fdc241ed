package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28166_feed_url; a tap opens the item's link in the app.
 */
public class Rss28166 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssFeedRefreshListenerA(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssFeedItemLongClickListenerA(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionA.OPEN_LINK_IN_APP;
    }
}
