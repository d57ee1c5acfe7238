package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for one Firestore document: its fields by name. */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
