package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenI_feed_url; a tap shows the item's content.
 */
public class RssFeedScreenI extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackI(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListenerI(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionI.SHOW_RSS_CONTENT;
    }
}
