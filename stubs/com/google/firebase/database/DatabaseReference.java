// Stand-in for Firebase Realtime Database (not served here): a small working replacement over a
// local JSON document, the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A slash-separated path into the document. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Reads the node once and delivers it on the main thread, after the caller returns. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            Object node = database.read();
            String key = null;
            for (String part : parts()) {
                node = childOf(node, part);
                key = part;
            }
            DataSnapshot snapshot = new DataSnapshot(key, node);
            main.post(() -> listener.onDataChange(snapshot));
        } catch (Exception e) {
            DatabaseError error = new DatabaseError(e.toString());
            main.post(() -> listener.onCancelled(error));
        }
    }

    /** Writes the value at this path, creating the nodes above it; an increment adds to the number there. */
    public void setValue(Object value) {
        synchronized (database) {
            try {
                JSONObject document = database.read();
                Object parent = document;
                String[] parts = parts();
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = childOf(parent, parts[i]);
                    if (!(next instanceof JSONObject || next instanceof JSONArray)) {
                        next = put(parent, parts[i], new JSONObject());
                    }
                    parent = next;
                }
                String key = parts[parts.length - 1];
                if (value instanceof ServerValue) {
                    Object old = childOf(parent, key);
                    value = (old instanceof Number ? ((Number) old).longValue() : 0) + ((ServerValue) value).increment;
                }
                put(parent, key, JSONObject.wrap(value));
                database.write(document);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A child of an object by key, or of an array (as Firebase stores numbered keys) by index. */
    private static Object childOf(Object node, String key) {
        if (node instanceof JSONArray) {
            return key.matches("\\d+") ? ((JSONArray) node).opt(Integer.parseInt(key)) : null;
        }
        return node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
    }

    private static Object put(Object node, String key, Object value) throws JSONException {
        if (node instanceof JSONArray) {
            ((JSONArray) node).put(Integer.parseInt(key), value);
        } else {
            ((JSONObject) node).put(key, value);
        }
        return value;
    }

    private String[] parts() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }
}
