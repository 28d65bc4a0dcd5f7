/*
 * Exercises the action center for a signed-in account on the server stub through three scenarios.
 * The first raises an alarm from a sensor and disarms it with the PIN. The second follows the home
 * button through an arming countdown, an alarm and a scheduled mode switch. The third sounds the
 * siren by hand and then ceases it. State reaches the app by two paths: bus events from the
 * managers, which TestApp.await collects, and server pushes delivered by FcmHost.poll. UI checks
 * then poll with looper drains, because main-thread subscribers only see each event after the
 * test's recorder.
 */
package com.dortevik.hm.ui.siren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ActionCenterPinCodeUpdateEvent;
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent;
import com.dortevik.hm.core.events.ActionCenterUpdatePutEvent;
import com.dortevik.hm.core.events.DeviceLogsGetEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.ActionCenterButton;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.log.expand.ExpandedLogAdapter;
import com.dortevik.hm.ui.modes.UiWait;
import com.google.firebase.messaging.FcmHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.ActionCenterApi;
import stubs.server.ServerControl;

@RunWith(RobolectricTestRunner.class)
public class ActionCenterLogFragmentTest {

    /**
     * The rule signs in before each test and exposes the server through app.server.
     */
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    private IActionCenterManager actionCenter() {
        // The manager is looked up from the service manager by key on every call rather than being
        // kept in a field.
        return (IActionCenterManager) ServiceManager.getInstance().getManager("action_center");
    }

    /** Away without its exit delay (the siren's per-mode delay), then the keypad arms it. */
    private void armAway() {
        Mode away = new Mode(12);
        LinkedBlockingQueue<ModesUpdateEvent> saved = new LinkedBlockingQueue<>();
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).submitMode(away, saved::add);
        try {
            // take blocks until the save callback has delivered its event, and the assertion
            // requires that answer to carry a mode.
            assertTrue(saved.take().getMode() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The keypad arms only after the saved mode has been answered, so the server arms with the
        // saved settings.
        ActionCenterApi.keypad(app.server, TestApp.PHONE, "1234", "Away");
    }

    /** Main-thread subscribers get a bus event a moment after the test's recorder: idles until the text shows. */
    private static void awaitText(String expected, TextView view) throws InterruptedException {
        // Each round sleeps 20 ms so work on other threads can deliver, then drains the main
        // looper, for at most ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!expected.contentEquals(view.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout this assertion fails with the text that is actually shown.
        assertEquals(expected, view.getText().toString());
    }

    /** Idles until the newest entry of the log list reads the text. */
    private static void awaitNewestLog(String expected, ExpandedLogAdapter logs) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The empty-list test comes first because getDisplayedLog(0) needs at least one entry.
        while ((logs.getGroupCount() == 0 || !expected.equals(logs.getDisplayedLog(0).getMessage())) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty list is reported as "an empty list" instead of failing on index 0.
        assertEquals(expected, logs.getGroupCount() == 0 ? "an empty list" : logs.getDisplayedLog(0).getMessage());
    }

    @Test
    public void sensorAlarmShowsAlertAndThePinDisarmsIt() throws InterruptedException {
        // The alarm is raised before the home screen opens, so its first status fetch already
        // finds it.
        armAway();
        ActionCenterApi.sensorEvent(app.server, TestApp.PHONE, 101);

        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        // This waits for the status fetch the home screen makes on opening, so the button's
        // visibility has been set before it is read.
        TestApp.await(ActionCenterStatusGetEvent.class);
        View button = home.findViewById(R.id.home_action_center_button);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The click goes to the inner bgr_btn, which opens the action center and fetches the
        // status again, the event awaited next.
        button.findViewById(R.id.bgr_btn).performClick();
        ActionCenterStatusGetEvent status = TestApp.await(ActionCenterStatusGetEvent.class);
        assertEquals("ALERT", status.getStatus().getState().name());
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.actionCenterLogTag);
        TextView header = fragment.getView().findViewById(R.id.actionCenterHeaderSubtitleCommon);
        awaitText(home.getString(R.string.alarm_sounding), header);
        // the open action center keeps the button hidden, alarm or not
        assertEquals(View.GONE, button.getVisibility());
        // the first page, asked for as the screen opens
        ExpandedLogAdapter logs = (ExpandedLogAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.log_list)).getAdapter();
        // Index 0 of the adapter is the newest entry, filled by the first page of logs.
        awaitNewestLog("Alarm raised by Front door", logs);

        // The wrong PIN comes first and must be refused, then the right one must be accepted; each
        // await takes the next event of that type.
        actionCenter().dismissActionCenterItem("9999");
        assertFalse(TestApp.await(ActionCenterPinCodeUpdateEvent.class).isSuccess());
        actionCenter().dismissActionCenterItem("1234");
        assertTrue(TestApp.await(ActionCenterPinCodeUpdateEvent.class).isSuccess());

        // A fresh status fetch reads the state the server holds after the disarm.
        actionCenter().refreshActionCenter();
        assertEquals("DISARMED", TestApp.await(ActionCenterStatusGetEvent.class).getStatus().getState().name());
        ((ActionCenterLogFragment) fragment).onRefresh();
        // onRefresh is called directly, as a swipe would, and the logs event is awaited before the
        // list is polled.
        TestApp.await(DeviceLogsGetEvent.class);
        awaitNewestLog("Alarm disarmed with PIN Sam", logs);
        // The disarm entry pushes the alarm entry down to index 1, confirming newest-first order.
        assertEquals("Alarm raised by Front door", logs.getDisplayedLog(1).getMessage());

