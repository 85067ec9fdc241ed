/*
 * Turns an Atom-style link element's attributes into the item's link field: rel and type are
 * stored as they arrive, and when href arrives it is written only if the stored values allow it.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

final class AtomLinkRule extends XPathRule {
    final FeedParser feedParser;

    AtomLinkRule(FeedParser feedParser, RuleType method, String str, String... strArr) {
        super(method, str, strArr);
        this.linkHref = "";
        this.linkRel = "";
        this.linkType = "";
        this.feedParser = feedParser;
    }
    /**
     * Kept across calls so the href case can read the rel and type stored by earlier calls.
     */
    private String linkHref;
    private String linkRel;
    private String linkType;

    @Override
    public final void handleParsedAttribute(int i, String str, Object obj) {
        FeedFieldSink feedFieldSink = (FeedFieldSink) obj;
        switch (i) {
            case 0:
                this.linkRel = str;
                return;
            case 1:
                this.linkType = str;
                return;
            case 2:
                // A null rel or type counts as a match; for example rel alternate with type
                // text/html is written, while rel enclosure is not.
                this.linkHref = str;
                // Only HTML links that point to the entry itself are used
                if ((this.linkType == null || this.linkType.equals("text/html")) && (this.linkRel == null || this.linkRel.equals("self") || this.linkRel.equals("alternate"))) {
                    feedFieldSink.put("link", str);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
