// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: a location, optionally ordered, filtered and limited.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderChild;
    private final boolean orderKey;
    private final boolean filtered;
    private final String equalValue;
    private final int limitFirst;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, null, false, false, null, 0);
    }

    private Query(FirebaseDatabase database, List<String> path, String orderChild, boolean orderKey,
                  boolean filtered, String equalValue, int limitFirst) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.orderKey = orderKey;
        this.filtered = filtered;
        this.equalValue = equalValue;
        this.limitFirst = limitFirst;
    }

    /** Nothing to do: all the data is already in memory. */
    public void keepSynced(boolean keepSynced) {
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, false, filtered, equalValue, limitFirst);
    }

    public Query orderByKey() {
        return new Query(database, path, null, true, filtered, equalValue, limitFirst);
    }

    /** Keeps the children whose ordering value (the ordered child, or the key) equals value. */
    public Query equalTo(String value) {
        // Only the String form exists, so a child whose ordering value is a number or Boolean
        // never matches; Firebase also has equalTo for double and boolean values.
        return new Query(database, path, orderChild, orderKey, true, value, limitFirst);
    }

    /**
     * A limit of zero or less means no limit here, unlike Firebase, which throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        return new Query(database, path, orderChild, orderKey, filtered, equalValue, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, null, listener, true);
    }

    boolean isPlainLocation() {
        return orderChild == null && !orderKey && !filtered && limitFirst == 0;
    }

    String getKeyOfLocation() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children that the query keeps, in its order, from the node at its location. */
    LinkedHashMap<String, Object> select(Object node) {
        LinkedHashMap<String, Object> selected = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return selected;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) entry;
            if (!filtered || equalValue.equals(orderValue(child))) {
                children.add(child);
            }
        }
        if (orderChild != null) {
            // Children come in key order; a stable sort by the child value keeps that order
            // among equal values.
            Collections.sort(children, (a, b) -> FirebaseDatabase.compareValues(orderValue(a), orderValue(b)));
        }
        for (Map.Entry<String, Object> child : children) {
            if (limitFirst > 0 && selected.size() == limitFirst) {
                break;
            }
            selected.put(child.getKey(), child.getValue());
        }
        return selected;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderChild == null) {
            return child.getKey();
        }
        return new DataSnapshot(child.getKey(), child.getValue()).child(orderChild).getValue();
    }
}
