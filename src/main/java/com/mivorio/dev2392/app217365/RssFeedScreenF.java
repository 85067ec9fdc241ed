package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenF_feed_url; a tap shows the item's content.
 */
public class RssFeedScreenF extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackF(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerF(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionF2.SHOW_RSS_CONTENT;
    }
}
