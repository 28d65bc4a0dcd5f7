/*
 * Checks the first-run route: with no stored account, the first activity the launcher starts is
 * the introduction screen.
 */
package com.dortevik.hm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortevik.hm.ui.introduction.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsIntroduction() {
        // The check only means something if Robolectric built the app's own application class, so
        // that the app's start-up ran before the launcher.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HMApplication);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // This is the intent the launcher passed to startActivity during setup. If nothing was
        // started it is null, and the next line fails.
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
    }
}
