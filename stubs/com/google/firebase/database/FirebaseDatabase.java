// Stand-in for Firebase Realtime Database (not served here): a small working replacement over a
// local JSON document, the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Reads the whole document fresh; throws when no file is set or it can't be read. */
    synchronized JSONObject read() throws IOException, JSONException {
        String name = System.getProperty("firebase.database.file");
        if (name == null) {
            throw new IOException("firebase.database.file is not set");
        }
        return new JSONObject(new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
    }

    synchronized void write(JSONObject document) throws IOException, JSONException {
        Files.write(new File(System.getProperty("firebase.database.file")).toPath(),
                document.toString(2).getBytes(StandardCharsets.UTF_8));
    }
}
