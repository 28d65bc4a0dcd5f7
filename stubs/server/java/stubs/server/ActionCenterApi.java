/*
 * Action center (the siren's alarm state machine) and per-device event log of the home-monitoring backend
 * stand-in (see HmServer), under home_monitoring/. The state is computed from what happened: the current mode
 * (armed or not), the time of the last mode change in the event log with the mode's exit delay (ARMING), and
 * the alarm a sensor raised since (GRACE for the entry delay, then ALERT) until it is ceased or disarmed.
 * The base station is a device here: its sensor events come from a test's own call (sensorEvent), and its
 * keypad takes a PIN and a mode (keypad), a mode change that tells the app as every other (ModesApi.modeChanged).
 * POST actioncenter/911 logs a call for help. JSON: ActionCenterStatus {active, state, countdownStarted,
 * countdown}, ActionCenterUpdate {state: ALERT|CEASE_ALERT|DISARM, mobileName}, PinCodeRequest {pin}.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class ActionCenterApi {

    /** DeviceLog.EventType values. */
    private static final int DEVICE_STATUS_CHANGED = 1;
    private static final int CURRENT_MODE_CHANGED = 15;
    private static final int CUSTOM_EVENT = 20;

    private ActionCenterApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/actioncenter/siren", true, call -> status(state, call.account));

        server.route("PUT", "home_monitoring/actioncenter/siren", true, call -> {
            JsonObject body = call.json();
            String action = body.has("state") && !body.get("state").isJsonNull() ? body.get("state").getAsString() : "";
            String by = body.has("mobileName") && !body.get("mobileName").isJsonNull()
                    ? " by " + body.get("mobileName").getAsString() : "";
            String current = status(state, call.account).get("state").getAsString();
            switch (action) {
                case "ALERT":
                    raise(state, call.account, 0, "Alarm sounded" + by);
                    break;
                case "CEASE_ALERT":
                    if (!current.equals("ALERT") && !current.equals("GRACE")) {
                        throw new HmServer.ApiError(409, "No alarm to cease");
                    }
                    end(state, call.account, "Alarm ceased" + by, "ActionCenterStandbyEvent", null);
                    break;
                case "DISARM":
                    if (current.equals("DISARMED")) throw new HmServer.ApiError(409, "The siren is not armed");
                    end(state, call.account, "Siren disarmed" + by, "ActionCenterDisarmingEvent", "DISARMED");
                    break;
                default:
                    throw new HmServer.ApiError(400, "Unknown action center state: " + action);
            }
            return HmServer.NO_CONTENT;
        });

        // The action-center PIN: any of the account's PINs disarms a running alarm; a wrong one is refused.
        server.route("POST", "home_monitoring/actioncenter/pin", true, call -> {
            JsonObject body = call.json();
            String pin = body.has("pin") && !body.get("pin").isJsonNull() ? body.get("pin").getAsString() : "";
            JsonObject owner = PinsApi.owner(state, call.account, pin);
            String current = status(state, call.account).get("state").getAsString();
            if (current.equals("ALERT") || current.equals("GRACE") || current.equals("ARMING")) {
                end(state, call.account, "Alarm disarmed with PIN " + owner.get("name").getAsString(),
                        "ActionCenterDisarmingEvent", "DISARMED");
            }
            return HmServer.NO_CONTENT;
        });

        // Call for help: the backend rings the emergency service for the home and puts the request in the log.
        server.route("POST", "home_monitoring/actioncenter/911", true, call -> {
            JsonObject body = call.json();
            String number = body.has("phone_number") && !body.get("phone_number").isJsonNull()
                    ? body.get("phone_number").getAsString().trim() : "";
            if (number.isEmpty()) throw new HmServer.ApiError(400, "A phone number to call back is needed");
            state.log(call.account, CUSTOM_EVENT, "BASE", "Emergency call requested, call back " + number)
                    .addProperty("alert", true);
            return HmServer.NO_CONTENT;
        });

        // newest first, one device's entries; startTime: only newer, time: only older, count
        server.route("GET", "home_monitoring/devices/(\\d+)/event_log", true, call -> {
            long deviceId = call.id(1);
            long newer = number(call.q("startTime"));
            long older = number(call.q("time"));
            long count = call.q("count") == null ? Long.MAX_VALUE : number(call.q("count"));
            JsonArray entries = new JsonArray();
            for (int i = call.account.eventLog.size() - 1; i >= 0 && entries.size() < count; i--) {
                JsonObject entry = call.account.eventLog.get(i);
                long time = entry.get("time").getAsLong();
                if (!entry.has("deviceId") || entry.get("deviceId").getAsLong() != deviceId) continue;
                if (time <= newer || (older > 0 && time >= older)) continue;
                entries.add(entry);
            }
            return entries;
        });
    }

    /**
     * A sensor of the account's base station reports an event (a door opens, motion…): it is logged, and in an
     * armed mode where the sensor alerts it raises the alarm, after the entry delay, unless the exit delay runs.
     */
    public static void sensorEvent(HmServer server, String phone, long deviceId) {
        State state = server.state;
        synchronized (state) {
            State.Account account = state.account(phone);
            State.Device device = null;
            for (State.Device d : account.devices) if (d.id == deviceId) device = d;
            if (device == null) throw new IllegalArgumentException("No device " + deviceId);
            JsonObject settings = device.settings.get(account.currentMode);
            boolean alerts = settings != null && settings.get("conditionRaised").getAsInt() != 0;
            String current = status(state, account).get("state").getAsString();
            JsonObject entry = state.log(account, DEVICE_STATUS_CHANGED, device.type, device.name + " triggered");
            entry.addProperty("deviceId", device.id);
            if (alerts && current.equals("STANDBY")) {
                entry.addProperty("alert", true);
                JsonObject notices = state.security(account).systemNotifications;
                long grace = notices.has("sirenAlertGracePeriod") ? notices.get("sirenAlertGracePeriod").getAsLong() : 0;
                raise(state, account, grace, "Alarm raised by " + device.name);
            }
        }
    }

    /**
     * The base station's keypad: a known PIN switches to the named mode (ending any alarm), a wrong one is
     * refused with the same error the action-center PIN gets.
     */
    public static void keypad(HmServer server, String phone, String pin, String modeName) {
        State state = server.state;
        synchronized (state) {
            State.Account account = state.account(phone);
            JsonObject owner = PinsApi.owner(state, account, pin);
            for (State.Mode mode : account.modes) {
                if (!mode.name.equals(modeName)) continue;
                if (mode.id != account.currentMode) {
                    account.currentMode = mode.id;
                    state.security(account).alarm = null;
                    state.log(account, CURRENT_MODE_CHANGED, "BASE", "Mode changed to " + mode.name
                            + " by keypad PIN " + owner.get("name").getAsString());
                    ModesApi.modeChanged(state, account, mode, "CurrentModeChanged");
                }
                return;
            }
            throw new IllegalArgumentException("No mode " + modeName);
        }
    }

    /** The ActionCenterStatus of the account, computed now. */
    static JsonObject status(State state, State.Account account) {
        State.Security security = state.security(account);
        State.Mode mode = account.mode(account.currentMode);
        long changed = 0;
        for (JsonObject entry : account.eventLog) {
            int type = entry.get("eventType").getAsInt();
            if (type == CURRENT_MODE_CHANGED || type == GeoApi.GEO_MODE_CHANGED) changed = entry.get("time").getAsLong();
        }
        if (security.alarm != null && security.alarmSince < changed) security.alarm = null;
        long now = state.now();
        JsonObject status = new JsonObject();
        // the siren service is active where the tier has remote siren control; the mode decides arming
        status.addProperty("active", state.features(account).contains("REMOTE_SIREN_CONTROL"));
        if ("GRACE".equals(security.alarm) && now >= security.alarmSince + security.alarmGrace * 1000) {
            security.alarm = "ALERT";
        }
        JsonObject notices = security.systemNotifications;
        long exitDelay = notices.has("sirenArmingGracePeriod") ? notices.get("sirenArmingGracePeriod").getAsLong() : 0;
        if (security.alarm != null) {
            status.addProperty("state", security.alarm);
            if (security.alarm.equals("GRACE")) {
                status.addProperty("countdownStarted", security.alarmSince);
                status.addProperty("countdown", security.alarmGrace);
            }
        } else if (!mode.armed) {
            status.addProperty("state", "DISARMED");
        } else if (mode.exitDelayEnabled && now < changed + exitDelay * 1000) {
            status.addProperty("state", "ARMING");
            status.addProperty("countdownStarted", changed);
            status.addProperty("countdown", exitDelay);
        } else {
            status.addProperty("state", "STANDBY");
        }
        return status;
    }

    private static void raise(State state, State.Account account, long grace, String message) {
        State.Security security = state.security(account);
        JsonObject entry = state.log(account, CUSTOM_EVENT, "BASE", message);
        entry.addProperty("alert", true);
        security.alarm = grace > 0 ? "GRACE" : "ALERT";
        security.alarmSince = entry.get("time").getAsLong();
        security.alarmGrace = grace;
        push(state, account, grace > 0 ? "ActionCenterGraceEvent" : "ActionCenterAlertEvent", status(state, account));
    }

    /** Ends the alarm (or the arming): null leaves the mode's own state, DISARMED keeps the siren off until the next mode change. */
    private static void end(State state, State.Account account, String message, String pushType, String after) {
        State.Security security = state.security(account);
        security.alarm = after;
        security.alarmSince = state.log(account, CUSTOM_EVENT, "BASE", message).get("time").getAsLong();
        push(state, account, pushType, null);
    }

    private static void push(State state, State.Account account, String type, JsonObject payload) {
        state.push(account, PushApi.message(type, payload));
    }

    private static long number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HmServer.ApiError(400, "Not a number: " + value);
        }
    }
}
