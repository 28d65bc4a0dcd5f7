/*
 * Maps push types that carry no payload to message objects, reading only the type from the map
 * through PushUtils. Most types get their own message class, built with no arguments. The two
 * base-station registration types share TeloPairingModeChangedMessage and differ by pairing state,
 * and five upgrade types share TeloStatusStartUpdateMessage, which keeps the type to tell them
 * apart. An unlisted type throws IllegalArgumentException, so a case must exist here before a type
 * is routed to this converter. A normal return is never null.
 */
package com.dortevik.hm.core.managers.push.messages.converters;

import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.push.messages.CslLogsUploadForceMessage;
import com.dortevik.hm.core.managers.push.messages.CslSendLogsMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByAlexaMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByCeaseAlertMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByGeoFencingMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedByScheduleMessage;
import com.dortevik.hm.core.managers.push.messages.CurrentModeChangedMessage;
import com.dortevik.hm.core.managers.push.messages.DeviceListChangedMessage;
import com.dortevik.hm.core.managers.push.messages.GPSDeviceArrivedHomeMessage;
import com.dortevik.hm.core.managers.push.messages.GPSDeviceLeftHomeMessage;
import com.dortevik.hm.core.managers.push.messages.GPSDeviceSettingsChangedMessage;
import com.dortevik.hm.core.managers.push.messages.GeofencingSettingsChangedMessage;
import com.dortevik.hm.core.managers.push.messages.NoNewDeviceFoundMessage;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.TeloPairingModeChangedMessage;
import com.dortevik.hm.core.managers.push.messages.TeloStatusStartUpdateMessage;
import com.dortevik.hm.core.managers.push.messages.UnpairingDeviceFailedMessage;
import com.dortevik.hm.core.utils.PushUtils;

import java.util.Map;

public class NoPayloadConverter implements PushConverter<Map<String, String>> {
    @Override
    public PushMessage convert(Map<String, String> message) {
        // Any payload in the map is ignored; a null type makes the string switch throw
        // NullPointerException.
        String type = PushUtils.getType(message);

        // This null start value is never returned: each case assigns a message, and the default
        // throws.
        PushMessage pushMessage = null;

        switch (type) {
            case "GeofencingSettingsChanged":
                pushMessage = new GeofencingSettingsChangedMessage();
                break;
            case "BaseStationRegistrationStarted":
                // Started and stopped build the same class and differ only in the PairingState
                // value and the type they pass.
                pushMessage = new TeloPairingModeChangedMessage(type, ITeloManager.PairingState.STARTED);
                break;
            case "BaseStationRegistrationStopped":
                pushMessage = new TeloPairingModeChangedMessage(type, ITeloManager.PairingState.STOPPED);
                break;
            case "CurrentModeChanged":
                pushMessage = new CurrentModeChangedMessage();
                break;
            case "CurrentModeChangedByAlexa":
                pushMessage = new CurrentModeChangedByAlexaMessage();
                break;
            case "CurrentModeChangedByGeoFencing":
                pushMessage = new CurrentModeChangedByGeoFencingMessage();
                break;
            case "CurrentModeChangedByCeaseAlert":
                pushMessage = new CurrentModeChangedByCeaseAlertMessage();
                break;
            case "CurrentModeChangedBySchedule":
                pushMessage = new CurrentModeChangedByScheduleMessage();
                break;
            case "GPSDeviceLeftHome":
                pushMessage = new GPSDeviceLeftHomeMessage();
                break;
            case "GPSDeviceArrivedHome":
                pushMessage = new GPSDeviceArrivedHomeMessage();
                break;
            case "GPSDeviceSettingsChanged":
                pushMessage = new GPSDeviceSettingsChangedMessage();
                break;
            case "BaseStationNoNewDeviceFound":
                pushMessage = new NoNewDeviceFoundMessage();
                break;
            // Labels match case-sensitively and exactly; this one is snake case while its
            // neighbours are camel case, so the incoming string must match it as written.
            case "csl_send_logs":
                pushMessage = new CslSendLogsMessage();
                break;
            case "UploadCSLLogsEvent":
                pushMessage = new CslLogsUploadForceMessage();
                break;
            case "UnpairingDeviceFailed":
                pushMessage = new UnpairingDeviceFailedMessage();
                break;
            case "DeviceListUpdated":
                pushMessage = new DeviceListChangedMessage();
                break;
            // These five labels fall through to one shared case, and each yields a
            // TeloStatusStartUpdateMessage holding its own type, e.g. "OrUpgradeStart" gives a
            // message carrying "OrUpgradeStart".
            case "TeloUpgradeStart":
            case "OrUpgradeStart":
            case "UpgradeFinished":
            case "TeloAndOrUpgradeStep1Start":
            case "TeloAndOrUpgradeStep2Start":
                pushMessage = new TeloStatusStartUpdateMessage(type);
                break;
            // Reached for any type not listed above, including types that other converters handle.
            default:
                throw new IllegalArgumentException("Before setting NoPayloadConverter as a converter for any push message, make " +
                        "sure that you defined an instantiation proccess in its convert method");
        }

        return pushMessage;
    }
}
