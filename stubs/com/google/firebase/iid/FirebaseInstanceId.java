/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served by any registry here). There is no
 * Firebase back end to register with, so no token is ever issued: getToken answers null, which the callers handle.
 * Not the vendor's code.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token; null while none has been issued (always, here). */
    public String getToken() {
        return null;
    }
}
