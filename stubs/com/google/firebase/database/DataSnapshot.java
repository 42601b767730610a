// Stand-in for DataSnapshot of the Firebase Realtime Database (not served here): a fixed copy of one
// node of the in-memory tree, read raw or mapped onto an app class.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node; // children in the order they are given (by key, or a query's order)

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Long, Double, Boolean, Map of String to these, List (for keys 0..n), or null. */
    public Object getValue() {
        return Values.toRaw(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(Values.toRaw(node), valueType);
    }

    /** No priorities are kept. */
    public Object getPriority() {
        return null;
    }

    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : Values.split(path)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child);
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
