/*
 * Turns a practice-mode model, which may be null, into a VO holding its active flag and the whole
 * days left until it expires.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import com.dortevik.hm.core.promonitoring.models.PracticeModeOut;

import java.util.concurrent.TimeUnit;

public final class ProMonitoringPracticeModeVOKt {

   public static final ProMonitoringPracticeModeVO fromOut(PracticeModeOut practiceModeOut) {
      Long l = null;
      boolean active = practiceModeOut != null ? practiceModeOut.getActive() : false;
      if (practiceModeOut != null) {
         l = Long.valueOf(practiceModeOut.getExpiresOn());
      }
      return new ProMonitoringPracticeModeVO(active, daysRemaining(l));
   }

   /**
    * A null or zero expiry, or one already past, gives 0. Otherwise the remaining milliseconds are
    * truncated to whole days, so 36 hours left gives 1.
    */
   private static final int daysRemaining(Long l) {
      if (l == null || l.longValue() == 0) {
         return 0;
      }
      long longValue =
         l.longValue() - System.currentTimeMillis();
      if (longValue <= 0) {
         return 0;
      }
      return (int) TimeUnit.MILLISECONDS.toDays(longValue);
   }
}
