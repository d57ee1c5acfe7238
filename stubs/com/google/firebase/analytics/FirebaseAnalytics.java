package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics: user properties are accepted and sent nowhere. */
public final class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setUserProperty(String name, String value) {
    }
}
