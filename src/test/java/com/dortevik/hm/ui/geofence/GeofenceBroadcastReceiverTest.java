/*
 * Runs the geofence loop against a stub server: sign in, grant location permissions, place the
 * stub location inside a fence, and set up the fence and this phone's participation. The location
 * then moves out and back. Each move must make this phone report Away or Home to the server and
 * switch the running mode, and the return must end the arming and the alert that started while
 * away. onReport queues every GpsDeviceUpdateEvent from the app bus, and awaitState starts queued
 * worker jobs by hand and drains that queue until the wanted state appears. passTime ages the
 * stored last-update time before each move so the next change is not held back.
 */
package com.dortevik.hm.ui.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;

import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.geofencing.worker.UpdateStateWorker;
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent;
import com.dortevik.hm.core.events.ActionCenterUpdatePutEvent;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.executor.PriorityExecutor;
import com.dortevik.hm.core.managers.AbsManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.ActionCenterUpdate;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.Mode;
import com.google.android.gms.location.LocationServices;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest {
    /**
     * The fence centre; the moves below shift only the latitude from here.
     */
    private static final double HOME_LAT = 39.7817;
    private static final double HOME_LNG = -89.6501;

    /**
     * Filled by onReport and drained by awaitState; a blocking queue lets awaitState wait briefly
     * for each report.
     */
    private final BlockingQueue<GpsDeviceUpdateEvent> reports = new LinkedBlockingQueue<>();

    @Test
    public void leavingTheFenceSwitchesAwayAndComingBackSwitchesHome() throws Exception {
        HmServer server = TestApp.startServer();
        // This test starts its own server instead of using the sign-in rule. The finally block
        // unregisters and stops the server even when an assertion fails.
        try {
            TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // Clears stub location state before the home position is set.
            LocationServices.reset();
            LocationServices.setLocation(at(HOME_LAT, HOME_LNG));
            IGeofencingManager geofencing = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");

            // What the setup wizard does on Done: settings, this phone taking part, the fence.
            geofencing.resetGeofencing();
            // The reset posts the settings the wizard starts from; they are edited here and saved
            // back.
            GeofencingInfo info = TestApp.await(GeofenceSettingsEvent.class).getGeofencingInfo();
            info.setLatitude(HOME_LAT);
            info.setLongitude(HOME_LNG);
            // The radius is stored as the code for the "Medium" size.
            info.setRadius(GeofencingInfo.sizeCode("Medium"));
            info.setEnabled(true);
            geofencing.setGeofencingInfo(info);
            TestApp.await(GeofenceSettingsEvent.class);
            geofencing.setCurrentDeviceGeofencingEnabled(true);
            // Awaiting this update means this phone now takes part in geofencing.
            TestApp.await(GpsDeviceUpdateEvent.class);
            passTime();
            // Registering only now keeps the setup's own update events out of reports.
            ServiceManager.getInstance().getEventBus().register(this);
            GeofenceController.getInstance().addGeofences(info);
            // Adding the fences while inside them should produce a first Home report.
            awaitState(GpsDevice.State.Home);

            passTime();
            // 0.01 degrees of latitude is about 1.1 km north, and the test expects it to lie
            // outside the fence.
            LocationServices.setLocation(at(HOME_LAT + 0.01, HOME_LNG));
            awaitState(GpsDevice.State.Away);
            assertEquals("Away", currentMode());
            // Away's exit delay runs; the siren sounding in it is ended by coming home
            IActionCenterManager actionCenter = (IActionCenterManager) ServiceManager.getInstance().getManager("action_center");
            actionCenter.refreshActionCenter();
            // While away, the action center is arming, which is its exit delay.
            assertEquals("ARMING", TestApp.await(ActionCenterStatusGetEvent.class).getStatus().getState().name());
            ActionCenterUpdate sound = new ActionCenterUpdate();
            sound.setState(ActionCenterUpdate.State.ALERT);
            // Putting an ALERT state makes the siren sound during the exit delay.
            actionCenter.applyActionCenterUpdate(sound);
            TestApp.await(ActionCenterUpdatePutEvent.class);

            passTime();
            // 0.0005 degrees is about 56 m from the centre, back inside the fence.
            LocationServices.setLocation(at(HOME_LAT + 0.0005, HOME_LNG));
            awaitState(GpsDevice.State.Home);
            assertEquals("Home", currentMode());
            actionCenter.refreshActionCenter();
            // Coming home disarms, which ends both the arming and the alert.
            assertEquals("DISARMED", TestApp.await(ActionCenterStatusGetEvent.class).getStatus().getState().name());
        } finally {
            ServiceManager.getInstance().getEventBus().unregister(this);
            server.stop();
        }
    }

    /**
     * Builds a fix with 10 m accuracy, stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Moves the last device update back past the cross-edge delay, as if minutes had passed. */
    private static void passTime() {
        ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper()
                .putLong("key_last_time_device_update", System.currentTimeMillis() - 10 * 60_000);
    }

    /**
     * Starts the queued state updates as the system's job scheduler would (it runs no jobs under
     * Robolectric) until this phone reports the state to the server.
     */
    private void awaitState(GpsDevice.State state) throws Exception {
        // The 20 s limit covers many rounds. Each round idles the main looper and waits up to 50
        // ms for a report.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            startQueuedUpdates();
            shadowOf(Looper.getMainLooper()).idle();
            GpsDeviceUpdateEvent event = reports.poll(50, TimeUnit.MILLISECONDS);
            // Reports for other states, or without a device, are dropped and the loop goes on.
            if (event != null && event.getDevice() != null && event.getDevice().getState() == state) {
                // Returns only after the reporting task has left the executor, so the next move's
                // change is not skipped.
                awaitReportDone(end);
                return;
            }
        }
        // Reaching the limit without a matching report fails the test and names the state.
        throw new AssertionError("this phone never reported " + state);
    }

    /**
     * Waits until the update that posted the report has returned: while it runs, the manager
     * drops the next state change (addGpsDevice skips when a priority 6 task is present).
     */
    private static void awaitReportDone(long end) throws Exception {
        // The executor is a private field of AbsManager, read by reflection from the geofencing
        // manager.
        Field field = AbsManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        PriorityExecutor executor = (PriorityExecutor) field.get(ServiceManager.getInstance().getManager("geofencing"));
        // Polls every 10 ms and stops at awaitState's deadline even if the task is still present.
        while (executor.hasTask(6) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * The event bus delivers every GpsDeviceUpdateEvent here while this test object is registered.
     */
    @Subscribe
    public void onReport(GpsDeviceUpdateEvent event) {
        reports.add(event);
    }

    private static void startQueuedUpdates() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        // Only work tagged for UpdateStateWorker is started, and only entries still ENQUEUED, so
        // running or finished work is not started again.
        for (WorkInfo info : workManager.getWorkInfosByTag(UpdateStateWorker.Companion.getTag()).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                // Uses generation 0 for each id and starts the worker directly.
                workManager.startWork(new StartStopToken(new WorkGenerationalId(info.getId().toString(), 0)));
            }
        }
    }

    /**
     * Asks the modes manager for its list and returns the name of the mode marked as running, or
     * null after 10 s.
     */
    private static String currentMode() throws InterruptedException {
        // Holds one name, handed from the callback to the waiting test thread.
        BlockingQueue<String> current = new ArrayBlockingQueue<>(1);
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).listModes(event -> {
            for (Mode mode : event.getModes()) {
                if (mode.isRunCurrent()) {
                    current.add(mode.getName());
                }
            }
        });
        return current.poll(10, TimeUnit.SECONDS);
    }
}
