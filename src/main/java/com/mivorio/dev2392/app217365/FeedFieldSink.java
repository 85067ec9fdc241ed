package com.mivorio.dev2392.app217365;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the fields the rules report: one map per item, and a channel map for values outside
 * any item. Null and blank values are dropped, and the first value of a field wins, so the order
 * in which rules are added sets their priority.
 */
public class FeedFieldSink {
    private final Map<String, String> channel = new HashMap<String, String>();
    private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private Map<String, String> item;

    void startItem() {
        item = new HashMap<String, String>();
        items.add(item);
    }

    void endItem() {
        item = null;
    }

    public void put(String field, String value) {
        if (value == null || value.trim().length() == 0) {
            return;
        }
        Map<String, String> fields = item != null ? item : channel;
        if (!fields.containsKey(field)) {
            fields.put(field, value.trim());
        }
    }

    public List<Map<String, String>> getItems() {
        return items;
    }

    public Map<String, String> getChannel() {
        return channel;
    }
}
