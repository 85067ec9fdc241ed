/*
 * Writes each matched attribute of an item's media content element into media_link, whatever its
 * index; RssItemRules adds it, with only url, when media is enabled.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

final class MediaContentRule extends XPathRule {
    final RssItemRules ruleSet;

    MediaContentRule(RssItemRules rssItemRules, RuleType method, String contentPath, String... attributeNames) {
        super(method, contentPath, attributeNames);
        this.ruleSet = rssItemRules;
    }

    @Override
    public final void handleParsedAttribute(int i, String value, Object sink) {
        ((FeedFieldSink) sink).put("media_link", value);
    }
}
