/*
 * Builds ProMonitoringAddressVO values from the four home-location models that carry an address.
 * The three single-object builders accept null, both for the whole model and for each field, and
 * put an empty string in any gap, so the VOs they build hold no null text. fromConfirmed and
 * fromEntered leave the display line empty and mark the address verified. fromOut copies its own
 * display line and verified flag, and fromSuggestions maps a list, picking address2 or the suite
 * for the second line.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed;
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered;
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut;
import com.dortevik.hm.core.promonitoring.models.HomeLocationSuggestion;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProMonitoringAddressVOKt {

   /**
    * A null model gives an all-empty address that is still flagged verified, because the last two
    * arguments are fixed at an empty display string and true.
    */
   public static final ProMonitoringAddressVO fromConfirmed(HomeLocationConfirmed homeLocationConfirmed) {
      String address;
      // Every field uses the same pattern. The assignment inside the condition runs only when the
      // model is non-null, and the empty string covers both a null model and a null field.
      if (homeLocationConfirmed == null || (address = homeLocationConfirmed.getAddress()) == null) {
         address = "";
      }
      String address2;
      if (homeLocationConfirmed == null || (address2 = homeLocationConfirmed.getAddress2()) == null) {
         address2 = "";
      }
      String city;
      if (homeLocationConfirmed == null || (city = homeLocationConfirmed.getCity()) == null) {
         city = "";
      }
      String state;
      if (homeLocationConfirmed == null || (state = homeLocationConfirmed.getState()) == null) {
         state = "";
      }
      String zipcode;
      if (homeLocationConfirmed == null || (zipcode = homeLocationConfirmed.getZipcode()) == null) {
         zipcode = "";
      }
      String zipplus4;
      if (homeLocationConfirmed == null || (zipplus4 = homeLocationConfirmed.getZipplus4()) == null) {
         zipplus4 = "";
      }
      return new ProMonitoringAddressVO(address, address2, city, state, zipcode, zipplus4, "", true);
   }

   /**
    * Uses the same mapping as fromConfirmed: the six fields are copied with an empty-string
    * fallback, there is no display line, and verified is set to true regardless of the input.
    */
   public static final ProMonitoringAddressVO fromEntered(HomeLocationEntered homeLocationEntered) {
      String address;
      if (homeLocationEntered == null || (address = homeLocationEntered.getAddress()) == null) {
         address = "";
      }
      String address2;
      if (homeLocationEntered == null || (address2 = homeLocationEntered.getAddress2()) == null) {
         address2 = "";
      }
      String city;
      if (homeLocationEntered == null || (city = homeLocationEntered.getCity()) == null) {
         city = "";
      }
      String state;
      if (homeLocationEntered == null || (state = homeLocationEntered.getState()) == null) {
         state = "";
      }
      String zipcode;
      if (homeLocationEntered == null || (zipcode = homeLocationEntered.getZipcode()) == null) {
         zipcode = "";
      }
      String zipplus4;
      if (homeLocationEntered == null || (zipplus4 = homeLocationEntered.getZipplus4()) == null) {
         zipplus4 = "";
      }
      return new ProMonitoringAddressVO(address, address2, city, state, zipcode, zipplus4, "", true);
   }

   /**
    * Unlike the other two builders, this one reads the display line and the verified flag from the
    * model. A null model gives empty strings and verified false.
    */
   public static final ProMonitoringAddressVO fromOut(HomeLocationOut homeLocationOut) {
      String address;
      if (homeLocationOut == null || (address = homeLocationOut.getAddress()) == null) {
         address = "";
      }
      String address2;
      if (homeLocationOut == null || (address2 = homeLocationOut.getAddress2()) == null) {
         address2 = "";
      }
      String city;
      if (homeLocationOut == null || (city = homeLocationOut.getCity()) == null) {
         city = "";
      }
      String state;
      if (homeLocationOut == null || (state = homeLocationOut.getState()) == null) {
         state = "";
      }
      String zipcode;
      if (homeLocationOut == null || (zipcode = homeLocationOut.getZipcode()) == null) {
         zipcode = "";
      }
      String zipplus4;
      if (homeLocationOut == null || (zipplus4 = homeLocationOut.getZipplus4()) == null) {
         zipplus4 = "";
      }
      String addressDisplay;
      if (homeLocationOut == null || (addressDisplay = homeLocationOut.getAddressDisplay()) == null) {
         addressDisplay = "";
      }
      boolean verified = homeLocationOut != null ? homeLocationOut.getVerified() : false;
      return new ProMonitoringAddressVO(address, address2, city, state, zipcode, zipplus4, addressDisplay, verified);
   }

   /**
    * Builds one VO per suggestion, in input order. Address, city, state and zip code are passed as
    * returned, with no empty-string fallback; only the second line and ZIP+4 fall back to "".
    */
   public static final List<ProMonitoringAddressVO> fromSuggestions(List<HomeLocationSuggestion> suggestions) {
      Intrinsics.checkNotNullParameter(suggestions, "suggestions");
      ArrayList arrayList = new ArrayList();
      for (HomeLocationSuggestion homeLocationSuggestion : suggestions) {
         String address2 = homeLocationSuggestion.getAddress2();
         String secondLine;
         // an empty second address line falls back to the suite
         if (address2 == null || address2.length() == 0) {
            // For example, an empty address2 with suite "Apt 4" gives "Apt 4". If the suite is
            // also null, the VO gets "" through the check below.
            secondLine = homeLocationSuggestion.getSuite();
         } else {
            secondLine = homeLocationSuggestion.getAddress2();
         }
         String zipplus4;
         // The display line is always empty for suggestions, and verified is taken from the
         // suggestion itself.
         ProMonitoringAddressVO proMonitoringAddressVO = new ProMonitoringAddressVO(homeLocationSuggestion.getAddress(),
            secondLine == null ? "" : secondLine, homeLocationSuggestion.getCity(), homeLocationSuggestion.getState(),
            homeLocationSuggestion.getZipcode(), (zipplus4 = homeLocationSuggestion.getZipplus4()) == null ? "" : zipplus4, "",
            homeLocationSuggestion.isVerified());
         arrayList.add(proMonitoringAddressVO);
      }
      return arrayList;
   }
}
