/*
 * Checks what home opens without a user action. The rating prompt appears once its stored date is
 * old enough, and the upgrade sheet's link carries the profile email. The emergency sheet dials a
 * saved contact, and the arming countdown is handed to TimerService with its foreground
 * notification. Each test starts HomeActivity through ViewFinder and finds dialogs through
 * ShadowDialog, or fragments by their class-name tags.
 */
package com.dortevik.hm.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.AccountProfileGetEvent;
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetAllEvent;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.service.TimerService;
import com.dortevik.hm.ui.modes.UiWait;
import com.dortevik.hm2.ui.more.fragment.MoreHelpFragment;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** What the home shell shows by itself: rate prompt (35), upgrade prompt (20), emergency sheet (32), countdown (44). */
@RunWith(RobolectricTestRunner.class)
public class HomePromptsTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void ratePromptShowsOnceItsIntervalHasPassedAndAnIssueLeadsToHelp() {
        ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().putLong("sp_date", 1L);
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        Dialog rate = null;
        // The rating dialog is the shown dialog that is still showing and holds a RatingBar.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ViewFinder.first(dialog.getWindow().getDecorView(), RatingBar.class) != null) rate = dialog;
        }
        assertNotNull(ViewFinder.find(rate.getWindow().getDecorView(), activity.getString(R.string.rate_dialog_title)));
        assertNotNull(ViewFinder.find(rate.getWindow().getDecorView(), activity.getString(R.string.rate_dialog_message)));
        // The issue button leads to the help screen.
        ViewFinder.click(rate.findViewById(R.id.btn_have_issue));
        assertTrue(UiWait.shows(activity, MoreHelpFragment.class));
    }

    @Test
    public void upgradeRequiredShowsItsSheet() {
        // the upgrade page takes the email of the profile, which the signed-in start loads
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        // The profile must arrive before the sheet opens, since the upgrade link takes its email.
        TestApp.await(AccountProfileGetEvent.class);
        activity.onUpgradeRequired();
        // Idling runs the fragment transaction that shows the sheet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DarwinUpgradeRequiredDialog.class.getSimpleName());
        assertTrue(sheet.getDialog().isShowing());
        ViewFinder.click(sheet.getView().findViewById(R.id.upgrade_required_upgrade_button));
        // Other activities may start first, so intents are skipped until a VIEW intent appears,
        // which is the upgrade page.
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        while (upgrade != null && !Intent.ACTION_VIEW.equals(upgrade.getAction())) upgrade = shadowOf(activity).getNextStartedActivity();
        // The page link carries the profile's email in the email query parameter.
        assertEquals("sam@example.com", upgrade.getData().getQueryParameter("email"));
    }

    @Test
    public void emergencySheetDialsARecipient() {
        ITeloManager telo = (ITeloManager) ServiceManager.getInstance().getManager("telo");
        // The contact is saved first so the sheet has a recipient when it loads.
        telo.updateContact(ITeloManager.ContactType.PHONE, "5559870000");
        TestApp.await(TeloNotificationContactAddEvent.class);
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        // Highlighting home opens the emergency sheet, which loads the contact list.
        activity.setHighlighted(true);
        TestApp.await(TeloNotificationContactGetAllEvent.class);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EmergencyBottomSheetDialog.class.getSimpleName());
        // The stored digits are shown as "(555) 987-0000", and that text is clicked.
        ViewFinder.click(ViewFinder.find(sheet.getDialog().getWindow().getDecorView(), "(555) 987-0000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(activity).getNextStartedActivity();
        // The dial intent's data ends with the raw digits, and the sheet is gone after dialing.
        assertTrue(dial.getDataString().endsWith("5559870000"));
        assertFalse(sheet.isAdded());
    }

    @Test
    public void armingCountdownRunsInTheTimerService() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        // An ARMING status that starts now with a 30 s countdown. Posting it as a get event makes
        // it look as if it came from the server.
        ActionCenterStatus arming = new Gson().fromJson("{\"state\":\"ARMING\",\"countdownStarted\":"
                + System.currentTimeMillis() + ",\"countdown\":30}", ActionCenterStatus.class);
        ServiceManager.getInstance().getEventBus().post(new ActionCenterStatusGetEvent(arming));
        shadowOf(Looper.getMainLooper()).idle();
        Intent timer = shadowOf(activity).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        // Allows for time passed since countdownStarted: 30 s minus a few milliseconds is still
        // above 25 000.
        assertTrue(timer.getLongExtra("duration", 0) > 25_000);

        // its notification's channel exists from the app's start, and shows seconds from the first value on
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("Siren channel"));
        // Replays the started intent with 1500 ms. The first text is "2", so 1.5 s is shown as 2
        // rather than cut down to 1.
        TimerService service = Robolectric.buildService(TimerService.class, timer.putExtra("duration", 1500L)).create().startCommand(0, 1).get();
        assertEquals("2", shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The short countdown must stop its foreground state by itself.
        UiWait.until(() -> shadowOf(service).isForegroundStopped());
        // stopped before its end, as a cancelled arming stops it, it ends its countdown and notification
        ServiceController<TimerService> cancelled = Robolectric.buildService(TimerService.class, timer.putExtra("duration", 30_000L))
                .create().startCommand(0, 2);
        // Destroying the service while 30 s remain stands for a cancelled arming, and its
        // foreground state must stop too.
        cancelled.destroy();
        assertTrue(shadowOf(cancelled.get()).isForegroundStopped());
    }
}
