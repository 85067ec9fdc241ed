package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28194_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28194 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback194(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener194(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction194.OPEN_LINK_IN_BROWSER;
    }

    @Override
    int clickCase() {
        return RssActionMap194.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction194[clickAction().ordinal()];
    }
}
