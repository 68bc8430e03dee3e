/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served by any registry here). There is no
 * Firebase back end to register with, so the instance makes its own registration token: a random one, the first time
 * it is asked for on this install, kept in the app's data and answered again after. Not the vendor's code.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token of this install. */
    public synchronized String getToken() {
        SharedPreferences store = ActivityThread.currentApplication()
                .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        // Never null, unlike Firebase, which gives null until a token arrives.
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).commit();
        }
        return token;
    }
}
