/*
 * Switches Away's exit delay off from the siren preferences screen and confirms the server then
 * reports it off. away() reads the mode list through the modes manager, and modeSwitch finds a
 * row's switch by its label in the siren modes list. Both the search for the switch and the final
 * check poll against ten-second deadlines.
 */
package com.dortevik.hm.ui.siren.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SirenModesDelayFragmentTest {

    /**
     * The rule signs the account in before the test runs.
     */
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /** Away as the server has it now, read through the app's modes manager. */
    private static Mode away() throws InterruptedException {
        LinkedBlockingQueue<ModesListGetEvent> answers = new LinkedBlockingQueue<>();
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).listModes(answers::add);
        // If no answer comes within 10 seconds, poll returns null and getModes throws on it.
        for (Mode mode : answers.poll(10, TimeUnit.SECONDS).getModes()) {
            if (mode.getName().equals("Away")) return mode;
        }
        // Returns null when the list has no mode named Away.
        return null;
    }

    /** The switch of the row that names the mode, once the list shows it. */
    private static CompoundButton modeSwitch(RecyclerView list, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row's second child is taken as its switch, and rows where that child is not
                // a CompoundButton or carries another label are skipped.
                View row = ((ViewGroup) list.getChildAt(i)).getChildAt(1);
                if (row instanceof CompoundButton && name.contentEquals(((CompoundButton) row).getText())) {
                    return (CompoundButton) row;
                }
            }
            // If the row is not shown yet, the loop sleeps and drains again, and returns null once
            // the deadline passes.
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void awayExitDelayIsSwitchedOffFromTheSystemPreferences() throws Exception {
        // The test requires Away to start with its exit delay on, so the click below turns it off.
        assertTrue(away().isExitDelayEnabled());
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        home.showSystemPreferences();
        // The drain lets the fragment transaction commit before the preferences fragment is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.sirenPrefsTag)
                .getView().findViewById(R.id.exit_delay_modes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.sirenModesDelayTag)
                .getView().findViewById(R.id.rv_siren_modes);
        CompoundButton awaySwitch = modeSwitch(list, "Away");
        assertNotNull(awaySwitch);
        assertTrue(awaySwitch.isChecked());
        // The click flips the switch, which must lead to a save the server can be read back for.
        awaySwitch.performClick();

        long end = System.currentTimeMillis() + 10_000;
        boolean enabled = true;
        // enabled starts true, so at least one read is made; the loop re-reads Away from the
        // server until it reports off or ten seconds pass.
        while (enabled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            enabled = away().isExitDelayEnabled();
        }
        assertFalse(enabled);
    }
}
