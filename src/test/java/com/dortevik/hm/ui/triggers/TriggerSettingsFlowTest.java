package com.dortevik.hm.ui.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesListForDeviceGetEvent;
import com.dortevik.hm.core.events.SirenTriggersEvent;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.device.ModeTriggersVO;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.promonitoring.vo.ModeTriggersResultVOKt;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 17: the sensors that set the siren off in Night, chosen on the triggers screen, are saved and reloaded by the device settings screen. */
@RunWith(RobolectricTestRunner.class)
public class TriggerSettingsFlowTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /** Night's triggers, of the siren modes the device settings screen loaded, as it hands them to the triggers screen. */
    private static List<TriggerVO> nightTriggers(Mode[] night) {
        ModesListForDeviceGetEvent loaded = TestApp.await(ModesListForDeviceGetEvent.class);
        for (Mode mode : loaded.getModes()) if ("Night".equals(mode.getName())) night[0] = mode;
        for (ModeTriggersVO vo : ModeTriggersResultVOKt.toModeTriggersResultVO(loaded.getModes(), loaded.getTriggers()).getModeTriggers()) {
            if (vo.getModeId() == night[0].getId()) return vo.getTriggers();
        }
        throw new AssertionError("no triggers for Night");
    }

    @Test
    public void sensorTurnedOffAsSirenTriggerStaysOff() {
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        // the siren's per-mode triggers screen; the siren modes are loaded by a device handle the stand-in knows
        home.openTriggers(new Gson().fromJson("{\"id\": 101, \"type\": \"SIREN\"}", Device.class));
        Mode[] night = new Mode[1];
        List<TriggerVO> triggers = nightTriggers(night);
        assertEquals(TriggerVO.State.ON, triggers.get(0).getState());

        TriggerSettingsActivity screen = Robolectric.buildActivity(TriggerSettingsActivity.class,
                TriggerSettingsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), night[0],
                        TriggerSettingsActivity.TriggersType.SIREN, triggers)).setup().get();
        RecyclerView sensors = screen.findViewById(R.id.triggers_sensors);
        sensors.measure(0, 0);
        sensors.layout(0, 0, 1000, 4000);
        ((SwitchCompat) sensors.findViewHolderForAdapterPosition(0).itemView).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the result as the device settings screen gets it: it saves, and reloads the modes only once the save answers
        Fragment settings = home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.deviceSettingsTag);
        settings.onActivityResult(TriggerSettingsActivity.Companion.getRequestCode(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertFalse(((SwipeRefreshLayout) settings.getView().findViewById(R.id.new_device_swipe_refresh)).isRefreshing());
        SirenTriggersEvent saved = TestApp.await(SirenTriggersEvent.class);
        assertEquals("", saved.getMessage() == null ? "" : saved.getMessage());

        List<TriggerVO> reread = nightTriggers(night);
        assertEquals(TriggerVO.State.OFF, reread.get(0).getState());
        assertEquals(TriggerVO.State.ON, reread.get(1).getState());
    }
}
