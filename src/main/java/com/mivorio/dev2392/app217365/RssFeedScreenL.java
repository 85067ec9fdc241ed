package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssFeedScreenL_feed_url; a tap shows the item's content.
 */
public class RssFeedScreenL extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallbackL(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener1(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemActionL.SHOW_RSS_CONTENT;
    }
}
