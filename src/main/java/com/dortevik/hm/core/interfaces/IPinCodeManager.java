/*
 * Contract for listing, adding, updating and deleting PIN codes, each call taking an
 * HMEventListener that receives its matching event. Codes are addressed by int id, unlike the long
 * ids used for devices and modes.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.events.PinCodeAddEvent;
import com.dortevik.hm.core.events.PinCodeDeleteEvent;
import com.dortevik.hm.core.events.PinCodeUpdateEvent;
import com.dortevik.hm.core.events.PinCodesListGetEvent;
import com.dortevik.hm.core.models.PinNew;
import com.dortevik.hm.utils.HMEventListener;

public interface IPinCodeManager {

    void listPinCodes(HMEventListener<PinCodesListGetEvent> handler);

    void addPinCode(PinNew newPinCode, HMEventListener<PinCodeAddEvent> handler);

    void updatePinCode(int pinCodeId, PinNew updatedPinCode, HMEventListener<PinCodeUpdateEvent> handler);

    void deletePinCode(int id, HMEventListener<PinCodeDeleteEvent> handler);
}
