// Stand-in for Firebase Realtime Database (not served here): a small working replacement over a
// local JSON document, the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A node of the document: its key and its value (a JSONObject, JSONArray, string, number or null). */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The child nodes in document order; array elements are keyed by index, null ones skipped. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String childKey = keys.next();
                children.add(new DataSnapshot(childKey, object.opt(childKey)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
                }
            }
        }
        return children;
    }

    /**
     * Maps an object node onto a new instance of the class: each key sets the field of that name
     * (case aside), private ones included, converted to the field's type. Null when the node is
     * empty.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return value == null ? null : valueType.cast(value);
        }
        JSONObject object = (JSONObject) value;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            for (Class<?> c = valueType; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String name = keyFor(object, field.getName());
                    if (name == null || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(instance, object.isNull(name) ? null : object.optString(name));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(instance, object.optInt(name));
                    } else if (type == long.class || type == Long.class) {
                        field.set(instance, object.optLong(name));
                    } else if (type == double.class || type == Double.class) {
                        field.set(instance, object.optDouble(name));
                    } else if (type == float.class || type == Float.class) {
                        field.set(instance, (float) object.optDouble(name));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(instance, object.optBoolean(name));
                    }
                }
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't map " + key + " to " + valueType.getName(), e);
        }
    }

    private static String keyFor(JSONObject object, String fieldName) {
        if (object.has(fieldName)) {
            return fieldName;
        }
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            if (name.equalsIgnoreCase(fieldName)) {
                return name;
            }
        }
        return null;
    }
}
