/*
 * Reads a media content element's url and then its type, and when the type mentions image, writes
 * the stored url into the item's thumb field.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

final class ContentImageRule extends XPathRule {
    private String contentType;
    private String contentUrl;
    final FeedRules ruleSet;

    ContentImageRule(FeedRules rssItemRules, RuleType method, String str, String... strArr) {
        super(method, str, strArr);
        this.contentType = "";
        this.contentUrl = "";
        this.ruleSet = rssItemRules;
    }

    @Override
    public final void handleParsedAttribute(int i, String value, Object sink) {
        FeedFieldSink feedFieldSink = (FeedFieldSink) sink;
        switch (i) {
            case 0:
                // Stored until the type arrives; cases 0 and 1 follow the url, type order that
                // FeedRules passes in.
                this.contentUrl = value;
                return;
            case 1:
                this.contentType = value;
                // Substring test: image/jpeg or image/png both match, while video/mp4 writes
                // nothing.
                if (this.contentType != null && this.contentType.indexOf("image") != -1) {
                    feedFieldSink.put("thumb", this.contentUrl);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
