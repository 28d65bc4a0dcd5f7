/*
 * Drives the first-run setup wizard from start to finish against a local server stub. It signs in,
 * grants permissions, enters an address on a separate screen, picks a map point and a radius,
 * answers the options page, and enters a mobile number with a carrier. It then checks the setup
 * flag, the activities launched and the geofencing settings the server sent back. The test owns
 * the server and stops it in the finally block whatever the outcome. Each helper drains the main
 * looper after its UI action, so posted work and main-thread event delivery run before the next
 * assertion.
 */
package com.dortevik.hm.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.AccountProfileGetEvent;
import com.dortevik.hm.core.events.AccountUserAddressUpdateEvent;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.login.LoginActivity;
import com.dortevik.hm.ui.settings.EditAddressActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class InitialSetupActivityTest {

    @Test
    public void firstSignInWalksTheWizardAndReachesHome() throws Exception {
        // The server starts before signIn so the sign-in request has something to answer it, and
        // the finally block stops it even when an assertion throws.
        HmServer server = TestApp.startServer();
        try {
            TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
            Application app = RuntimeEnvironment.getApplication();
            // All four permissions are granted before the activity exists, so the wizard's
            // permission checks find them already held when it resumes.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // setup() takes the activity through create, start, resume and making it visible in
            // one call.
            ActivityController<InitialSetupActivity> controller = Robolectric.buildActivity(InitialSetupActivity.class).setup();
            InitialSetupActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.setup_view_pager);
            // Back from the system's permission screens with both granted: on to the address page.
            controller.pause().resume();
            // The pager move triggered by the resume is posted work, so it only happens once the
            // looper is drained.
            idle();
            assertEquals(2, pager.getCurrentItem());

            activity.findViewById(R.id.account_notif_address).performClick();
            // Under Robolectric the click only records the intent, so the address screen has to be
            // built from it by hand on the next line.
            Intent editAddress = shadowOf(app).getNextStartedActivity();
            assertEquals(EditAddressActivity.class.getName(), editAddress.getComponent().getClassName());
            // Building from the recorded intent hands the address screen whatever extras the
            // wizard put in it.
            EditAddressActivity addressScreen = Robolectric.buildActivity(EditAddressActivity.class, editAddress).setup().get();
            type(addressScreen, R.id.address_line1, "200 Oak Avenue");
            type(addressScreen, R.id.address_city, "Springfield");
            type(addressScreen, R.id.address_zip, "62704");
            shadowOf(addressScreen).clickMenuItem(R.id.address_save);
            // await blocks until the next address update event arrives, and this assertion treats
            // an empty message as a successful save.
            assertTrue(TestApp.await(AccountUserAddressUpdateEvent.class).getMessage().isEmpty());

            activity.findViewById(R.id.setup_next).performClick();
            idle();
            assertEquals(3, pager.getCurrentItem());
            // the map page shows the account's address, as saved on the address page
            String address = ((TextView) activity.findViewById(R.id.location_address)).getText().toString();
            assertTrue(address, address.startsWith("200 Oak Avenue"));
            View map = ((ViewGroup) activity.findViewById(R.id.setup_map)).getChildAt(0);
            // The tap lands 40 px right of the map's centre, so the chosen point lies east of
            // where the map started, which the longitude check at the end depends on.
            tap(map, map.getWidth() / 2f + 40, map.getHeight() / 2f);
            activity.findViewById(R.id.location_radius).performClick();
            // Position 1 is passed straight to the popup's list, and the end of the test expects
            // the size code for Medium.
            chooseFromLatestPopup(1); // Medium

            activity.findViewById(R.id.setup_next).performClick();
            idle();
            assertEquals(4, pager.getCurrentItem());
            activity.findViewById(R.id.setup_options_yes).performClick();
            // Waiting for the profile fetch that the yes choice starts keeps the next click from
            // overtaking it.
            TestApp.await(AccountProfileGetEvent.class);
            activity.findViewById(R.id.setup_next).performClick();
            idle();
            assertEquals(5, pager.getCurrentItem());

            // The digits are typed bare, and the field's own formatting produces the grouped form
            // checked below.
            type(activity, R.id.account_notif_mobile_input, "2174281234");
            // the number is shown formatted as it is typed
            assertEquals("(217) 428-1234", ((TextInputLayout) activity.findViewById(R.id.account_notif_mobile_input))
                    .getEditText().getText().toString());
            type(activity, R.id.account_notif_carrier_input, "Verizon");
            activity.findViewById(R.id.setup_next).performClick();

            // Next on the last page submits the contact, and the resulting event must report it
            // enabled.
            assertTrue(TestApp.await(TeloNotificationContactAddEvent.class).getEnabled());
            assertTrue(((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper()
                    .getBoolean("is_initial_setup_screen_shown", false));
            IGeofencingManager geofencing = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
            List<String> started = new ArrayList<>();
            // A wall-clock deadline of ten seconds is used because the server answers on other
            // threads while this loop only drains the main looper.
            long end = System.currentTimeMillis() + 10_000;
            // The loop continues until both HomeActivity and LoginActivity have been started and
            // geofencing info exists, or time runs out; getNextStartedActivity hands out each
            // recorded intent once, so every launch is collected in order.
            while ((!started.contains(HomeActivity.class.getName()) || !started.contains(LoginActivity.class.getName())
                    || geofencing.getGeofencingInfo() == null)
                    && System.currentTimeMillis() < end) {
                idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    started.add(next.getComponent().getClassName());
                }
            }
            // The list of started classes is the failure message, showing which launches did
            // happen.
            assertTrue(started.toString(), started.contains(LoginActivity.class.getName()));
            assertTrue(started.toString(), started.contains(HomeActivity.class.getName()));
            // The server's answer to the saved settings: on, Medium, at the point tapped east of the start.
            GeofencingInfo saved = geofencing.getGeofencingInfo();
            assertTrue(saved.isEnabled());
            assertEquals(GeofencingInfo.sizeCode("Medium"), saved.getRadius());
            // East of the start means a larger longitude than the value compared here.
            assertTrue(saved.getLongitude() > -73.9845);
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main-looper tasks that are due now; without it, posted UI work and main-thread
     * subscribers would never run on the test thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(android.app.Activity activity, int layoutId, String text) {
        // The id names the TextInputLayout, and the text goes into the EditText inside it so that
        // watchers attached to that field run.
        EditText field = ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
        field.setText(text);
        idle();
    }

    /**
     * Sends a down and an up at the same point and time, which makes a tap of zero duration in the
     * view's own coordinates with no meta keys.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Clicks the row at the given position in the most recent popup, passing the row view and the
     * adapter's item id the way a real click on the list would.
     */
    private static void chooseFromLatestPopup(int position) {
        idle();
        // The popup's content view can wrap the list in other views, so the list is searched for
        // rather than cast.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Searches the tree depth-first in child order and returns the view itself if it is a
     * ListView, otherwise the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
