// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves: a plain email/password sign-in kept in memory for this process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide sign-in state. Any well-formed email with a non-empty password signs in; the uid
 * is derived from the lower-cased email, so the same email always gets the same uid. Auth state
 * listeners are always called through the main looper.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    /** Told (posted) once after being added, then on each sign-in and sign-out. */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in if the email is well formed and the password is not empty; otherwise returns a
     * failed task and leaves the current user as it was.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Task<>(new IllegalArgumentException("The email address is badly formatted."));
        }
        if (password == null || password.isEmpty()) {
            return new Task<>(new IllegalArgumentException("The password is empty."));
        }
        // Any password is accepted; Firebase Auth checks it against the account and fails for
        // unknown emails.
        currentUser = new FirebaseUser(uidFor(email), email);
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    /** The listener hears nothing more, not even a call already posted. */
    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    /** 28 characters of URL-safe base64 of SHA-256 of the lower-cased email. */
    private static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            // Firebase Auth assigns uids on its side; this one comes from the email alone.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
