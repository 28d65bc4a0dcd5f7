/*
 * Drives the login flow against a fresh stub server for each test. It covers the launcher's
 * routing for a new and a returning user, the introduction, sign-in, terms and setup screens, and
 * the prefilled last phone with lockout after repeated wrong passwords. It also covers local phone
 * validation and the subscription dialog for an account active on another phone. Robolectric does
 * not launch started activities: each test reads the next started intent from the shadow, builds
 * that activity itself and hands results back with receiveResult. The activation and debug menu
 * tests in this package reuse the static helpers.
 */
package com.dortevik.hm.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dortevik.hm.LauncherActivity;
import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.AccountLastLoginGetEvent;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.ui.introduction.IntroductionActivity;
import com.dortevik.hm.ui.setup.InitialSetupActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Replaced in the last test by a server started from a changed seed; tearDown stops whichever
     * server is current.
     */
    private HmServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Registers 1000 ms of media info for the introduction video's resource URI, so
        // Robolectric's media player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dortevik.hm/" + R.raw.introduction_video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles first so that posted navigation runs. Returns null if nothing was started, and each
     * call consumes one started intent.
     */
    static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity the screen starts, waiting up to 10 s for the work it waits on. */
    static Intent startedWithin(Activity activity) {
        // Polls every 20 ms (20,000,000 ns) and returns null if the deadline passes with nothing
        // started.
        long end = System.currentTimeMillis() + 10_000;
        Intent started = next(activity);
        while (started == null && System.currentTimeMillis() < end) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            started = next(activity);
        }
        return started;
    }

    /** The login screen once its logo animation has shown the form. */
    static LoginActivity showForm(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs 2 s of main-looper time so the delayed animation steps happen before the form's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        return login;
    }

    static void fillAndLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** The message of the newest dialog on the screen. */
    static String lastDialogMessage(LoginActivity login) {
        List<Fragment> fragments = login.getSupportFragmentManager().getFragments();
        // The newest fragment must be a dialog carrying a "dialog_message" argument; otherwise
        // getArguments may be null and this throws.
        return fragments.get(fragments.size() - 1).getArguments().getString("dialog_message");
    }

    @Test
    public void newUserSeesIntroductionOnceSignsInAcceptsEulaAndReachesSetup() {
        // A first launch with no stored state routes to the introduction.
        Intent intro = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        // Five taps on next finish the introduction, after which it starts the login screen.
        for (int i = 0; i < 5; i++) {
            introduction.findViewById(R.id.introduction_next).performClick();
        }
        LoginActivity login = showForm(next(introduction));
        fillAndLogin(login, TestApp.PHONE, TestApp.PASSWORD);
        // Waits for the sign-in result before reading the screen's next started activity.
        TestApp.await(LoginEvent.class);
        Intent eula = next(login);
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        EulaActivity terms = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        WebView page = terms.findViewById(R.id.eula_text_content);
        // Reports the terms page as finished loading before accept is pressed.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.eula_accept).performClick();
        shadowOf(login).receiveResult(eula, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        // Accepting the terms moves the login screen on to initial setup.
        assertEquals(InitialSetupActivity.class.getName(), next(login).getComponent().getClassName());

        // A second launch goes to login instead of the introduction, so the introduction shows
        // once. That login screen then starts setup on its own, with no form filled in.
        Intent second = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), second.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, second).setup().get();
        assertEquals(InitialSetupActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void lastPhoneIsPrefilledAndWrongPasswordsAreUnauthorizedUntilTheFifthLocksOut() {
        // One good sign-in stores the phone, and one wrong password counts as attempt 1, so the
        // loop below starts at attempt 2.
        TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
        TestApp.signIn(TestApp.PHONE, "wrongpass1");
        LoginActivity login = showForm(null);
        // Waits for the last-login lookup the screen makes on opening, which fills the phone
        // field.
        TestApp.await(AccountLastLoginGetEvent.class);
        EditText phone = login.findViewById(R.id.number);
        assertEquals(TestApp.PHONE, phone.getText().toString().replaceAll("\\D", ""));
        // Attempts 2, 3 and 4 each get the unauthorized dialog.
        for (int attempt = 2; attempt <= 4; attempt++) {
            fillAndLogin(login, phone.getText().toString(), "wrongpass" + attempt);
            TestApp.await(LoginEvent.class);
            assertEquals(login.getString(R.string.login_dlg_unauthorized), lastDialogMessage(login));
        }
        // The fifth wrong password, the right one plus "x", locks the account out.
        fillAndLogin(login, TestApp.PHONE, TestApp.PASSWORD + "x");
        assertEquals(LoginEvent.LoginResult.MULTIPLE_ATTEMPS, TestApp.await(LoginEvent.class).getResult());
        // The lockout message is formatted with the two support numbers from the resources.
        assertEquals(login.getString(R.string.login_dlg_multiple_attemps, login.getString(R.string.usa_phone),
                login.getString(R.string.canada_phone)), lastDialogMessage(login));
    }

    @Test
    public void nineDigitPhoneShowsTheFieldErrorWithoutARequest() {
        LoginActivity login = showForm(null);
        // Nine digits, one fewer than the ten-digit phones used elsewhere.
        fillAndLogin(login, "555123456", TestApp.PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment, the error dialog, so no request or progress dialog was started.
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());
        assertEquals(login.getString(R.string.login_dlg_invalid_number), lastDialogMessage(login));
        assertNull(next(login));
    }

    @Test
    public void accountInUseOnAnotherPhoneOffersTheSubscriptionDialogWhoseSubscribeTakesItOver() throws Exception {
        // The seed path is read relative to the working directory the tests run in.
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
        // Marks the first account as active on "another-phone", so a login from this phone finds
        // it in use elsewhere.
        seed.getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("activeUdid", "another-phone");
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        server.stop();
        // Restarts the server from the changed seed; the configuration is then pointed at this
        // instance's base URL.
        server = HmServer.start(0, file);
        Configuration configuration = new Configuration();
        configuration.setKey(server.baseUrl());
        ((IConfigurationManager) ServiceManager.getInstance().getManager("config")).applyConfiguration(configuration);

        LoginActivity login = showForm(null);
        fillAndLogin(login, TestApp.PHONE, TestApp.PASSWORD);
        assertEquals(LoginEvent.LoginResult.MULTIPLE_DEVICES, TestApp.await(LoginEvent.class).getResult());
        List<Fragment> fragments = login.getSupportFragmentManager().getFragments();
        // The newest fragment is the subscription dialog.
        DialogFragment dialog = (DialogFragment) fragments.get(fragments.size() - 1);
        assertEquals(login.getString(R.string.subscription_dialog_title), dialog.getArguments().getString("dialog_title"));
        dialog.getDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Taking over the subscription leads to the terms only after background work, so this
        // polls instead of reading the next intent once.
        assertEquals(EulaActivity.class.getName(), startedWithin(login).getComponent().getClassName());
    }
}
