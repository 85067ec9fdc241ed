package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen9_feed_url; a tap opens the item's link in the browser.
 */
public class RssScreen9 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback8(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener9(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction8.OPEN_LINK_IN_BROWSER;
    }
}
