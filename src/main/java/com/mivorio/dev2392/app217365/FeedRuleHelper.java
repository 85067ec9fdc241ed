package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathRule;

import java.util.ArrayList;

/**
 * Builds the rules that need no class of their own.
 */
final class FeedRuleHelper {
    /**
     * Adds a rule that writes the text at the path as the field.
     */
    static void addFieldRule(ArrayList rules, final String field, String path) {
        rules.add(new XPathRule(RuleType.CHARACTER, path) {
            @Override
            public void handleParsedCharacters(String text, Object sink) {
                ((FeedFieldSink) sink).put(field, text);
            }
        });
    }

    /**
     * Adds a rule that opens an item at the element's start and closes it at its end.
     */
    static void addItemRule(ArrayList rules, String path) {
        rules.add(new XPathRule(RuleType.TAG, path) {
            @Override
            public void handleTag(boolean isStartTag, Object sink) {
                if (isStartTag) {
                    ((FeedFieldSink) sink).startItem();
                } else {
                    ((FeedFieldSink) sink).endItem();
                }
            }
        });
    }
}
