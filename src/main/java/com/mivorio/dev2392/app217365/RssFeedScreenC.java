package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenC_feed_url; a tap shows the item's content.
 */
public class RssFeedScreenC extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackC(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerC(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionC2.SHOW_RSS_CONTENT;
    }
}
