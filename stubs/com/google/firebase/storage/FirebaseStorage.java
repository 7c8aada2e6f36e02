// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: entry point to a file store kept on this machine.
package com.google.firebase.storage;

/** The process-wide storage; files live in a local folder and are served over local HTTP. */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    /** The process-wide instance. */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** A reference to the root of the storage. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
