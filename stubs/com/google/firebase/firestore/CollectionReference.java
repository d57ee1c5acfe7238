package com.google.firebase.firestore;

/** Stand-in for a Firestore collection: a query over all of its documents. */
public final class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path, Long.MAX_VALUE);
    }
}
