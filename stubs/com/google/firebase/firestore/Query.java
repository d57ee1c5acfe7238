package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for a Firestore query: the first documents of one collection of the local store. */
public class Query {
    private final String path;
    private final long limit;

    Query(String path, long limit) {
        this.path = path;
        this.limit = limit;
    }

    public Query limit(long limit) {
        return new Query(path, limit);
    }

    /**
     * Reads the file anew on every call and returns an already finished task, while Firestore
     * queries its server and finishes later.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        String file = System.getProperty("firestore.data");
        if (file != null) {
            try {
                JSONObject store = new JSONObject(
                        new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                JSONArray collection = store.optJSONArray(path);
                for (int i = 0; collection != null && i < collection.length() && i < limit; i++) {
                    documents.add(new DocumentSnapshot(toMap(collection.getJSONObject(i))));
                }
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            data.put(key, value == JSONObject.NULL ? null : value);
        }
        return data;
    }
}
