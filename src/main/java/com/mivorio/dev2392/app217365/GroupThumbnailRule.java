/*
 * Writes every matched attribute value of the group thumbnail element to thumb; FeedRules
 * registers it with only the url attribute.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

final class GroupThumbnailRule extends XPathRule {
    final FeedRules ruleSet;

    GroupThumbnailRule(FeedRules rssItemRules, RuleType method, String str, String... strArr) {
        super(method, str, strArr);
        this.ruleSet = rssItemRules;
    }

    @Override
    public final void handleParsedAttribute(int i, String value, Object sink) {
        ((FeedFieldSink) sink).put("thumb", value);
    }
}
