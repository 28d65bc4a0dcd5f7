package com.dortevik.hm.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dortevik.hm.LauncherActivity;
import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.ui.introduction.IntroductionActivity;
import com.dortevik.hm.ui.setup.InitialSetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HmServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dortevik.hm/" + R.raw.introduction_video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static LoginActivity showForm(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return login;
    }

    private static void fillAndLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void newUserSeesIntroductionOnceSignsInAcceptsEulaAndReachesSetup() {
        Intent intro = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        for (int i = 0; i < 5; i++) {
            introduction.findViewById(R.id.introduction_next).performClick();
        }
        LoginActivity login = showForm(next(introduction));
        fillAndLogin(login, TestApp.PHONE, TestApp.PASSWORD);
        TestApp.await(com.dortevik.hm.core.events.LoginEvent.class);
        Intent eula = next(login);
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        EulaActivity terms = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        WebView page = terms.findViewById(R.id.eula_text_content);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.eula_accept).performClick();
        shadowOf(login).receiveResult(eula, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertEquals(InitialSetupActivity.class.getName(), next(login).getComponent().getClassName());

        Intent second = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), second.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, second).setup().get();
        assertEquals(InitialSetupActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
