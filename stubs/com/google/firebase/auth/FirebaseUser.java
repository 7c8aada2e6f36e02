// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves: a signed-in user (uid and email).
package com.google.firebase.auth;

/** A signed-in user. */
public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** The user's id, derived from the email address. */
    public String getUid() {
        return uid;
    }

    /** The email address the user signed in with. */
    public String getEmail() {
        return email;
    }
}
