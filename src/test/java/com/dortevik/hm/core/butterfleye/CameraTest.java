/*
 * Drives the camera classes against the in-process server, covering account linking, a camera
 * setting, the video list, expired and live media URLs, and keep-alive of an offline camera. Each
 * test begins signed in to the main account through the SignedIn rule. Every asynchronous callback
 * stores its result in an AtomicReference, and until reads it back, so results from any thread
 * reach the test. The manager is fetched from ServiceManager on each use, because the test
 * application clears ServiceManager's instance for every test.
 */
package com.dortevik.hm.core.butterfleye;

import static com.dortevik.hm.ui.modes.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.butterfleye.keepalive.KeepUrlService;
import com.dortevik.hm.core.butterfleye.keepalive.ManageRunStreamUrl;
import com.dortevik.hm.core.butterfleye.keepalive.StorageUrls;
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager;
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent;
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeVideoResetEvent;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.VideoListEntry;
import com.dortevik.hm.databinding.ActivityButterfleyeLoginBinding;
import com.dortevik.hm.ui.butterfleye.details.interactor.ButterfleyeSyncInteractorImpl;
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveInteractorImpl;
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveListener;
import com.dortevik.hm.ui.butterfleye.details.interactor.SyncListener;
import com.dortevik.hm.ui.butterfleye.login.ButterfleyeLoginActivity;
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthInteractorImpl;
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthListener;
import com.dortevik.hm.ui.butterfleye.prefs.interactor.GetSettingListener;
import com.dortevik.hm.ui.butterfleye.prefs.interactor.SaveSettingListener;
import com.dortevik.hm.ui.butterfleye.prefs.interactor.SettingsInteractorImpl;
import com.dortevik.hm.ui.butterfleye.videolist.interactor.VideoListCallback;
import com.dortevik.hm.ui.butterfleye.videolist.interactor.VideoListInteractorImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The camera classes, run through their interactors and the manager the factory makes, as their screens would. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Each test here reaches the rule's server through app.server, for example to build media URLs
     * on it.
     */
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /**
     * This is not cached in a field, since a reference kept from one test would belong to an
     * earlier test's managers.
     */
    private static ButterfleyeManager manager() {
        return (ButterfleyeManager) ServiceManager.getInstance().getManager("butterfleye");
    }

    /** Signs in to the camera account through the login screen's interactor; returns the error, "" on success. */
    private static String login(String username, String password) {
        // The reference stays null until one of the two callbacks runs. Success stores "", so
        // callers compare one string for both outcomes.
        AtomicReference<String> result = new AtomicReference<>();
        new AuthInteractorImpl().login(username, password, new AuthListener() {
            @Override
            public void onAuthError(String error) {
                result.set(error);
            }

            @Override
            public void onAuthSuccess() {
                result.set("");
            }
        });
        return until(result::get);
    }

    /**
     * The manager fetches the URL with the camera session, and the response event is returned. The
     * tests read its code (403 for a refused URL) and its message ("" when the fetch succeeded).
     */
    private static ButterfleyeResponseEvent checkUrl(String url) {
        AtomicReference<ButterfleyeResponseEvent> result = new AtomicReference<>();
        manager().loginWithUsername(url, result::set);
        return until(result::get);
    }

    @Test
    public void cameraAccountLinksThenSettingsAndVideosLoad() {
        // The order matters. The sync runs before any login, so it must report that no camera
        // account is linked; a wrong password is then refused, and the right one links the account
        // the later steps rely on.
        AtomicReference<String> sync = new AtomicReference<>();
        new ButterfleyeSyncInteractorImpl().sync(new SyncListener() {
            @Override
            public void onSyncComplete() {
                sync.set("");
            }

            @Override
            public void onSyncFailed(String error) {
                sync.set(error);
            }
        });
        assertEquals("No camera account is linked", until(sync::get));
        assertEquals("Wrong camera account username or password", login("alex@example.com", "nope"));
        assertEquals("", login("alex@example.com", "camerapass1"));

        // SettingsInteractorImpl needs a fragment manager, so a bare FragmentActivity is built and
        // set up only to supply one.
        SettingsInteractorImpl settings = new SettingsInteractorImpl(RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager());
        AtomicReference<String> saved = new AtomicReference<>();
        // The value 45 is saved and then read back through loadSettings; the read must return
        // exactly what the save stored.
        settings.saveSetting(45, new SaveSettingListener() {
            @Override
            public void onSettingSaved() {
                saved.set("");
            }

            @Override
            public void onSettingSaveError(String error) {
                saved.set(error);
            }
        });
        assertEquals("", until(saved::get));
        AtomicReference<Integer> read = new AtomicReference<>();
        settings.loadSettings(new GetSettingListener() {
            @Override
            public void onSettingRead(int value) {
                read.set(value);
            }

            @Override
            public void onSettingError(String error) {
                throw new AssertionError(error);
            }
        });
        assertEquals(45, (int) until(read::get));

        // The list is typed with a wildcard to match the callback, which hands over a list of any
        // VideoListEntry subtype.
        AtomicReference<List<? extends VideoListEntry>> videos = new AtomicReference<>();
        new VideoListInteractorImpl(null).getVideos(System.currentTimeMillis(), new VideoListCallback() {
            @Override
            public void onVideosLoaded(List<? extends VideoListEntry> loaded) {
                videos.set(loaded);
            }

            @Override
            public void onVideosFailed(String error) {
                throw new AssertionError(error);
            }
        });
        List<String> ids = new ArrayList<>();
        for (VideoListEntry entry : until(videos::get)) ids.add(entry.getVideoId());
        // Camera 501's second video comes before camera 502's video and before 501's first, so the
        // list is not grouped by camera.
        assertEquals(List.of("v-501-2", "v-502-1", "v-501-1"), ids);
        // The first entry's URL must be fetchable with the camera session, which ties the listed
        // entries to working media links.
        assertEquals("", checkUrl(videos.get().get(0).getVideoUrl()).getMessage());
    }

    @Test
    public void loginScreenLinksTheCameraAccount() {
        // The screen is set up in full, and the finally block passes it to settle, so its queued
        // main-thread deliveries are drained even when an assertion fails.
        ActivityController<ButterfleyeLoginActivity> screen = Robolectric.buildActivity(ButterfleyeLoginActivity.class).setup();
        try {
            // No camera account is known yet: "I have an account" leaves the screen open for sign-in.
            shadowOf(Looper.getMainLooper()).idle();
            // The prompt is found by its fragment tag, and the button is reached through
            // getDialog, because it lives in the dialog's window rather than the activity's
            // content.
            DialogFragment prompt = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("MaterialDialogFragment");
            prompt.getDialog().findViewById(R.id.dialog_positive_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.get().isFinishing());
            ViewGroup content = screen.get().findViewById(android.R.id.content);
            // The test holds no binding for the inflated layout, so DataBindingUtil.bind attaches
            // one to the content view's first child to reach the fields.
            ActivityButterfleyeLoginBinding binding = DataBindingUtil.bind(content.getChildAt(0));
            binding.emailField.setText("alex@example.com");
            binding.passwordField.setText("camerapass1");
            binding.loginButton.performClick();
            until(() -> manager().isAuthenticated());
            // Once the manager reports it is authenticated, its session token must equal the
            // e-mail typed into the form.
            assertEquals("alex@example.com", manager().getSessionToken());
        } finally {
            TestApp.settle(screen);
        }
    }

    @Test
    public void expiredVideoUrlIsReplacedWithAFreshOne() {
        // The login result is not checked here; a failed link would show up as the later 403 and
        // fresh-URL checks failing.
        login("alex@example.com", "camerapass1");
        // A media path the server does not hold as current must be answered with 403.
        ButterfleyeResponseEvent expired = checkUrl(app.server.baseUrl() + "stubs/camera/media/0badc0de");
        assertEquals(403, expired.getCode());

        AtomicReference<ButterfleyeResponseEvent> reset = new AtomicReference<>();
        // The reply must be a ButterfleyeVideoResetEvent, or the cast fails. Its entry carries the
        // replacement URL, which must point at the same server and fetch without error.
        manager().saveAuth("501", "v-501-1", true, reset::set);
        String fresh = ((ButterfleyeVideoResetEvent) until(reset::get)).getEntry().getVideoUrl();
        assertTrue(fresh.startsWith(app.server.baseUrl()));
        assertEquals("", checkUrl(fresh).getMessage());
    }

    @Test
    public void streamServiceFetchesTheLiveUrlOfSavedCamerasAndStopEndsIt() {
        login("alex@example.com", "camerapass1");
        ManageRunStreamUrl streams = new ManageRunStreamUrl();
        // Camera 501 is stored as the device to stream before the service starts, so the service
        // has an id to fetch a URL for.
        streams.saveDeviceIds(new ArrayList<>(List.of(501L)));
        Application app = RuntimeEnvironment.getApplication();
        streams.startStreamService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepUrlService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself. The captured intent is fed to
        // buildService, and onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(KeepUrlService.class, started).create().startCommand(0, 1);

        // getUrl would store "" for a camera it lacks, which the service then skips as requested.
        String live = until(() -> StorageUrls.getInstance().getUrls().stream().filter(url -> !url.isEmpty()).findFirst().orElse(null));
        assertEquals("", checkUrl(live).getMessage());
        // Stopping must make the live URL refused. The check is repeated inside until, because the
        // stop need not have taken effect when stopAllStreams returns.
        streams.stopAllStreams();
        until(() -> checkUrl(live).getCode() == 403);
    }

    @Test
    public void keepAliveOfAnOfflineCameraReportsIt() {
        // Camera 502 must end in onKeepAliveWithCode with the offline message. onKeepAlive writes
        // "alive", so a keep-alive that wrongly succeeds fails the assertion instead of waiting
        // out the limit.
        login("alex@example.com", "camerapass1");
        AtomicReference<String> error = new AtomicReference<>();
        KeepAliveListener listener = new KeepAliveListener() {
            @Override
            public void onKeepAlive(long deviceId) {
                error.set("alive");
            }

            @Override
            public void onKeepAliveTimeout(long deviceId) {
            }

            @Override
            public void onKeepAliveWithCode(long deviceId, String message, Integer code) {
                error.set(deviceId + " " + message);
            }

            @Override
            public void onKeepAliveWithMessage(long deviceId, String message) {
            }
        };
        KeepAliveInteractorImpl keepAlive = new KeepAliveInteractorImpl(502);
        keepAlive.startKeepAliveFor(listener, "");
        try {
            assertEquals("502 Camera is offline", until(error::get));
        } finally {
            keepAlive.startKeepAlive(listener);
        }
    }
}
