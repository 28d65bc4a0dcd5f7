package com.dortevik.hm.ui.modes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.home.HomeActivity;

import java.util.function.Supplier;

/**
 * Waits for what the app's main-thread subscribers show: manager events are posted from background
 * threads, so a screen changes only after the main looper has run their delivery.
 */
public final class UiWait {

    private UiWait() {
    }

    /** Runs the main looper until the check gives a value other than null or false; fails after 10 s. */
    public static <T> T until(Supplier<T> check) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen never showed it");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the home screen's container shows a fragment of the type. */
    public static boolean shows(HomeActivity activity, Class<? extends Fragment> type) {
        return until(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
    }
}
