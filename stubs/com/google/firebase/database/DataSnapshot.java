// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: an unchanging copy of the data at one location.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** A node of the database tree: a String, Long, Double, Boolean or an unchanging Map, or null. */
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** The value as plain Java: a HashMap for a node with children, or the leaf itself, or null. */
    public Object getValue() {
        // Children keyed 0, 1, 2 and so on still give a HashMap here, where Firebase may give an
        // ArrayList.
        return toPlain(node);
    }

    public DataSnapshot child(String path) {
        Object found = node;
        String last = key;
        for (String segment : FirebaseDatabase.split(path)) {
            found = found instanceof Map ? ((Map<?, ?>) found).get(segment) : null;
            last = segment;
        }
        return new DataSnapshot(last, found);
    }

    public boolean hasChild(String path) {
        return child(path).node != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    private static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }
}