        // back on the dashboard, a status with no alarm hides the button the closed action center highlighted
        home.onFinished();
        // Leaving the action center triggers another status fetch, and the button's visibility is
        // read only after it arrives.
        assertEquals("DISARMED", TestApp.await(ActionCenterStatusGetEvent.class).getStatus().getState().name());
        assertEquals(View.GONE, button.getVisibility());
    }

    /**
     * An arming that ran out, then an alarm: the button plays the alarm, not the countdown; the schedule's
     * switch to Home ends the alarm, and the button goes.
     */
    @Test
    public void theButtonFollowsAnArmingThatRanOutAndAnAlarmThatAModeChangeEnds() throws Exception {
        // An exit delay of 3 seconds keeps the countdown short enough to run out within the sleep
        // below.
        SystemNotifications shortExitDelay = new SystemNotifications();
        shortExitDelay.setSirenArmingGracePeriod(3);
        LinkedBlockingQueue<SystemNotificationsUpdateEvent> saved = new LinkedBlockingQueue<>();
        ((IAccountManager) ServiceManager.getInstance().getManager("account")).subscribeSystemNotifications(shortExitDelay, saved::add);
        // take blocks until the subscription answers, and the event must report notifications
        // enabled.
        assertTrue(saved.take().getEnabled());
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        ActionCenterButton button = home.findViewById(R.id.home_action_center_button);

        // the keypad arms Away while the screen is open: its push starts the countdown, which then runs out
        ActionCenterApi.keypad(app.server, TestApp.PHONE, "1234", "Away");
        // poll delivers the server's pending pushes to the home activity; the countdown starts
        // only from that push.
        FcmHost.poll(home, app.server.baseUrl());
        UiWait.until(() -> button.getType() == ActionCenterButton.Type.TIMER);
        // 3200 ms is 200 ms past the 3-second delay, so the countdown has ended before the sensor
        // fires.
        Thread.sleep(3200);
        ActionCenterApi.sensorEvent(app.server, TestApp.PHONE, 101);
        FcmHost.poll(home, app.server.baseUrl());
        // After the alarm push the button changes from the countdown type to the action center
        // type.
        UiWait.until(() -> button.getType() == ActionCenterButton.Type.ACTION_CENTER);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The schedule's switch to Home happens on the server, and only the next poll brings it to
        // the app.
        ServerControl.switchModeBySchedule(app.server, TestApp.PHONE, "Home");
        FcmHost.poll(home, app.server.baseUrl());
        UiWait.until(() -> button.getVisibility() == View.GONE);
    }

    /** The siren test: sound the alarm from the standing-by action center, then cease it; the server's pushes update it. */
    @Test
    public void sirenIsSoundedAndCeased() throws Exception {
        armAway();
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        // The first status fetch is awaited so that no pending event is mistaken for the one after
        // the click.
        TestApp.await(ActionCenterStatusGetEvent.class);
        // the keypad's mode change reaches the app first: its mode and the action center's standby
        assertEquals(2, FcmHost.poll(home, app.server.baseUrl()));
        home.findViewById(R.id.home_action_center_button).findViewById(R.id.bgr_btn).performClick();
        // The status fetched when the action center opens must be standby, since the mode is armed
        // but nothing has triggered.
        assertEquals("STANDBY", TestApp.await(ActionCenterStatusGetEvent.class).getStatus().getState().name());
        assertEquals(home.getString(R.string.action_center_title), home.getSupportActionBar().getTitle().toString());
        View view = home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.actionCenterLogTag).getView();
        TextView header = view.findViewById(R.id.actionCenterHeaderSubtitleCommon);
        awaitText(home.getString(R.string.standing_by_siren), header);

        // The left button sends the update that sounds the siren, and its event must carry an
        // empty message.
        view.findViewById(R.id.leftButton).performClick();
        assertEquals("", TestApp.await(ActionCenterUpdatePutEvent.class).getMessage());
        // A single push then carries the sounding state, which the header must show.
        assertEquals(1, FcmHost.poll(home, app.server.baseUrl()));
        awaitText(home.getString(R.string.alarm_sounding), header);

        // The bottom button sends the update that ceases the siren, again with an empty message
        // and one push.
        view.findViewById(R.id.bottomButton).performClick();
        assertEquals("", TestApp.await(ActionCenterUpdatePutEvent.class).getMessage());
        assertEquals(1, FcmHost.poll(home, app.server.baseUrl()));
        awaitText(home.getString(R.string.standing_by_siren), header);

        // the mode sheet the ceasing opened shows a list of only three modes as it comes
        SwitchModeBottomSheetDialog sheet = UiWait.until(() -> (SwitchModeBottomSheetDialog) home.getSupportFragmentManager()
                .getFragments().stream().filter(SwitchModeBottomSheetDialog.class::isInstance).findFirst().orElse(null));
        // The sheet's list lives in its dialog's view, not in the fragment's own view.
        RecyclerView modes = sheet.getDialog().findViewById(R.id.switch_mode_list);
        // The sheet first shows four modes, loaded without the test's help.
        UiWait.until(() -> modes.getAdapter().getItemCount() == 4);
        // Posting a list event with only the first three modes checks that the sheet takes each
        // list as it comes rather than keeping the earlier one.
        ServiceManager.getInstance().getEventBus().post(new ModesListGetEvent(new ArrayList<>(
                ((IModesManager) ServiceManager.getInstance().getManager("modes")).getModes().subList(0, 3))));
        // The count is read right after the post, with no looper drain in between.
        assertEquals(3, modes.getAdapter().getItemCount());
    }
}
