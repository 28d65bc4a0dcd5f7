/*
 * Lazily creates one shared wrapper around Firebase Remote Config. On first use it applies default
 * settings and the XML defaults, then starts a fetch that accepts cached values up to 3600 seconds
 * old. When that fetch succeeds, the fetched values are activated. The getters read fixed keys,
 * and the two geo timing getters convert the stored seconds to milliseconds.
 */
package com.dortevik.hm.core.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dortevik.hm.R;

import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseRemoteConfigProcessor {
    private static FirebaseRemoteConfigProcessor instance;
    private final FirebaseRemoteConfig remoteConfig;

    private FirebaseRemoteConfigProcessor() {

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder()
                        .build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetch(3600L)
                .addOnCompleteListener(task -> onFetchComplete(task));
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance and start only one
     * fetch.
     */
    public static synchronized FirebaseRemoteConfigProcessor getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfigProcessor();
        }
        return instance;
    }

    private void onFetchComplete(Task task) {
        if (task.isSuccessful()) {
            // Fetched values take effect only after activation, and a failed fetch leaves the
            // current values in use.
            remoteConfig.activate();
        }
    }

    public long getGeoCrossEdgeDelay() {
        // Seconds to milliseconds; e.g. a stored 5 returns 5000.
        return 1000 * remoteConfig.getLong("geo_cross_edge_delay");
    }

    public long getGeoIntervalRequest() {
        return 1000 * remoteConfig.getLong("geo_interval_request");
    }

    public boolean isGeoUseRepeatWorker() {
        return remoteConfig.getBoolean("geo_use_repeat_worker");
    }

    public boolean isGeoUseWifiSwitch() {
        return remoteConfig.getBoolean("geo_use_wifi_switch");
    }
}
