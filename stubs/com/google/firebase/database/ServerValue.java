// Stand-in for Firebase Realtime Database (not served here): a small working replacement over a
// local JSON document, the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

/** A value that setValue adds to the number stored at the path (0 when there is none). */
public class ServerValue {
    final long increment;

    private ServerValue(long increment) {
        this.increment = increment;
    }

    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
