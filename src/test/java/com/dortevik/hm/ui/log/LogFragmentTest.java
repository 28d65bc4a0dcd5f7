/*
 * Checks the log screens of the signed-in home activity against a stub server seeded with 25
 * sensor events. The system log tab must show the first 20 entries, newest first, and bring in the
 * other 5 when scrolled to its end. A device's own log must list only that device's entries. setUp
 * posts the events before the home screen opens, so its loads already see all of them. The helpers
 * find each fragment's list by fragment tag and poll the adapter while idling the main looper,
 * because rows arrive through bus events rather than on the test thread.
 */
package com.dortevik.hm.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.log.expand.ExpandedLogAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ActionCenterApi;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Home is not armed: 25 sensor events, front door and kitchen window in turn, raise no alarm.
        for (int i = 0; i < 25; i++) {
            // Even i posts device 101 and odd i posts 103, so i = 0, 2, …, 24 gives 101 thirteen
            // events and 103 the other twelve.
            ActionCenterApi.sensorEvent(app.server, TestApp.PHONE, i % 2 == 0 ? 101 : 103);
        }
        // Opened only after posting, so the server already holds all 25 events when the home
        // screen loads.
        home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
    }

    private ExpandedLogAdapter adapter(String tag) {
        // The cast expects the log list's adapter to be an ExpandedLogAdapter.
        return (ExpandedLogAdapter) list(tag).getAdapter();
    }

    private RecyclerView list(String tag) {
        // The fragment must already be added under this tag with its view created; otherwise the
        // lookup returns null and this line throws.
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.log_list);
    }

    /** Main-thread subscribers get a bus event a moment after the test's recorder: idles until the list has its rows. */
    private static void awaitRows(ExpandedLogAdapter logs, int count) throws InterruptedException {
        // Polls every 20 ms for up to 10 s. The loop stops only on an exact match, so an overshoot
        // keeps it waiting until the deadline, and the assert below then reports the actual count.
        long end = System.currentTimeMillis() + 10_000;
        while (logs.getGroupCount() != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, logs.getGroupCount());
    }

    private static void assertNewestFirst(ExpandedLogAdapter logs, int count) {
        for (int i = 1; i < count; i++) {
            // Strictly greater: two entries with the same time fail the check.
            assertTrue(logs.getDisplayedLog(i - 1).getTime() > logs.getDisplayedLog(i).getTime());
        }
    }

    @Test
    public void systemLogPagesOnScroll() throws InterruptedException {
        // The home screen's start loads land first: one that reached the tab before its first page would make it ask for every entry.
        TestApp.awaitQuiet(2_000);
        ((BottomNavigationView) home.findViewById(R.id.home_bottom_navigation)).setSelectedItemId(R.id.home_tab_log);
        ExpandedLogAdapter logs = adapter(HomeFragmentFactory.logTag);
        // 20 of the 25 posted events form the first page shown before any scroll.
        awaitRows(logs, 20);
        assertNewestFirst(logs, 20);

        // Scrolling to the last row is what asks for the next page.
        list(HomeFragmentFactory.logTag).scrollToPosition(logs.getItemCount() - 1);
        // 25 = the first 20 plus the remaining 5; the order check then spans both pages.
        awaitRows(logs, 25);
        assertNewestFirst(logs, 25);
    }

    @Test
    public void deviceLogShowsOnlyItsEntries() throws InterruptedException {
        Device door = null;
        for (Device device : ((IDeviceManager) ServiceManager.getInstance().getManager("device")).getDevices()) {
            // Scans the device manager's list for id 101; if there were several, the last one
            // would win.
            if (device.getDeviceId() == 101) door = device;
        }
        assertNotNull(door);
        home.openLog(door);
        // Idling lets openLog's fragment change commit, so the tag lookup below finds the device
        // log.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandedLogAdapter logs = adapter(HomeFragmentFactory.deviceLogTag);
        // 13 is the count of even i in 0..24, the events posted for device 101.
        awaitRows(logs, 13);
        for (int i = 0; i < 13; i++) {
            // Each row must carry the front door's message, so any row for device 103 would fail
            // here.
            assertEquals("Front door triggered", logs.getDisplayedLog(i).getMessage());
        }
    }
}
