/*
 * Exercises the modes manager for the signed-in app that the TestApp.SignedIn rule provides, in
 * two cases: quick successive mode switches, and a schedule that clashes with an existing one.
 * Mode lists come from the manager's asynchronous listModes callback, which the test collects in a
 * queue. Switch and schedule results arrive as events, awaited through TestApp. Robolectric's main
 * looper only runs when the test idles it, so delayed work such as the switch debounce happens
 * only as far as the test advances the clock.
 */
package com.dortevik.hm.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesCurrentUpdateEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesScheduleAddEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.models.Mode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules the mode jobs rest on: the switch debounce and the schedule conflict. */
@RunWith(RobolectricTestRunner.class)
public class ModesManagerTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();
    private IModesManager modes;

    @Before
    public void setUp() throws Exception {
        // The cast fails at once with ClassCastException if the "modes" entry is some other
        // manager type.
        modes = (IModesManager) ServiceManager.getInstance().getManager("modes");
    }

    private List<Mode> serverModes() throws InterruptedException {
        LinkedBlockingQueue<ModesListGetEvent> lists = new LinkedBlockingQueue<>();
        modes.listModes(lists::add);
        // Waits up to ten seconds for the callback. If no list arrives, poll returns null and
        // getModes throws NullPointerException, which fails the test.
        return lists.poll(10, TimeUnit.SECONDS).getModes();
    }

    private static Mode named(List<Mode> modes, String name) {
        // Returns the first mode whose name matches exactly. A missing name fails the test with
        // AssertionError instead of returning null.
        for (Mode mode : modes) if (name.equals(mode.getName())) return mode;
        throw new AssertionError("no mode " + name);
    }

    @Test
    public void quickSwitchesSendOnlyTheLastMode() throws InterruptedException {
        List<Mode> list = serverModes();
        modes.addMode(named(list, "Away"));
        // Only one second passes, less than the debounce, so the Away switch is still pending when
        // Night replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        modes.addMode(named(list, "Night"));
        // The manager must still report isModesEnabled as true while Night's switch has not yet
        // been sent.
        assertTrue(modes.isModesEnabled());
        // 2100 ms after Night's request lets its debounce fire. Idling every looper afterwards
        // also drains work posted to loopers other than the main one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();

        ModesCurrentUpdateEvent event = TestApp.await(ModesCurrentUpdateEvent.class);
        assertEquals("Night", event.getMode().getName());
        // The server's freshly fetched list must show Night as current, and the manager's own
        // cached list must not show Away as current.
        assertTrue(named(serverModes(), "Night").isRunCurrent());
        assertFalse(named(modes.getModes(), "Away").isRunCurrent());
    }

    @Test
    public void overlappingScheduleIsRefusedWithTheServersMessage() throws InterruptedException {
        Mode night = named(serverModes(), "Night");
        Mode away = named(serverModes(), "Away");
        Mode.ModeSchedule first = new Mode.ModeSchedule();
        first.setStartTime("22:00");
        // Days is a bit mask. 2 | 8 is 10, so this schedule has two bits set.
        first.setDays(2 | 8);
        modes.createModeSchedule(night.getId(), first);
        assertNotNull(TestApp.await(ModesScheduleAddEvent.class).getSchedule());

        Mode.ModeSchedule clash = new Mode.ModeSchedule();
        clash.setStartTime("22:00");
        // Mask 8 shares a bit with the first schedule's 10 at the same 22:00 start, so the two
        // overlap.
        clash.setDays(8);
        modes.createModeSchedule(away.getId(), clash);
        ModesScheduleAddEvent refused = TestApp.await(ModesScheduleAddEvent.class);
        // A refusal arrives as an add event with no schedule and a non-empty message. Neither
        // mode's schedule list may change: Night keeps one schedule and Away has none.
        assertNull(refused.getSchedule());
        assertFalse(refused.getMessage().isEmpty());
        assertEquals(1, named(serverModes(), "Night").getRunSettings().getModeSchedules().size());
        assertTrue(named(serverModes(), "Away").getRunSettings().getModeSchedules().isEmpty());
    }
}
