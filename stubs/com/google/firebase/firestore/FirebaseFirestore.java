package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore: a small local document store in place of the server. Its
 * collections are read from the JSON file that the system property "firestore.data" names, an
 * object of collection names each holding an array of documents, e.g.
 * {"magic_ball_config": [{"show-oto-on-app-starts": true, "promotionImage": "..."}]}.
 * Without the property every collection is empty; a file that cannot be read fails the query.
 */
public final class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
