/*
 * Home-screen endpoints of the home-monitoring backend stand-in (see HmServer), under home_monitoring/:
 * base station status, service status, the sensor list (with the single-phone rule of the account's tier),
 * the modes and the change of the current mode, which writes an entry to the event log that base/event_log
 * reads back. Answers are built from the signed-in account's state in the app's Device, Mode, TeloStatus
 * and DeviceLog JSON.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class HomeApi {

    /** DeviceLog.EventType.CURRENT_MODE_CHANGED */
    private static final int CURRENT_MODE_CHANGED = 15;

    private HomeApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/base/status", true, call -> {
            State.BaseStation base = call.account.base_station;
            if (base == null) throw new HmServer.ApiError(404, "No base station");
            JsonObject status = new JsonObject();
            status.addProperty("pairingMode", base.pairingMode);
            status.addProperty("notificationPause", base.notificationPause);
            status.addProperty("controllerConnectionStatus", base.online ? "ONLINE" : "OFFLINE");
            status.addProperty("controllerConfigurationStatus", base.configurationStatus);
            status.add("newDevices", new JsonArray());
            status.addProperty("maintenanceMode", base.maintenanceMode);
            return status;
        });

        server.route("GET", "home_monitoring/service/status", true, call -> {
            JsonObject status = new JsonObject();
            status.addProperty("nest", call.account.nestLinked);
            status.addProperty("promonitoring", state.features(call.account).contains("COPS_MONITORING"));
            return status;
        });

        // On a single-device tier only the account's active phone gets the list: another one gets 402/1038,
        // until it takes over with base/mobile/update.
        server.route("GET", "home_monitoring/devices", true, call -> {
            State.Account account = call.account;
            String udid = call.q("mobileUdid");
            boolean singleDevice = state.features(account).contains("USE_ON_SINGLE_DEVICE")
                    && !state.features(account).contains("USE_ON_MULTIPLE_DEVICES");
            if (singleDevice && udid != null) {
                if (account.activeUdid == null) account.activeUdid = udid;
                if (!account.activeUdid.equals(udid)) {
                    throw new HmServer.ApiError(402, 1038, "The account is in use on another phone");
                }
            }
            JsonArray devices = new JsonArray();
            for (State.Device device : account.devices) devices.add(device(server, account, device));
            return devices;
        });

        server.route("GET", "home_monitoring/modes", true, call -> {
            JsonArray modes = new JsonArray();
            for (State.Mode mode : call.account.modes) modes.add(mode(call.account, mode, null));
            return modes;
        });
        server.route("GET", "home_monitoring/modes/(\\d+)", true, call ->
                mode(call.account, findMode(call.account, call.id(1)), null));

        // body: the Mode to make current (its id counts), mobileName = the phone that asks
        server.route("POST", "home_monitoring/modes/current", true, call -> {
            JsonObject body = call.json();
            JsonElement id = body.get("id");
            State.Mode mode = findMode(call.account, id == null || id.isJsonNull() ? -1 : id.getAsLong());
            String mobileName = body.has("mobileName") && !body.get("mobileName").isJsonNull()
                    ? body.get("mobileName").getAsString() : null;
            if (mode.id != call.account.currentMode) {
                call.account.currentMode = mode.id;
                state.log(call.account, CURRENT_MODE_CHANGED, "BASE", "Mode changed to " + mode.name
                        + (mobileName == null || mobileName.isEmpty() ? "" : " by " + mobileName));
                state.push(call.account, PushApi.message("CurrentModeChanged", null));
            }
            return mode(call.account, mode, mobileName);
        });

        // newest first; startTime: only newer, time: only older (0 or absent: no bound), count, filterByName
        server.route("GET", "home_monitoring/base/event_log", true, call -> {
            long newer = number(call.q("startTime"), 0);
            long older = number(call.q("time"), 0);
            long count = number(call.q("count"), Long.MAX_VALUE);
            String filter = call.q("filterByName") == null ? "" : call.q("filterByName").toLowerCase(Locale.ROOT);
            JsonArray entries = new JsonArray();
            for (int i = call.account.eventLog.size() - 1; i >= 0 && entries.size() < count; i--) {
                JsonObject entry = call.account.eventLog.get(i);
                long time = entry.get("time").getAsLong();
                if (time <= newer || (older > 0 && time >= older)) continue;
                if (!entry.toString().toLowerCase(Locale.ROOT).contains(filter)) continue;
                entries.add(entry);
            }
            return entries;
        });
    }

    private static long number(String value, long absent) {
        try {
            return value == null || value.isEmpty() ? absent : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HmServer.ApiError(400, "Not a number: " + value);
        }
    }

    private static State.Mode findMode(State.Account account, long id) {
        State.Mode mode = account.mode(id);
        if (mode == null) throw new HmServer.ApiError(404, "No mode " + id);
        return mode;
    }

    /** Mode JSON: {id, name, mobileName, exitDelayEnabled, runSettings, deviceNotificationSettings}. */
    static JsonObject mode(State.Account account, State.Mode mode, String mobileName) {
        JsonObject json = new JsonObject();
        json.addProperty("id", mode.id);
        json.addProperty("name", mode.name);
        if (mobileName != null) json.addProperty("mobileName", mobileName);
        json.addProperty("exitDelayEnabled", mode.exitDelayEnabled);
        JsonObject runSettings = new JsonObject();
        runSettings.addProperty("current", mode.id == account.currentMode);
        runSettings.addProperty("paused", false);
        runSettings.add("modeSchedules", new JsonArray());
        json.add("runSettings", runSettings);
        json.add("deviceNotificationSettings", State.notificationSettings(mode));
        return json;
    }

    /** Device JSON; its notification settings are those of the current mode. */
    static JsonObject device(HmServer server, State.Account account, State.Device device) {
        JsonObject json = server.gson.toJsonTree(device).getAsJsonObject();
        JsonObject active = device.settings.get(account.currentMode);
        json.add("activeNotificationSettings", active);
        json.add("notificationSettings", active);
        return json;
    }
}
