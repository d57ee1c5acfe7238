package com.google.firebase.firestore;

/** Stand-in for the Firestore settings; the local document store keeps nothing to persist. */
public final class FirebaseFirestoreSettings {
    public static final class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
