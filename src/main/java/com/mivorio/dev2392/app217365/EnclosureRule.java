/*
 * Picks an image enclosure as the item's thumb: the type is stored at index 0, and the url at
 * index 1 is written only if that type contains image.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

final class EnclosureRule extends XPathRule {
    private String enclosureUrl = "";
    private String linkType = "";
    final FeedRules ruleSet;

    EnclosureRule(FeedRules rssItemRules, RuleType method, String str, String... strArr) {
        super(method, str, strArr);
        this.ruleSet = rssItemRules;
    }

    @Override
    public final void handleParsedAttribute(int i, String str, Object obj) {
        FeedFieldSink feedFieldSink = (FeedFieldSink) obj;
        String indexMessage = "handleParsedAttribute: " + i;
        // Cases follow the type, url, length list FeedRules passes in; length falls to default and
        // is ignored.
        switch (i) {
            case 0:
                this.linkType = str;
                String typeMessage = "link type: " + this.linkType;
                return;
            case 1:
                this.enclosureUrl = str;
                String urlMessage = "image enclosure url: " + this.enclosureUrl;
                String enclosureTypeMessage = "image enclosure type: " + this.linkType;
                // Example: type image/jpeg writes the url; audio/mpeg leaves thumb untouched.
                if (this.linkType != null && this.linkType.indexOf("image") != -1) {
                    feedFieldSink.put("thumb", str);
                    return;
                }
                return;
            default:
                String valueMessage = "link value: " + str;
                return;
        }
    }
}
