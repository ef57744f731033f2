// Stand-in for Firebase Realtime Database (not served here): a small working replacement over a
// local JSON document, the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

/** Why a read failed (the document could not be read). */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
