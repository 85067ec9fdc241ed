package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28185_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28185 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback185(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener185(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction185.OPEN_LINK_IN_BROWSER;
    }

    @Override
    int clickCase() {
        return RssActionMap185.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction185[clickAction().ordinal()];
    }
}
