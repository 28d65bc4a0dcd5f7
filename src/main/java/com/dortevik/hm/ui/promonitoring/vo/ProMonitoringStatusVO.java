/*
 * Snapshot of the professional monitoring status: active and enabled flags, the practice mode,
 * emergency contacts, the safe word and an optional address, all held in final fields. hashCode
 * and toString read the contacts array element by element. Only the address may be null, since the
 * constructor rejects a null practice mode, contacts array or safe word.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import com.dortevik.hm.core.promonitoring.models.EmergencyContact;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ProMonitoringStatusVO {

   private final boolean active;
   private final boolean enabled;
   private final com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO testMode;
   private final EmergencyContact[] emergencyContacts;
   private final String safeword;
   private final ProMonitoringAddressVO address;

   public ProMonitoringStatusVO(boolean active, boolean enabled, com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO proMonitoringPracticeModeVO,
      EmergencyContact[] emergencyContactArray, String safeword, ProMonitoringAddressVO proMonitoringAddressVO) {
      // These checks run before any field is set. The address is not checked, and hashCode counts
      // a null address as 0.
      Intrinsics.checkNotNullParameter(proMonitoringPracticeModeVO, "testMode");
      Intrinsics.checkNotNullParameter(emergencyContactArray, "emergencyContacts");
      Intrinsics.checkNotNullParameter(safeword, "safeword");
      this.active = active;
      this.enabled = enabled;
      this.testMode = proMonitoringPracticeModeVO;
      this.emergencyContacts = emergencyContactArray;
      this.safeword = safeword;
      this.address = proMonitoringAddressVO;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final String getSafeword() {
      return this.safeword;
   }

   public final com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO getTestMode() {
      return this.testMode;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof ProMonitoringStatusVO)) {
         return false;
      }
      ProMonitoringStatusVO proMonitoringStatusVO = (ProMonitoringStatusVO) obj;
      if (this.active != proMonitoringStatusVO.active) {
         return false;
      }
      if (this.enabled != proMonitoringStatusVO.enabled) {
         return false;
      }
      if (!Intrinsics.areEqual(this.testMode, proMonitoringStatusVO.testMode)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.emergencyContacts, proMonitoringStatusVO.emergencyContacts)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.safeword, proMonitoringStatusVO.safeword)) {
         return false;
      }
      return Intrinsics.areEqual(this.address, proMonitoringStatusVO.address);
   }

   @Override
   public int hashCode() {
      // This is a 31-multiplier fold over the fields in declaration order. With both flags false,
      // Boolean.hashCode gives 1237 for each, so the first step yields 1237*31+1237 = 39584 before
      // the practice mode is folded in.
      int hashCode = ((((((((Boolean.hashCode(this.active) * 31) + Boolean.hashCode(this.enabled)) * 31) +
         this.testMode.hashCode()) * 31) + Arrays.hashCode(this.emergencyContacts)) * 31) + this.safeword.hashCode()) *
         31;
      ProMonitoringAddressVO proMonitoringAddressVO = this.address;
      return hashCode + (proMonitoringAddressVO == null ? 0 : proMonitoringAddressVO.hashCode());
   }

   @Override
   public String toString() {
      boolean active = this.active;
      boolean enabled = this.enabled;
      com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO proMonitoringPracticeModeVO = this.testMode;
      // Arrays.toString prints the contact values rather than the array's identity string.
      String contacts = Arrays.toString(this.emergencyContacts);
      String safeword = this.safeword;
      ProMonitoringAddressVO proMonitoringAddressVO = this.address;
      return "ProMonitoringStatusVO(active=" + active + ", enabled=" + enabled + ", testMode=" + proMonitoringPracticeModeVO +
         ", emergencyContacts=" + contacts + ", safeword=" + safeword + ", address=" + proMonitoringAddressVO + ")";
   }
}
