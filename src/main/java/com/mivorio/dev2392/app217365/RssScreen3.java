package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.RssScreen3_feed_url; a tap opens the item's link in the browser.
 */
public class RssScreen3 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new ActionCallback2(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new ItemLongClickListener3(this);
    }

    @Override
    Enum<?> clickAction() {
        return ItemAction2.OPEN_LINK_IN_BROWSER;
    }
}
