package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28191_feed_url; a tap opens the item's link in the browser.
 */
public class Rss28191 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback191(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener191(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction191.OPEN_LINK_IN_BROWSER;
    }

    @Override
    int clickCase() {
        return RssActionMap191.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction191[clickAction().ordinal()];
    }
}
