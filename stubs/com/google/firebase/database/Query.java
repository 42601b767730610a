// Stand-in for Query of the Firebase Realtime Database (not served here): the children of one path,
// ordered by key or by a child's value, filtered by equalTo, cut by limitToLast.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final List<String> path;
    private final String orderByChild; // null: ordered by key
    private final boolean filtered;    // ordered, filtered or limited at all
    private final Object equalTo;
    private final int limitToLast;     // 0: no limit

    Query(List<String> path, String orderByChild, boolean filtered, Object equalTo, int limitToLast) {
        this.path = path;
        this.orderByChild = orderByChild;
        this.filtered = filtered;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String childPath) {
        return new Query(path, childPath, true, equalTo, limitToLast);
    }

    public Query orderByKey() {
        return new Query(path, null, true, equalTo, limitToLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderByChild, true, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderByChild, true, equalTo, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addListener(this, listener, true);
    }

    /** Removes the listener where it was added at this reference's path. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    /** The query's answer for the node at its path: the chosen children in query order. */
    Object result(Object node) {
        if (!filtered) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Values.KEY_ORDER.compare(a.getKey(), b.getKey());
        children.sort(orderByChild == null ? byKey
                : Comparator.<Map.Entry<String, Object>, Object>comparing(this::orderValue, Values::compare).thenComparing(byKey));
        if (equalTo != null) {
            children.removeIf(child -> Values.compare(orderValue(child), equalTo) != 0);
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            answer.put(child.getKey(), child.getValue());
        }
        return answer.isEmpty() ? null : answer;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderByChild == null) {
            return child.getKey();
        }
        Object value = child.getValue();
        for (String key : Values.split(orderByChild)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }
}
