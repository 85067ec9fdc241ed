// A small working replacement of the outside com.xml.path.rules library (no registry serves it),
// written from the app's callers.
package com.xml.path.rules;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives a list of rules over an XML stream with a namespace-aware pull parser. A rule fires when
 * its path equals the current element's path; rules on the same path fire in list order.
 */
public class XPathParser {
    private final Map<String, List<XPathRule>> rulesByPath = new HashMap<String, List<XPathRule>>();

    public XPathParser(List<? extends XPathRule> rules) {
        for (XPathRule rule : rules) {
            List<XPathRule> list = rulesByPath.get(rule.getLocationPath());
            if (list == null) {
                list = new ArrayList<XPathRule>();
                rulesByPath.put(rule.getLocationPath(), list);
            }
            list.add(rule);
        }
    }

    /**
     * Parses the whole stream; a null encoding lets the parser detect it.
     */
    public void parse(InputStream in, String encoding, Object userObject) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, encoding);
        StringBuilder path = new StringBuilder();
        List<Integer> starts = new ArrayList<Integer>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                starts.add(path.length());
                path.append('/');
                String namespace = parser.getNamespace();
                if (namespace != null && namespace.length() > 0) {
                    path.append('[').append(namespace).append(']');
                }
                path.append(parser.getName());
                for (XPathRule rule : rulesAt(path)) {
                    if (rule.getType() == RuleType.ATTRIBUTE) {
                        String[] names = rule.getAttributeNames();
                        for (int i = 0; i < names.length; i++) {
                            rule.handleParsedAttribute(i, attributeValue(parser, names[i]), userObject);
                        }
                    } else if (rule.getType() == RuleType.TAG) {
                        rule.handleTag(true, userObject);
                    }
                }
            } else if (event == XmlPullParser.TEXT) {
                for (XPathRule rule : rulesAt(path)) {
                    if (rule.getType() == RuleType.CHARACTER) {
                        rule.handleParsedCharacters(parser.getText(), userObject);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                for (XPathRule rule : rulesAt(path)) {
                    if (rule.getType() == RuleType.TAG) {
                        rule.handleTag(false, userObject);
                    }
                }
                path.setLength(starts.remove(starts.size() - 1));
            }
        }
    }

    private List<XPathRule> rulesAt(StringBuilder path) {
        List<XPathRule> rules = rulesByPath.get(path.toString());
        return rules != null ? rules : new ArrayList<XPathRule>();
    }

    /**
     * "[uri]localName" reads the attribute in that namespace, a plain name the attribute without one.
     */
    private static String attributeValue(XmlPullParser parser, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return parser.getAttributeValue(name.substring(1, end), name.substring(end + 1));
        }
        return parser.getAttributeValue("", name);
    }
}
