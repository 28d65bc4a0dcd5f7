/*
 * One end-to-end Robolectric test links an account through NestLoginActivity, picks a structure,
 * imports its smoke detector, shows it, syncs and then disconnects. Control passes from each
 * activity to the next through the intents it starts, which started() picks out and feeds to
 * Robolectric. signInOnThePage plays the browser: it fetches the page the WebView loaded and posts
 * its form over HTTP, and the redirect it returns is handed to the activity's WebViewClient. State
 * is shared through ServiceManager: the "nest" manager's connected flag and the "device" manager's
 * list are read between the steps. Sync is switched off before each test.
 */
package com.dortevik.hm.ui.nest.login;

import static com.dortevik.hm.ui.more.MoreFragmentTest.current;
import static com.dortevik.hm.ui.more.MoreFragmentTest.openMore;
import static com.dortevik.hm.ui.more.MoreFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.nest.NestManager;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.dashboard.Container;
import com.dortevik.hm.ui.device.AddDeviceActivity;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.nest.details.NestDetailsFragment;
import com.dortevik.hm.ui.nest.prefs.NestPrefsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NestLoginActivityTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /**
     * Runs before each test body and inside the rule, so sync is already off when the first screen
     * is built.
     */
    @Before
    public void setUp() throws Exception {
        ((NestManager) ServiceManager.getInstance().getManager("nest")).setSyncEnabled(false);
    }

    /** The row's view once the list has scrolled to it and laid it out, as on a screen. */
    private static View row(RecyclerView list, int position) {
        // Robolectric gives the list no size of its own; scrolling, then measuring exactly 1000 by
        // 2000 and laying out, creates the view holders, so the holder for the position exists
        // when it is looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent started(Activity from, Class<?> type) {
        // Idling first lets startActivity calls queued on the main looper be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Each intent read is consumed; intents for other classes are skipped, and null comes back
        // when the queue empties without a match.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** What a browser does with the sign-in page: fill in the form and post it; returns the redirect. */
    private static String signInOnThePage(String pageUrl, String email, String password) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder form = new StringBuilder();
        // Copies the hidden state and redirect_uri fields, URL-encoded; each pair ends in '&', so
        // the email follows directly, e.g. a state value "a b" adds "state=a+b&".
        Matcher hidden = Pattern.compile("name=\"(state|redirect_uri)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
        form.append("email=").append(URLEncoder.encode(email, "UTF-8")).append("&password=").append(URLEncoder.encode(password, "UTF-8"));
        // "signin" resolves against the page URL, so a page at /oauth/authorize posts to
        // /oauth/signin.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), "signin").openConnection();
        // Redirects are not followed, so the 302 itself is read and its Location header is
        // returned instead of being fetched.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** The sync's success dialog, while it is shown. */
    private static MaterialDialogFragment syncedDialog(NestPrefsFragment prefs) {
        // The success dialog is looked up by its message, so every fragment in the prefs' manager
        // is scanned; only one whose dialog exists and whose message equals
        // nest_sync_success_dlg_msg is returned.
        for (Fragment shown : prefs.getParentFragmentManager().getFragments()) {
            if (shown instanceof MaterialDialogFragment && ((MaterialDialogFragment) shown).getDialog() != null) {
                TextView message = ((MaterialDialogFragment) shown).getDialog().findViewById(android.R.id.message);
                if (message != null && message.getText().toString().equals(prefs.getString(R.string.nest_sync_success_dlg_msg))) {
                    return (MaterialDialogFragment) shown;
                }
            }
        }
        // Null means no such dialog; the until below polls on it, and the recreate check expects
        // it.
        return null;
    }

    private static List<Device> nestDevices() {
        // A fresh listing is requested; its callback adds each answer to result, and the device
        // manager's list is read only after at least one answer has come.
        IDeviceManager devices = (IDeviceManager) ServiceManager.getInstance().getManager("device");
        List<DeviceListGetEvent> result = new ArrayList<>();
        devices.listDevices(result::add);
        try {
            until("the device list", () -> !result.isEmpty());
        } catch (InterruptedException e) {
            // Turns the interrupt into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
        List<Device> nest = new ArrayList<>();
        // Only devices of type NEST_SMOKE are kept.
        for (Device device : devices.getDevices()) if (device.getType() == Device.Type.NEST_SMOKE) nest.add(device);
        return nest;
    }

    @Test
    public void nestIsLinkedFromAddDeviceAndItsSmokeDetectorShownThenDisconnected() throws Exception {
        AddDeviceActivity addDevice = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        RecyclerView types = addDevice.findViewById(R.id.add_device_list);
        // The last row of the add-device list is the one that starts NestLoginActivity, as the
        // started() lookup below requires.
        row(types, types.getAdapter().getItemCount() - 1).performClick();

        NestLoginActivity login = Robolectric.buildActivity(NestLoginActivity.class, started(addDevice, NestLoginActivity.class)).setup().get();
        WebView web = login.findViewById(R.id.nest_login_web_view);
        until("the sign-in page", () -> shadowOf(web).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String redirect = signInOnThePage(shadowOf(web).getLastLoadedUrl(), "sam@example.com", "nestpass1");
        // The redirect must be the app's callback, with state as its first query parameter.
        assertTrue(redirect.startsWith("exampleapp://auth/callback?state="));

        // a redirect without a code is loaded as a page, not taken as the sign-in's answer
        assertFalse(client.shouldOverrideUrlLoading(web, redirect.replaceFirst("&code=.*", "")));
        // With its code the URL is taken by the client (true), which starts the link; the activity
        // then finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, redirect));
        until("the link", login::isFinishing);
        assertTrue(((NestManager) ServiceManager.getInstance().getManager("nest")).isConnected());

        NestStructuresActivity structures = Robolectric.buildActivity(NestStructuresActivity.class,
                started(login, NestStructuresActivity.class)).setup().get();
        RecyclerView list = structures.findViewById(R.id.nest_structures_list);
        // The adapter is expected to hold exactly two structures.
        until("the structures", () -> list.getAdapter().getItemCount() == 2);
        StructuresAdapter adapter = (StructuresAdapter) list.getAdapter();
        // The structure order isn't fixed, so the row is 0 if the first structure is named "Home"
        // and 1 otherwise.
        int home = adapter.getStructures().get(0).getName().equals("Home") ? 0 : 1;
        row(list, home).performClick();
        structures.findViewById(R.id.nest_structures_done).performClick();
        // the app waits up to 10 s for the imported detectors to reach its device list
        until("the import", 20_000, structures::isFinishing);
        assertTrue(((NestManager) ServiceManager.getInstance().getManager("nest")).isConnected());

        List<Device> nest = nestDevices();
        // Exactly one detector is imported, under the name checked next.
        assertEquals(1, nest.size());
        assertEquals("Hallway Protect", nest.get(0).getDeviceName());

        HomeActivity homeActivity = openMore();
        // The detector is wrapped in a Container and passed to the home screen's device callback,
        // which must open NestDetailsFragment.
        homeActivity.onDeviceSelected(Container.of(nest.get(0), Device.class));
        assertTrue(current(homeActivity) instanceof NestDetailsFragment);

        // Popping the details returns to the More tab, whose nest preferences row is clicked next.
        homeActivity.getSupportFragmentManager().popBackStackImmediate();
        homeActivity.findViewById(R.id.more_nest_pref).performClick();
        NestPrefsFragment prefs = (NestPrefsFragment) current(homeActivity);
        homeActivity.findViewById(R.id.nest_sync).performClick();
        // The success dialog appears only after the sync's answer arrives, so the test polls for
        // it.
        until("the sync's answer", () -> syncedDialog(prefs) != null);
        ((AlertDialog) syncedDialog(prefs).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the screen's view made again, as on coming back to it, shows no answer a second time
        prefs.getParentFragmentManager().beginTransaction().detach(prefs).commitNow();
        prefs.getParentFragmentManager().beginTransaction().attach(prefs).commitNow();
        // Idling runs whatever the reattached view posted before the check that no success dialog
        // is shown again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(syncedDialog(prefs));
        homeActivity.findViewById(R.id.nest_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialogFragment confirm = (MaterialDialogFragment) current(homeActivity).getParentFragmentManager()
                .findFragmentByTag(MaterialDialogFragment.class.getSimpleName());
        // This confirmation's positive action is the dialog_error_positive_button view in its own
        // layout, not an AlertDialog button.
        confirm.getDialog().findViewById(R.id.dialog_error_positive_button).performClick();
        until("the disconnect", () -> !((NestManager) ServiceManager.getInstance().getManager("nest")).isConnected());
        // After the disconnect a fresh device listing must hold no NEST_SMOKE devices.
        assertTrue(nestDevices().isEmpty());
    }
}
