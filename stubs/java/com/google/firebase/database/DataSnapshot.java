// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot: a copy of one node
// of the stand-in's tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The node as stored: a Map of children, a String, Boolean, Long or Double, or null. */
    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** The node's children fill the class's fields of the same names (the app's models have no setters). */
    public <T> T getValue(Class<T> valueType) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    Field field = valueType.getDeclaredField((String) entry.getKey());
                    field.setAccessible(true);
                    Object child = entry.getValue();
                    field.set(object, field.getType() == int.class ? ((Number) child).intValue() : child);
                } catch (NoSuchFieldException e) {
                    // a key the class does not hold is left out
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't make " + valueType.getName() + " from " + value, e);
        }
    }
}
