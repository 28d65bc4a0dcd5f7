/*
 * Checks that the remote-config processor returns the bundled defaults when nothing has been
 * fetched, and that a view model's screen event reaches analytics.
 */
package com.dortevik.hm.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.dortevik.hm.ui.home.DarwinUpgradeRequiredDialogViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigProcessorTest {

    @Test
    public void geofencingSettingsComeFromTheBundledDefaults() {
        FirebaseRemoteConfigProcessor config = FirebaseRemoteConfigProcessor.getInstance();
        // The expected defaults are 300_000 ms (five minutes) between geofence requests, a 60_000
        // ms (one minute) cross-edge delay, and no repeating worker.
        assertEquals(300_000, config.getGeoIntervalRequest());
        assertEquals(60_000, config.getGeoCrossEdgeDelay());
        assertFalse(config.isGeoUseRepeatWorker());
    }

    @Test
    public void screenEventsOfAViewModelReachAnalytics() {
        // The view model comes from Koin, which the application's start set up. After
        // onScreenShown, the last logged event must be open_screen labelled with this dialog's
        // screen.
        DarwinUpgradeRequiredDialogViewModel viewModel = KoinJavaComponent.get(DarwinUpgradeRequiredDialogViewModel.class);
        viewModel.onScreenShown();
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        FirebaseAnalytics.Event last = events.get(events.size() - 1);
        assertEquals("open_screen", last.name);
        assertEquals("darwin_upgrade_required", last.params.getString("screen_label"));
    }
}
