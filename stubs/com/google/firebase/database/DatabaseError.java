// Stand-in for DatabaseError of the Firebase Realtime Database (not served here). The in-memory
// database never refuses a read, so none is ever made; the app only names the type.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
