// A small working replacement of the outside com.xml.path.rules library (no registry serves it),
// written from the app's callers.
package com.xml.path.rules;

/**
 * A rule on one absolute element path such as "/rss/channel/item/[http://search.yahoo.com/mrss/]thumbnail":
 * each step is an element's local name, preceded by its namespace URI in brackets when it has one.
 * Subclasses override the handler of their type; the others do nothing.
 */
public class XPathRule {
    private final RuleType type;
    private final String locationPath;
    private final String[] attributeNames;

    /**
     * Attribute names may also carry a namespace, as "[uri]localName".
     */
    public XPathRule(RuleType type, String locationPath, String... attributeNames) {
        this.type = type;
        this.locationPath = locationPath;
        this.attributeNames = attributeNames;
    }

    public RuleType getType() {
        return type;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    /**
     * ATTRIBUTE rules: called once per listed attribute, in the listed order, with null for an
     * attribute the element does not have.
     */
    public void handleParsedAttribute(int index, String value, Object userObject) {
    }

    /**
     * CHARACTER rules: called for each run of text directly inside the element.
     */
    public void handleParsedCharacters(String text, Object userObject) {
    }

    /**
     * TAG rules: called at the element's start tag and again at its end tag.
     */
    public void handleTag(boolean isStartTag, Object userObject) {
    }
}
