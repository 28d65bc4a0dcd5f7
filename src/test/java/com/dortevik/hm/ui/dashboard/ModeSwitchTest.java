/*
 * Tests mode switching from the dashboard header, with a signed-in app and stub server from
 * TestApp.SignedIn, and the time picker that sets a switch-back. The first test selects Away and
 * advances the looper past the debounce. It then follows the server's confirmation and the polled
 * pushes through the header pager, the action center button, TimerService and the header timer
 * ring. It returns to Home before the exit delay ends and checks that each of those is torn down.
 * UiWait.until polls conditions that settle asynchronously. The second test taps the one-hour
 * option and expects a SwitchBackModeEvent.
 */
package com.dortevik.hm.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesCurrentUpdateEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.SwitchBackModeEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.service.TimerService;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.geofence.TimePickerActivity;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.modes.UiWait;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FcmHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 11: switching the current mode from the dashboard header, and the switch-back offer. */
@RunWith(RobolectricTestRunner.class)
public class ModeSwitchTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    private static Mode named(java.util.List<Mode> modes, String name) {
        for (Mode mode : modes) if (name.equals(mode.getName())) return mode;
        throw new AssertionError("no mode " + name);
    }

    @Test
    public void homeToAwayShowsGraceAndHeaderShowsAwayAfterServerConfirms() throws Exception {
        // the action center was active at the last fetch (its cached flag), so Away gets the arming grace
        ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().putBoolean("key_activate", true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Stores the activity controller on the rule's screen field.
        app.screen = home;
        HomeActivity activity = home.get();
        DashboardFragment dashboard = (DashboardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HomeFragmentFactory.dashboardTag);
        Mode away = named(TestApp.await(ModesListGetEvent.class).getModes(), "Away");

        dashboard.onModeSelected(away);
        // The toast must equal the text ModeUtils.getSwitchInfo builds for Away with 60 as its
        // last argument.
        assertEquals(ModeUtils.getSwitchInfo(activity, away, 60), ShadowToast.getTextOfLatestToast());
        // the switch is sent after the manager's two-second debounce
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Idling every looper also runs work posted off the main thread, so the switch request and
        // its reply can complete.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();

        ModesCurrentUpdateEvent confirmed = TestApp.await(ModesCurrentUpdateEvent.class);
        // A null message counts as empty, so the confirmation must carry no error text at all.
        assertEquals("", confirmed.getMessage() == null ? "" : confirmed.getMessage());
        assertEquals(away.getId(), confirmed.getMode().getId());
        // the server's CurrentModeChanged push, as the messaging host hands it to the app, refreshes the modes
        // once the manager has finished the switch; its arming push (Away's exit delay) starts the countdown
        IModesManager modes = (IModesManager) ServiceManager.getInstance().getManager("modes");
        UiWait.until(() -> !modes.isModesEnabled());
        FcmHost.poll(activity, app.server.baseUrl());
        ViewPager pager = dashboard.getView().findViewById(R.id.dashboard_header_view_pager);
        UiWait.until(() -> {
            EndlessPagerAdapter adapter = (EndlessPagerAdapter) pager.getAdapter();
            // The adapter is endless, so the pager's current item is first mapped to an index in
            // the adapter's mode list with getRealPosition before the name is read.
            return "Away".equals(adapter.getModes().get(adapter.getRealPosition(pager.getCurrentItem())).getName());
        });
        View button = activity.findViewById(R.id.home_action_center_button);
        UiWait.until(() -> button.getVisibility() == View.VISIBLE);
        // Robolectric records started services in order, and the next one must be TimerService.
        assertEquals(TimerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // back on the dashboard from another tab, the running countdown shows its ring
        BottomNavigationView tabs = activity.findViewById(R.id.home_bottom_navigation);
        // Switching to the modes tab and back to the dashboard. The fragment is then looked up
        // again by tag, because the one held earlier may not be the one now shown.
        tabs.setSelectedItemId(R.id.home_tab_modes);
        tabs.setSelectedItemId(R.id.home_tab_dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        DashboardFragment shown = (DashboardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HomeFragmentFactory.dashboardTag);
        View ring = shown.getView().findViewById(R.id.headerTimer);
        UiWait.until(() -> ring.getVisibility() == View.VISIBLE);

        // Home again before the exit delay is over: the countdown ends in the service, the button and the ring
        shown.onModeSelected(named(modes.getModes(), "Home"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Only the main looper is advanced this time, and then the Home confirmation is awaited.
        assertEquals("Home", TestApp.await(ModesCurrentUpdateEvent.class).getMode().getName());
        UiWait.until(() -> !modes.isModesEnabled());
        FcmHost.poll(activity, app.server.baseUrl());
        UiWait.until(() -> button.getVisibility() == View.GONE);
        // The next stopped service must be TimerService, and the ring must already be gone at that
        // point.
        assertEquals(TimerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void switchBackIsSetForTheChosenTime() {
        // The picker is launched with a long modeId of 12 and the mode name Away as intent extras.
        Intent intent = new Intent().putExtra("modeId", 12L).putExtra("modeName", "Away");
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, intent).setup().get();
        picker.findViewById(R.id.after1hour).performClick();
        // Tapping the one-hour option finishes the picker at once. The result arrives later as a
        // SwitchBackModeEvent, and its message becomes the failure text if the status is null.
        assertTrue(picker.isFinishing());
        SwitchBackModeEvent event = TestApp.await(SwitchBackModeEvent.class);
        assertNotNull(event.getMessage(), event.getSwitchBackStatus());
    }
}
