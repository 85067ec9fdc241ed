/*
 * RSS binding of the feed rules: items live at /rss/channel/item, the field map gives the XPath
 * for each item field, and the extra rules add the channel image and, when enabled, media content
 * links. The item path also anchors every media and group rule built in FeedRules.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssItemRules extends FeedRules {
    /**
     * Set once in the constructor; it gates only the MediaContentRule in addExtraRules.
     */
    private boolean mediaEnabled = false;

    public RssItemRules(boolean mediaEnabled) {
        this.mediaEnabled = mediaEnabled;
    }

    @Override
    public final Map getFieldMap() {
        // A new map on each call, so callers may change it freely; the ITEM key holds the item
        // element path itself rather than a field.
        Map hashMap = new HashMap();
        hashMap.put("title", "/rss/channel/item/title");
        hashMap.put("link", "/rss/channel/item/link");
        hashMap.put("description", "/rss/channel/item/description");
        hashMap.put("pubdate", "/rss/channel/item/pubDate");
        hashMap.put("duration", "/rss/channel/item/[http://www.itunes.com/dtds/podcast-1.0.dtd]duration");
        hashMap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        hashMap.put("ITEM", "/rss/channel/item");
        return hashMap;
    }

    @Override
    public final void addExtraRules(ArrayList arrayList) {
        // Added on every call; the channel image comes from outside the item path, unlike the
        // other rules.
        FeedRuleHelper.addFieldRule(arrayList, "channel_image", "/rss/channel/image/url");
        if (this.mediaEnabled) {
            arrayList.add(new MediaContentRule(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url"));
        }
    }

    @Override
    public final String getItemPath() {
        return "/rss/channel/item";
    }
}
