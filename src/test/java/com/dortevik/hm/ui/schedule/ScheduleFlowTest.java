/*
 * Robolectric tests of the mode schedule screens, opened from the home activity while the
 * TestApp.SignedIn rule keeps the account signed in. One test saves a schedule repeated on Monday
 * and Wednesday. It then checks that the week calendar lists the schedule on those days and not on
 * Tuesday. The other test picks, from the mode popup, a mode whose cached name ends in a space,
 * and checks that the saved schedule refers to that mode's id. Both tests go through the toolbar's
 * add and save items and wait for the ModesScheduleAddEvent that the save produces.
 */
package com.dortevik.hm.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesScheduleAddEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;
import com.dortevik.hm.ui.modes.UiWait;
import com.dortevik.hm.utils.TimeZoneUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: a schedule for two weekdays is saved from the week calendar and listed on both days. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFlowTest {

    /**
     * Each test stores its activity controller in the rule's screen field.
     */
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /**
     * Steps the calendar forward one day at a time until the label shows the wanted day name. The
     * loop stops after seven steps, a full week, so the assertion fails only if that name never
     * appears.
     */
    private static void showDay(HomeActivity activity, int dayName) {
        TextView day = activity.findViewById(R.id.schedule_day);
        for (int i = 0; i < 7 && !day.getText().toString().equals(activity.getString(dayName)); i++) {
            activity.findViewById(R.id.schedule_day_next).performClick();
        }
        assertEquals(activity.getString(dayName), day.getText().toString());
    }

    @Test
    public void scheduleForTwoWeekdaysIsSavedAndListed() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.screen = home;
        HomeActivity activity = home.get();
        // The home screen's modes list is awaited before the editor is opened.
        TestApp.await(ModesListGetEvent.class);
        // the home screen's start loads the account's zone (the seed's America/New_York), in which times are typed and shown
        String zone = UiWait.until(() -> TimeZoneUtils.getAccountTimeZoneId().isEmpty() ? null : TimeZoneUtils.getAccountTimeZoneId());
        activity.openModeEditor();
        assertTrue(UiWait.shows(activity, ScheduleFragment.class));
        Toolbar toolbar = activity.findViewById(R.id.toolbar_layout);
        toolbar.getMenu().performIdentifierAction(R.id.schedule_add, 0);
        assertTrue(UiWait.shows(activity, ScheduleDetailsFragment.class));
        // The time summary ends with a space and the account's zone id, which shows times are
        // given in that zone.
        assertTrue(((PreferenceItem) activity.findViewById(R.id.schedule_details_time)).getSummary().endsWith(" " + zone));

        activity.findViewById(R.id.schedule_details_repeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.repeat_sunday, R.id.repeat_monday, R.id.repeat_tuesday, R.id.repeat_wednesday,
                R.id.repeat_thursday, R.id.repeat_friday, R.id.repeat_saturday};
        // Every box is set explicitly, true only for Monday and Wednesday, so any day that was
        // checked beforehand is cleared.
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).setChecked(box == R.id.repeat_monday || box == R.id.repeat_wednesday);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.mode_schedules_save, 0);

        ModesScheduleAddEvent added = TestApp.await(ModesScheduleAddEvent.class);
        Mode.ModeSchedule saved = added.getSchedule();
        // The event's message is the assertion text, so a refused save reports the server's
        // reason.
        assertNotNull(added.getMessage(), saved);
        assertTrue(UiWait.shows(activity, ScheduleFragment.class));
        ScheduleCalendarAdapter calendar = (ScheduleCalendarAdapter)
                ((RecyclerView) activity.findViewById(R.id.schedule_calendar_list)).getAdapter();

        // the calendar lists it once the modes come back from the server
        showDay(activity, R.string.day_monday);
        // the calendar asks for the modes before it listens (onCreateView, then onStart), so a fast reply
        // can pass it by: the list is asked for again, as any other screen's refresh does
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).clearModes();
        // findSlotIndex is -1 while no slot of the shown day matches the saved schedule.
        UiWait.until(() -> calendar.findSlotIndex(saved) >= 0);
        showDay(activity, R.string.day_wednesday);
        assertTrue(calendar.findSlotIndex(saved) >= 0);
        showDay(activity, R.string.day_tuesday);
        // Tuesday was not chosen, so no slot is expected there.
        assertEquals(-1, calendar.findSlotIndex(saved));
    }

    @Test
    public void modeNamedWithTrailingSpaceIsPickedAndSaved() {
        IModesManager manager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        manager.saveMode(new Mode(0, "Party", null));
        // The new mode's id is kept for the final check on the saved schedule.
        long party = TestApp.await(ModesAddEvent.class).getMode().getId();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.screen = home;
        HomeActivity activity = home.get();
        activity.openModeEditor();
        assertTrue(UiWait.shows(activity, ScheduleFragment.class));
        // The quiet wait comes before the cached mode is renamed, so the screen's own loading is
        // done first.
        TestApp.awaitQuiet(500);
        // the app's mode edit keeps a name as typed ("Party "); the stand-in trims it, so the cached mode is renamed
        for (Mode mode : manager.getModes()) if (mode.getId() == party) mode.setName("Party ");
        Toolbar toolbar = activity.findViewById(R.id.toolbar_layout);
        toolbar.getMenu().performIdentifierAction(R.id.schedule_add, 0);
        assertTrue(UiWait.shows(activity, ScheduleDetailsFragment.class));

        activity.findViewById(R.id.schedule_details_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mode chooser shows as a popup window; its ListView is found under the popup's
        // content view.
        ListView menu = ViewFinder.first(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Rows are matched on the exact title including the trailing space; the view passed is
            // null, so only the position and id carry the choice.
            if ("Party ".equals(String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle()))) menu.performItemClick(null, i, i);
        }
        toolbar.getMenu().performIdentifierAction(R.id.mode_schedules_save, 0);
        ModesScheduleAddEvent added = TestApp.await(ModesScheduleAddEvent.class);
        assertNotNull(added.getMessage(), added.getSchedule());
        // The schedule must point at the mode's id even though its name differs from the one on
        // the server.
        assertEquals(party, added.getSchedule().getModeId());
    }
}
