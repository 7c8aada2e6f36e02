// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves: the result of a sign-in.
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public interface AuthResult {
    /** The user who is now signed in. */
    FirebaseUser getUser();
}
