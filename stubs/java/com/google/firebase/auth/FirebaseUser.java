// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here), as far as the
// app reads it: the signed-in user, here always an anonymous one.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
