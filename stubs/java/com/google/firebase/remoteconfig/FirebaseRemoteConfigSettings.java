// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings of firebase-config (not served
// by Maven Central). The app builds it with the defaults only.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
