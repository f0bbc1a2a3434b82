/*
 * Stand-in for Firebase Analytics (its AAR does not resolve with its dependencies): events are
 * only written to the Android log; nothing is kept or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() { }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation") // Bundle.get: the values are only printed
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(String.valueOf(name));
        if (params != null) {
            for (String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", sb.toString());
    }
}
