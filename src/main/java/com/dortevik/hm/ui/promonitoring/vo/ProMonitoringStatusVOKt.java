/*
 * Maps a status model, which may be null, to a ProMonitoringStatusVO, putting false, an empty
 * contacts array or an empty safe word in place of anything missing. The practice mode and the
 * address go through their own fromOut builders, which also accept null. A null status therefore
 * still gives a complete VO with an inactive zero-day practice mode and an empty, unverified
 * address.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import com.dortevik.hm.core.promonitoring.models.EmergencyContact;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;

public final class ProMonitoringStatusVOKt {

   public static final ProMonitoringStatusVO fromStatus(ProMonitoringStatus proMonitoringStatus) {
      boolean active = proMonitoringStatus != null ? proMonitoringStatus.getActive() : false;
      boolean enabled = proMonitoringStatus != null ? proMonitoringStatus.getEnabled() : false;
      com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO fromOut =
         ProMonitoringPracticeModeVOKt.fromOut(proMonitoringStatus != null ? proMonitoringStatus.getTestMode() : null);
      EmergencyContact[] emergencyContacts;
      if (proMonitoringStatus == null || (emergencyContacts = proMonitoringStatus.getEmergencyContacts()) == null) {
         emergencyContacts = new EmergencyContact[0];
      }
      String safeWord;
      if (proMonitoringStatus == null || (safeWord = proMonitoringStatus.getSafeWord()) == null) {
         safeWord = "";
      }
      return new ProMonitoringStatusVO(active, enabled, fromOut, emergencyContacts, safeWord,
         ProMonitoringAddressVOKt.fromOut(proMonitoringStatus != null ? proMonitoringStatus.getAddress() : null));
   }
}
