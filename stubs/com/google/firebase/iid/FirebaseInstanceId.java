// Stand-in for Firebase's FirebaseInstanceId (not served here): gives this install a random
// registration token, made once and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; Firebase may return null before a token exists.
     */
    public String getToken() {
        return token;
    }
}
