package com.flurry.android;

import android.content.Context;

/** Stand-in for the Flurry analytics agent: building it starts nothing and sends nothing. */
public final class FlurryAgent {
    public static class Builder {
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
