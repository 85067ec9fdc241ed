package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen12_feed_url; a tap opens the item's link in the browser.
 */
public class RssScreen12 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback11(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener12(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction11.OPEN_LINK_IN_BROWSER;
    }
}
