// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves: the result type of a sign-in.
package com.google.firebase.auth;

/** The outcome of a sign-in; the app reads only whether it succeeded. */
public interface AuthResult {
}
