/*
 * Takes a media group's content url and its format attribute, and writes the url as media_link
 * only when the format equals the string 5.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

final class GroupMediaLinkRule extends XPathRule {
    private String format = "";
    private String mediaLink = "";
    final FeedRules ruleSet;

    GroupMediaLinkRule(FeedRules rssItemRules, RuleType method, String str, String... strArr) {
        super(method, str, strArr);
        this.ruleSet = rssItemRules;
    }

    @Override
    public final void handleParsedAttribute(int i, String value, Object obj) {
        FeedFieldSink feedFieldSink = (FeedFieldSink) obj;
        switch (i) {
            case 0:
                this.mediaLink = value;
                return;
            case 1:
                this.format = value;
                // Any other format, or a null one, leaves media_link unset; the url from index 0
                // has to arrive first for the right value to be written.
                if (this.format != null && this.format.equals("5")) {
                    feedFieldSink.put("media_link", this.mediaLink);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
