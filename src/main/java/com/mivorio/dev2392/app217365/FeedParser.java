package com.mivorio.dev2392.app217365;

import com.xml.path.rules.RuleType;
import com.xml.path.rules.XPathParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a feed into a FeedFieldSink: RSS 2.0 items by the given rule set, and Atom entries by the
 * Atom rules beside it, so one parse reads either kind of feed.
 */
public final class FeedParser {
    static final String ATOM = "[http://www.w3.org/2005/Atom]";

    private final FeedRules feedRules;

    public FeedParser(FeedRules feedRules) {
        this.feedRules = feedRules;
    }

    /**
     * Fetches the feed over HTTP and parses it. Any answer but HTTP 200 fails.
     */
    public FeedFieldSink load(String url) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return parse(in, null);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A null encoding lets the parser read it from the XML declaration.
     */
    public FeedFieldSink parse(InputStream in, String encoding) throws IOException, XmlPullParserException {
        FeedFieldSink sink = new FeedFieldSink();
        new XPathParser(buildRules()).parse(in, encoding, sink);
        return sink;
    }

    /**
     * A new list for each parse, because several rules keep state while one element is read.
     */
    ArrayList buildRules() {
        ArrayList rules = new ArrayList();
        addRules(rules, feedRules);
        addRules(rules, new AtomEntryRules());
        // The attribute order "rel", "type", "href" sets the indexes that AtomLinkRule switches on.
        rules.add(new AtomLinkRule(this, RuleType.ATTRIBUTE, AtomEntryRules.ENTRY + "/" + ATOM + "link", "rel", "type", "href"));
        return rules;
    }

    private static void addRules(ArrayList rules, FeedRules ruleSet) {
        for (Object entry : ruleSet.getFieldMap().entrySet()) {
            String field = (String) ((Map.Entry) entry).getKey();
            String path = (String) ((Map.Entry) entry).getValue();
            if (field.equals("ITEM")) {
                FeedRuleHelper.addItemRule(rules, path);
            } else {
                FeedRuleHelper.addFieldRule(rules, field, path);
            }
        }
        ruleSet.addExtraRules(rules);
        ruleSet.addMediaRules(rules, true, true);
        ruleSet.addGroupRules(rules);
    }

    /**
     * Maps Atom 1.0 entry elements to the same field names as RssItemRules.
     */
    static final class AtomEntryRules extends FeedRules {
        static final String ENTRY = "/" + ATOM + "feed/" + ATOM + "entry";

        @Override
        public Map getFieldMap() {
            Map fields = new HashMap();
            fields.put("title", ENTRY + "/" + ATOM + "title");
            fields.put("description", ENTRY + "/" + ATOM + "summary");
            fields.put("encoded", ENTRY + "/" + ATOM + "content");
            fields.put("pubdate", ENTRY + "/" + ATOM + "published");
            fields.put("updated", ENTRY + "/" + ATOM + "updated");
            fields.put("ITEM", ENTRY);
            return fields;
        }

        @Override
        public String getItemPath() {
            return ENTRY;
        }
    }
}
