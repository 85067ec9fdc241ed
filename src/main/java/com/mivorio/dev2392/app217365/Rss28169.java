package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28169_feed_url; a tap opens the item's link in the app.
 */
public class Rss28169 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssFeedRefreshListenerD(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssFeedItemLongClickListenerD(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionD.OPEN_LINK_IN_APP;
    }
}
