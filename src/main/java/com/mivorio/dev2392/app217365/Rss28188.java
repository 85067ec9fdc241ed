package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28188_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28188 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback188(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener188(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction188.OPEN_LINK_IN_BROWSER;
    }

    @Override
    int clickCase() {
        return RssActionMap188.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction188[clickAction().ordinal()];
    }
}
