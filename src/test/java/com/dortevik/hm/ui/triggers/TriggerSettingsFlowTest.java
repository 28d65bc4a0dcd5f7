package com.dortevik.hm.ui.triggers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesListForDeviceGetEvent;
import com.dortevik.hm.core.events.SirenTriggersEvent;
import com.dortevik.hm.core.interfaces.ISirenManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SirenTriggerState;
import com.dortevik.hm.ui.device.ModeTriggersVO;
import com.dortevik.hm.ui.promonitoring.vo.ModeTriggersResultVOKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 17: the sensors that set the siren off in Night, chosen on the triggers screen, are saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class TriggerSettingsFlowTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /** Night's triggers as the device settings screen hands them to the triggers screen. */
    private static List<TriggerVO> nightTriggers(ISirenManager siren, Mode[] night) {
        siren.loadSirenModes(101);
        ModesListForDeviceGetEvent loaded = TestApp.await(ModesListForDeviceGetEvent.class);
        for (Mode mode : loaded.getModes()) if ("Night".equals(mode.getName())) night[0] = mode;
        for (ModeTriggersVO vo : ModeTriggersResultVOKt.toModeTriggersResultVO(loaded.getModes(), loaded.getTriggers()).getModeTriggers()) {
            if (vo.getModeId() == night[0].getId()) return vo.getTriggers();
        }
        throw new AssertionError("no triggers for Night");
    }

    @Test
    public void sensorTurnedOffAsSirenTriggerStaysOff() {
        ISirenManager siren = (ISirenManager) ServiceManager.getInstance().getManager("siren");
        Mode[] night = new Mode[1];
        List<TriggerVO> triggers = nightTriggers(siren, night);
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
        List<TriggerVO> edited = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("triggers");

        // saved as the device settings screen does with the result
        List<SirenTriggerState> states = new ArrayList<>();
        for (TriggerVO trigger : edited) {
            SirenTriggerState state = new SirenTriggerState();
            state.setSensorId(trigger.getDeviceId());
            state.setModeId(night[0].getId());
            state.setStatus(trigger.getState().getStringValue());
            states.add(state);
        }
        CommonArray<SirenTriggerState> array = new CommonArray<>();
        array.setArray(states);
        siren.updateSirenStates(array);
        SirenTriggersEvent saved = TestApp.await(SirenTriggersEvent.class);
        assertEquals("", saved.getMessage() == null ? "" : saved.getMessage());

        List<TriggerVO> reread = nightTriggers(siren, night);
        assertEquals(TriggerVO.State.OFF, reread.get(0).getState());
        assertEquals(TriggerVO.State.ON, reread.get(1).getState());
    }
}
