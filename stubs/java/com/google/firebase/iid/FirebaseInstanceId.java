// Stand-in for com.google.firebase.iid.FirebaseInstanceId of firebase-iid, which talks to Google's
// servers. Its id is the installation id, which the FirebaseInstallations stand-in makes on the device.
package com.google.firebase.iid;

import com.google.firebase.installations.FirebaseInstallations;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The installation id of this app instance (the default FirebaseApp must be initialized). */
    public String getId() {
        return FirebaseInstallations.getInstance().getId().getResult();
    }
}
