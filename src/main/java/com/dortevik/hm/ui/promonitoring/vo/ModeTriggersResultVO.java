/*
 * Pairs a list of modes with a list of per-mode trigger view objects, and gives the pair
 * value-style equality, hashing and string form over both lists. The constructor rejects null
 * lists, and the getters return the stored lists themselves, cast to the non-wildcard element
 * type.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.device.ModeTriggersVO;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ModeTriggersResultVO {

   private List<? extends Mode> modes;
   private List<? extends ModeTriggersVO> modeTriggers;

   /**
    * Both lists are required, and the Kotlin null check throws before any field is set. The fields
    * have no setters, so hashCode always finds non-null lists.
    */
   public ModeTriggersResultVO(List<? extends Mode> modes, List<? extends ModeTriggersVO> modeTriggers) {
      Intrinsics.checkNotNullParameter(modes, "modes");
      Intrinsics.checkNotNullParameter(modeTriggers, "modeTriggers");
      this.modes = modes;
      this.modeTriggers = modeTriggers;
   }

   public final List<ModeTriggersVO> getModeTriggers() {
      return (List<ModeTriggersVO>) this.modeTriggers;
   }

   public final List<Mode> getModes() {
      return (List<Mode>) this.modes;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof ModeTriggersResultVO)) {
         return false;
      }
      ModeTriggersResultVO modeTriggersResultVO = (ModeTriggersResultVO) obj;
      if (!Intrinsics.areEqual(this.modes, modeTriggersResultVO.modes)) {
         return false;
      }
      return Intrinsics.areEqual(this.modeTriggers, modeTriggersResultVO.modeTriggers);
   }

   @Override
   public int hashCode() {
      // The modes hash is multiplied by 31 and then the trigger hash is added. Two results with
      // equal lists therefore hash alike.
      return (this.modes.hashCode() * 31) + this.modeTriggers.hashCode();
   }

   @Override
   public String toString() {
      return "ModeTriggersResultVO(modes=" + this.modes + ", modeTriggers=" + this.modeTriggers + ")";
   }
}
