/*
 * Converts between core trigger models and their UI view objects. toTriggers maps each TriggerVO
 * back to a core Trigger. toModeTriggersResultVO turns every ModeTriggers entry into a
 * ModeTriggersVO of converted TriggerVOs and bundles these with the modes unchanged. In both
 * directions the state goes through its string value, so a round trip keeps a state only where
 * both state enums accept the same string.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.Trigger;
import com.dortevik.hm.ui.device.ModeTriggersVO;
import com.dortevik.hm.ui.triggers.TriggerVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ModeTriggersResultVOKt {

   public static final List<Trigger> toTriggers(List<TriggerVO> triggers) {
      Intrinsics.checkNotNullParameter(triggers, "triggers");
      ArrayList arrayList = new ArrayList();
      for (TriggerVO triggerVO : triggers) {
         // The device type travels as its enum constant name, and the output list keeps the order
         // of the input list.
         arrayList.add(new Trigger(triggerVO.getDeviceId(), triggerVO.getDeviceName(), triggerVO.getDeviceType().name(),
            Trigger.State.getState(triggerVO.getState().getStringValue())));
      }
      return arrayList;
   }

   /**
    * Modes pass through untouched; only the triggers are converted. One ModeTriggersVO is built
    * per ModeTriggers, in input order and keyed by getModeId. An entry with no triggers gets an
    * empty list, not null.
    */
   public static final ModeTriggersResultVO toModeTriggersResultVO(List<? extends Mode> modes,
      List<? extends ModeTriggers> triggers) {
      Intrinsics.checkNotNullParameter(modes, "modes");
      Intrinsics.checkNotNullParameter(triggers, "triggers");
      ArrayList arrayList = new ArrayList();
      Iterator<? extends ModeTriggers> it = triggers.iterator();
      while (it.hasNext()) {
         ModeTriggers next = it.next();
         ArrayList triggerVOs = new ArrayList();
         for (Trigger trigger : next.getTriggers()) {
            long sensorId = trigger.getSensorId();
            Device.Type deviceType = trigger.getDeviceType();
            // A null device type, sensor name or state string stops the whole conversion with a
            // Kotlin null-check exception, so no TriggerVO is built for that trigger.
            Intrinsics.checkNotNullExpressionValue(deviceType, "getDeviceType(...)");
            String sensorName = trigger.getSensorName();
            Intrinsics.checkNotNullExpressionValue(sensorName, "getDeviceName(...)");
            TriggerVO.State.Companion companion = TriggerVO.State.Companion;
            String stringValue = trigger.getState().getStringValue();
            Intrinsics.checkNotNullExpressionValue(stringValue, "getStringValue(...)");
            triggerVOs.add(new TriggerVO(sensorId, deviceType, sensorName, companion.fromStringValue(stringValue)));
         }
         arrayList.add(new ModeTriggersVO(next.getModeId(), triggerVOs));
      }
      return new ModeTriggersResultVO(modes, arrayList);
   }
}
