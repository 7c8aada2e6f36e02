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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Process-wide sign-in state. Any well-formed email with a non-empty password signs in; the uid
 * is derived from the lower-cased email so the same email always gets the same uid. Auth state
 * listeners are always posted to the main looper.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<Registration> registrations = new ArrayList<>();
    private FirebaseUser currentUser;

    /** Notified (posted) once after being added and then on each sign-in and sign-out. */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    /** The process-wide instance. */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in if {@code email} is well formed and {@code password} is not empty; otherwise
     * returns a failed task and leaves the current user unchanged.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Task<>(new IllegalArgumentException("The email address is badly formatted."));
        }
        if (password == null || password.isEmpty()) {
            return new Task<>(new IllegalArgumentException("The password is empty."));
        }
        FirebaseUser user = new FirebaseUser(uidFor(email), email);
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        return new Task<>(null);
    }

    /** Signs out; listeners are notified if a user was signed in. */
    public void signOut() {
        synchronized (this) {
            if (currentUser == null) {
                return;
            }
            currentUser = null;
        }
        notifyListeners();
    }

    /** Adds a listener; it is called (posted) once now and then on each sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        Objects.requireNonNull(listener, "listener");
        Registration registration = new Registration(listener);
        synchronized (this) {
            registrations.add(registration);
        }
        post(registration);
    }

    /** Removes a listener; it gets no further calls, including ones already posted. */
    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.listener == listener) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    private void notifyListeners() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) {
            post(registration);
        }
    }

    private void post(Registration registration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) {
                registration.listener.onAuthStateChanged(this);
            }
        });
    }

    /** 28 characters of URL-safe base64 of SHA-256 of the lower-cased email. */
    private static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One addAuthStateListener call; inactive once removed. */
    private static final class Registration {
        final AuthStateListener listener;
        volatile boolean active = true;

        Registration(AuthStateListener listener) {
            this.listener = listener;
        }
    }
}
