package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen6_feed_url; a tap opens the item's link in the browser.
 */
public class RssScreen6 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback5(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener6(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction5.OPEN_LINK_IN_BROWSER;
    }
}
