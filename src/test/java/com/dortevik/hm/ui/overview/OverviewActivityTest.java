/*
 * One Robolectric test checks the first-run tour. It starts its own stub server and signs in
 * directly, without the signed-in rule. The first HomeActivity must start OverviewActivity for a
 * result, three taps on Next must finish it with RESULT_OK, and a second HomeActivity must not
 * start it again. The server is stopped in the finally block, even when an assertion fails.
 */
package com.dortevik.hm.ui.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

    @Test
    public void homeFirstShowingRunsTheTourOnceAndDoneReturns() throws Exception {
        // Gives the shadow media player a 1000 ms duration and no preparation delay for the raw
        // introduction video's resource URI, so the tour's video can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dortevik.hm/" + R.raw.introduction_video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        HmServer server = TestApp.startServer();
        try {
            TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The first activity started for a result must be the tour, with request code 999.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(999, started.requestCode);
            assertEquals(OverviewActivity.class.getName(), started.intent.getComponent().getClassName());

            OverviewActivity tour = Robolectric.buildActivity(OverviewActivity.class, started.intent).setup().get();
            for (int i = 0; i < 3; i++) {
                tour.findViewById(R.id.overview_next).performClick();
            }
            assertTrue(tour.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(tour).getResultCode());

            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ShadowActivity.IntentForResult next = shadowOf(again).getNextStartedActivityForResult();
            // Passes if nothing more was started for a result, or if what was started is not the
            // tour.
            assertTrue(next == null || !OverviewActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        } finally {
            server.stop();
        }
    }
}
