/*
 * Base for feed formats: a subclass supplies the item path and a field map, and the add methods
 * append XPath rules built from that path to the caller's list. Thumbnails, enclosures and media
 * group data all land in shared keys such as thumb on the item's sink, so a later match can
 * replace an earlier one.
 */
package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules {
    public abstract Map getFieldMap();

    public void addExtraRules(ArrayList arrayList) {
    }

    /**
     * The two flags switch on the group thumbnail rule and the media content rule; every other
     * rule here is always added.
     */
    public void addMediaRules(ArrayList rules, boolean addGroupRules, boolean addContentRules) {
        // The media namespace is matched twice, with and without a trailing slash, so either
        // spelling in a feed yields a thumb.
        rules.add(new ThumbnailRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        rules.add(new MrssThumbnailRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url"));
        String str = "Enclosure rule: " + getItemPath() + "/enclosure ";
        rules.add(new EnclosureRule(this, RuleType.ATTRIBUTE, getItemPath() + "/enclosure", "type", "url", "length"));
        if (addContentRules) {
            // Passes url before type, matching the case order in ContentImageRule.
            rules.add(new ContentImageRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
        }
        // Plain image elements under the item also feed thumb, through the image/url child or
        // through image itself.
        FeedRuleHelper.addFieldRule(rules, "thumb", getItemPath() + "/image/url");
        FeedRuleHelper.addFieldRule(rules, "thumb", getItemPath() + "/image");
        if (addGroupRules) {
            rules.add(new GroupThumbnailRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        }
    }

    public abstract String getItemPath();

    /**
     * Adds the media group rules: thumbnail, content link with its format attribute, upload time
     * and description.
     */
    public void addGroupRules(ArrayList rules) {
        rules.add(new GroupThumbnailFeedRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        rules.add(new GroupMediaLinkRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
        FeedRuleHelper.addFieldRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        FeedRuleHelper.addFieldRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
    }

    /**
     * For RssItemRules this is /rss/channel/item followed by the media group element.
     */
    public String getGroupPath() {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }
}
