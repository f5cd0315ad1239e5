// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase: one in-memory tree
// (nested TreeMaps of String, Boolean, Long, Double); value listeners fire on the main thread when added and
// after every change at, above or below their path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    // The root node is held under the key "" so that every path, the root's too, has a parent.
    private final Map<String, Object> holder = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        String[] keys = ("/" + path).split("/", -1);
        Map<String, Object> node = holder;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        Object tree = toTree(value);
        if (tree == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], tree);
        }
        for (Object[] registered : listeners) {
            String listenerPath = (String) registered[0];
            if (isWithin(path, listenerPath) || isWithin(listenerPath, path)) {
                fire(listenerPath, (ValueEventListener) registered[1]);
            }
        }
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        fire(path, listener);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[0].equals(path) && listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    private synchronized boolean isListening(String path, ValueEventListener listener) {
        for (Object[] registered : listeners) {
            if (registered[0].equals(path) && registered[1] == listener) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    /** Posts a snapshot of the path as it is now; it is dropped if the listener is removed before it runs. */
    private void fire(final String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(toTree(get(path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isListening(path, listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        Object node = holder;
        for (String key : ("/" + path).split("/", -1)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A fresh tree of a value: Maps of Strings, Booleans, Longs and Doubles. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            put(tree, String.valueOf(entry.getKey()), entry.getValue());
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void put(Map<String, Object> tree, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            tree.put(key, child);
        }
    }
}
