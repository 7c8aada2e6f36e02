// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: one in-memory tree for the whole process. Writes change it at once;
// listeners hear of each change through callbacks posted to the main looper, never inside the
// call that registered them or wrote.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Keys that are 32-bit integers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    /** Digits of push keys, in ASCII order, so that later keys sort later. */
    private static final String KEY_DIGITS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final SecureRandom random = new SecureRandom();
    private final List<Registration> registrations = new ArrayList<>();
    /** The tree: null, a leaf (String, Long, Double, Boolean) or a TreeMap never changed once built. */
    private Object root;
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized String nextPushKey() {
        // Eight digits of a time in milliseconds that never repeats, then twelve random digits.
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) {
            key.append(KEY_DIGITS.charAt((int) ((lastPushTime >>> shift) & 63)));
        }
        for (int i = 0; i < 12; i++) {
            key.append(KEY_DIGITS.charAt(random.nextInt(64)));
        }
        return key.toString();
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, toNode(value, System.currentTimeMillis()));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    synchronized void listen(Query query, ChildEventListener childListener, ValueEventListener valueListener,
                             boolean once) {
        Registration registration = new Registration(query, childListener, valueListener);
        registration.start();
        if (!once) {
            registrations.add(registration);
        }
    }

    /** The listener hears nothing more, not even callbacks that are already posted. */
    synchronized void unlisten(Object listener) {
        // Every registration of the listener is removed, whatever query it was added on, unlike
        // Firebase, where removeEventListener on a query removes the listener only from that
        // query.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.childListener == listener || registration.valueListener == listener) {
                registration.removed = true;
                registrations.remove(registration);
            }
        }
    }

    synchronized DataSnapshot snapshot(List<String> path) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), get(path));
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** Orders values as the database does: null, false, true, numbers, text, then nodes by key. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** A copy of node with value set at path; the maps on the way are new, the rest is shared. */
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    /** Turns a written value into a tree node; empty maps and lists are nothing, like null. */
    private static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            return now;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(entry.getValue(), now);
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i), now);
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            // Only strings, numbers, booleans, maps and lists are taken, and anything else throws
            // IllegalArgumentException; Firebase also stores a plain Java object by its bean
            // properties and reports values it cannot store with a DatabaseException.
            throw new IllegalArgumentException("Cannot store a " + value.getClass().getName()
                    + ": only strings, numbers, booleans, maps and lists");
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    /** One listener on one query, with what it was last told. */
    private class Registration {
        private final Query query;
        private final ChildEventListener childListener;
        private final ValueEventListener valueListener;
        private LinkedHashMap<String, Object> children;
        private Object value;
        private volatile boolean removed;

        Registration(Query query, ChildEventListener childListener, ValueEventListener valueListener) {
            this.query = query;
            this.childListener = childListener;
            this.valueListener = valueListener;
        }

        void start() {
            if (childListener != null) {
                children = query.select(get(query.path));
                String previous = null;
                for (Map.Entry<String, Object> child : children.entrySet()) {
                    postAdded(child.getKey(), child.getValue(), previous);
                    previous = child.getKey();
                }
            } else {
                value = currentValue();
                final DataSnapshot snapshot = new DataSnapshot(query.getKeyOfLocation(), value);
                tell(() -> valueListener.onDataChange(snapshot));
            }
        }

        void update() {
            if (childListener != null) {
                LinkedHashMap<String, Object> now = query.select(get(query.path));
                for (Map.Entry<String, Object> old : children.entrySet()) {
                    if (!now.containsKey(old.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                        tell(() -> childListener.onChildRemoved(snapshot));
                    }
                }
                String previous = null;
                for (Map.Entry<String, Object> child : now.entrySet()) {
                    Object old = children.get(child.getKey());
                    if (old == null) {
                        postAdded(child.getKey(), child.getValue(), previous);
                    } else if (!old.equals(child.getValue())) {
                        final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                        final String previousKey = previous;
                        tell(() -> childListener.onChildChanged(snapshot, previousKey));
                    }
                    previous = child.getKey();
                }
                children = now;
            } else {
                Object now = currentValue();
                if (!Objects.equals(now, value)) {
                    value = now;
                    final DataSnapshot snapshot = new DataSnapshot(query.getKeyOfLocation(), now);
                    tell(() -> valueListener.onDataChange(snapshot));
                }
            }
        }

        private Object currentValue() {
            Object node = get(query.path);
            if (query.isPlainLocation()) {
                return node;
            }
            LinkedHashMap<String, Object> selected = query.select(node);
            return selected.isEmpty() ? null : Collections.unmodifiableMap(selected);
        }

        private void postAdded(String key, Object node, final String previous) {
            final DataSnapshot snapshot = new DataSnapshot(key, node);
            tell(() -> childListener.onChildAdded(snapshot, previous));
        }

        /** Posts a call to the listener, which is skipped if the listener is removed first. */
        private void tell(Runnable call) {
            post(() -> {
                if (!removed) {
                    call.run();
                }
            });
        }
    }
}
