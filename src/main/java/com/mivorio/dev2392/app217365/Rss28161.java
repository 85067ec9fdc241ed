package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28161_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28161 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new FeedResetCallback(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new FeedSlotLongClick(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemActivateAction.OPEN_LINK_IN_BROWSER;
    }
}
