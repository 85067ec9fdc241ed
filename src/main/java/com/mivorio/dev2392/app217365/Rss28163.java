package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28163_feed_url; a tap opens the item's link in the app.
 */
public class Rss28163 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedApplyCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedCardLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemSelectAction.OPEN_LINK_IN_APP;
    }
}
