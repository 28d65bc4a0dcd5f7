/*
 * Geofencing endpoints of the home-monitoring backend stand-in (see HmServer), under home_monitoring/:
 * the account's geofence settings (home point, radius code, the modes for arriving and leaving), the GPS
 * (phone) devices that take part (the system notifications the geofence screen switches are SirenApi's). The Home/Away
 * rule: when a geofencing-enabled phone arrives and no other enabled phone is Home, the current mode becomes
 * arrivedHomeModeId; when the last enabled phone leaves, leftHomeModeId. Each switch writes a geo mode change
 * to the event log and pushes GPSDeviceArrivedHome / GPSDeviceLeftHome, then CurrentModeChangedByGeoFencing and
 * the action center's new state as every mode change does (ModesApi.modeChanged).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GeoApi {

    /** DeviceLog.EventType geo mode changed */
    static final int GEO_MODE_CHANGED = 41;

    private GeoApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/geo/settings", true, call -> settings(state, call.account));

        // body: the GeofencingInfo to store; radius is a size code 0..2, the mode ids must be the account's (0 keeps
        // the stored one, as the app sends 0 for ids it never read)
        server.route("POST", "home_monitoring/geo/settings", true, call -> {
            JsonObject body = call.json();
            JsonObject settings = settings(state, call.account);
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                boolean unsetMode = entry.getKey().endsWith("ModeId") && entry.getValue().isJsonPrimitive()
                        && entry.getValue().getAsLong() == 0;
                if (settings.has(entry.getKey()) && !entry.getValue().isJsonNull() && !unsetMode) {
                    settings.add(entry.getKey(), entry.getValue());
                }
            }
            int radius = settings.get("radius").getAsInt();
            if (radius < 0 || radius > 2) throw new HmServer.ApiError(400, "Radius must be 0, 1 or 2");
            for (String key : new String[] {"arrivedHomeModeId", "leftHomeModeId"}) {
                long id = settings.get(key).getAsLong();
                if (id != 0 && call.account.mode(id) == null) throw new HmServer.ApiError(400, "No mode " + id);
            }
            state.geoSettings.put(call.account.phone, settings);
            return settings;
        });

        server.route("GET", "home_monitoring/geo/gpsdevices", true, call -> {
            JsonArray devices = new JsonArray();
            for (JsonObject device : devices(state, call.account)) devices.add(reply(call.account, device));
            return devices;
        });

        // body: GpsDeviceInfo (registration and state reports) or GpsDeviceName (rename); creates the device
        // when the identificator is new
        server.route("PUT", "home_monitoring/geo/gpsdevices/([^/]+)", true, call -> {
            String identificator = call.path.group(1);
            JsonObject body = call.json();
            List<JsonObject> devices = devices(state, call.account);
            JsonObject device = find(devices, identificator);
            if (device == null) {
                device = new JsonObject();
                long id = 1;
                for (JsonObject other : devices) id = Math.max(id, other.get("id").getAsLong() + 1);
                device.addProperty("id", id);
                device.addProperty("identificator", identificator);
                device.addProperty("name", identificator);
                device.addProperty("currentState", "Unknown");
                device.addProperty("geoPermissionState", 0);
                device.addProperty("stateChangeTimestamp", state.now());
                devices.add(device);
            }
            if (has(body, "name")) device.add("name", body.get("name"));
            if (has(body, "geofencingEnabled")) device.add("geofencingEnabled", body.get("geofencingEnabled"));
            if (has(body, "geoPermissionState")) device.add("geoPermissionState", body.get("geoPermissionState"));
            if (has(body, "state")) {
                String newState = body.get("state").getAsString();
                if (!newState.equals("Home") && !newState.equals("Away") && !newState.equals("Unknown")) {
                    throw new HmServer.ApiError(400, "Unknown state " + newState);
                }
                if (!newState.equals(device.get("currentState").getAsString())) {
                    device.addProperty("currentState", newState);
                    device.addProperty("stateChangeTimestamp", state.now());
                    applyRule(state, call.account, device, newState);
                }
            }
            return reply(call.account, device);
        });

        server.route("DELETE", "home_monitoring/geo/gpsdevices/([^/]+)", true, call -> {
            JsonObject device = find(devices(state, call.account), call.path.group(1));
            if (device == null) throw new HmServer.ApiError(404, "No GPS device " + call.path.group(1));
            devices(state, call.account).remove(device);
            return HmServer.NO_CONTENT;
        });
    }

    /** The first enabled phone home switches to the arrival mode, the last one leaving to the leaving mode. */
    private static void applyRule(State state, State.Account account, JsonObject device, String newState) {
        JsonObject settings = settings(state, account);
        if (!settings.get("geofencingEnabled").getAsBoolean() || !enabled(device)) return;
        boolean othersHome = false;
        for (JsonObject other : devices(state, account)) {
            if (other != device && enabled(other) && "Home".equals(other.get("currentState").getAsString())) {
                othersHome = true;
            }
        }
        if (othersHome || newState.equals("Unknown")) return;
        boolean arrived = newState.equals("Home");
        State.Mode mode = account.mode(settings.get(arrived ? "arrivedHomeModeId" : "leftHomeModeId").getAsLong());
        if (mode == null || mode.id == account.currentMode) return;
        account.currentMode = mode.id;
        state.log(account, GEO_MODE_CHANGED, "GPS", "Mode changed to " + mode.name + " as "
                + device.get("name").getAsString() + (arrived ? " arrived home" : " left home"));
        state.push(account, PushApi.message(arrived ? "GPSDeviceArrivedHome" : "GPSDeviceLeftHome", JsonNull.INSTANCE));
        ModesApi.modeChanged(state, account, mode, "CurrentModeChangedByGeoFencing");
    }

    private static boolean enabled(JsonObject device) {
        return has(device, "geofencingEnabled") && device.get("geofencingEnabled").getAsBoolean();
    }

    private static boolean has(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    private static JsonObject find(List<JsonObject> devices, String identificator) {
        for (JsonObject device : devices) {
            if (device.get("identificator").getAsString().equalsIgnoreCase(identificator)) return device;
        }
        return null;
    }

    private static List<JsonObject> devices(State state, State.Account account) {
        return state.gpsDevices.computeIfAbsent(account.phone, phone -> new ArrayList<>());
    }

    /** GpsDevice JSON with the account's current mode. */
    private static JsonObject reply(State.Account account, JsonObject device) {
        JsonObject json = device.deepCopy();
        State.Mode mode = account.mode(account.currentMode);
        if (mode != null) json.add("currentMode", HomeApi.mode(account, mode, null));
        return json;
    }

    /** The stored settings; at first: off, no point, medium radius, arriving to "Home" and leaving to "Away". */
    private static JsonObject settings(State state, State.Account account) {
        return state.geoSettings.computeIfAbsent(account.phone, phone -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("geofencingEnabled", false);
            settings.addProperty("location", "");
            settings.addProperty("radius", 1);
            settings.addProperty("latitude", 0d);
            settings.addProperty("longitude", 0d);
            settings.addProperty("arrivedHomeModeId", modeNamed(account, "Home"));
            settings.addProperty("leftHomeModeId", modeNamed(account, "Away"));
            return settings;
        });
    }

    private static long modeNamed(State.Account account, String name) {
        for (State.Mode mode : account.modes) if (mode.name.equalsIgnoreCase(name)) return mode.id;
        return 0;
    }

}
