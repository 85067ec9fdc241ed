package com.mivorio.dev2392.app217365;

import android.widget.AdapterView;

/**
 * An RSS screen on R.string.Rss28184_feed_url; a tap opens the item's link in the app.
 */
public class Rss28184 extends RssFeedActivity {

    @Override
    RefreshCallback createRefreshCallback() {
        return new RssRefreshCallback184(this);
    }

    @Override
    AdapterView.OnItemLongClickListener createLongClickListener() {
        return new RssItemLongClickListener184(this);
    }

    @Override
    Enum<?> clickAction() {
        return RssItemAction184.OPEN_LINK_IN_APP;
    }

    @Override
    int clickCase() {
        return RssActionMap184.$SwitchMap$com$mivorio$dev2392$app217365$RssItemAction184[clickAction().ordinal()];
    }
}
