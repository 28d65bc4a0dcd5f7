/*
 * Device endpoints of the home-monitoring backend stand-in (see HmServer): rename, unpair, debug info and
 * tamper notifications of a sensor; pairing through base/status, where the base station stand-in decides
 * which sensor joins from the sensors in its range (State.sensorsInRange, seeded), and registration of the
 * paired sensor with its name; the add-sensor check and the tier upgrade order, never paid here (/v2/hms); the
 * phones (GPS devices) of the account are GeoApi's. Pushes tell the app what the base station did, as the real one does.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

final class DevicesApi {

    /** Sensors a tier without UNLIMITED_SENSORS may hold. */
    static final int SENSOR_LIMIT = 5;
    /** How long the base station listens for a new sensor when none is in range. */
    static final int PAIRING_WINDOW_SECONDS = 20;

    private DevicesApi() { }

    static void register(HmServer server) {
        State state = server.state;

        // body: Device; only the name is the user's to change
        server.route("POST", "home_monitoring/devices/(\\d+)", true, call -> {
            State.Device device = find(call.account, call.id(1));
            String name = text(call.json(), "name");
            if (name == null || name.isBlank()) throw new HmServer.ApiError(400, "The name is empty");
            device.name = name.trim();
            pushDevice(server, call.account, "DeviceDetailsChanged", device);
            return new JsonObject();
        });

        // the base station forgets the sensor; the app reloads its list on DeviceListUpdated
        server.route("DELETE", "home_monitoring/devices/(\\d+)", true, call -> {
            State.Device device = find(call.account, call.id(1));
            call.account.devices.remove(device);
            state.push(call.account, PushApi.message("DeviceListUpdated", null));
            return new JsonObject();
        });

        server.route("GET", "home_monitoring/devices/(\\d+)/info", true, call -> {
            State.Device device = find(call.account, call.id(1));
            JsonObject info = new JsonObject();
            info.addProperty("id", device.id);
            info.addProperty("beehiveName", device.beehiveName);
            info.addProperty("model", device.model);
            info.addProperty("vendor", device.vendor);
            info.addProperty("baseStation", call.account.base_station == null ? "" : call.account.base_station.id);
            info.addProperty("battery", device.status.batteryStatus == 0 ? "good" : "low");
            info.addProperty("connection", device.status.connectionStatus == 1 ? "good" : "offline");
            info.addProperty("tampered", device.status.tamperStatus == 1);
            return info;
        });

        server.route("GET", "home_monitoring/devices/(\\d+)/device_notifications", true, call ->
                find(call.account, call.id(1)).deviceNotifications);
        server.route("POST", "home_monitoring/devices/(\\d+)/device_notifications", true, call -> {
            State.Device device = find(call.account, call.id(1));
            JsonElement tamper = call.json().get("tamperNotifications");
            if (tamper == null || tamper.isJsonNull()) throw new HmServer.ApiError(400, "tamperNotifications missing");
            device.deviceNotifications.addProperty("tamperNotifications", tamper.getAsBoolean());
            return device.deviceNotifications;
        });

        // PairingRequest {pairingMode, expectedTypeOfPairingSensor} or PauseAllNotificationsRequest {notificationPause}
        server.route("POST", "home_monitoring/base/status", true, call -> {
            State.BaseStation base = call.account.base_station;
            if (base == null) throw new HmServer.ApiError(404, "No base station");
            JsonObject body = call.json();
            if (body.has("notificationPause")) {
                base.notificationPause = body.get("notificationPause").getAsBoolean();
            } else if (body.has("pairingMode")) {
                if (body.get("pairingMode").getAsBoolean()) {
                    pair(server, call.account, body.has("expectedTypeOfPairingSensor")
                            ? body.get("expectedTypeOfPairingSensor").getAsInt() : 0);
                } else {
                    base.pairingMode = false;
                }
            } else {
                throw new HmServer.ApiError(400, "Nothing to change");
            }
            return new JsonObject();
        });

        // body: {device: Device} for a sensor the base station paired; it joins the account under its name
        server.route("POST", "home_monitoring/devices/register", true, call -> {
            JsonElement sent = call.json().get("device");
            if (sent == null || !sent.isJsonObject()) throw new HmServer.ApiError(400, "device missing");
            long id = sent.getAsJsonObject().has("id") ? sent.getAsJsonObject().get("id").getAsLong() : -1;
            List<State.Device> paired = state.pairedSensors.getOrDefault(call.account.phone, new ArrayList<>());
            State.Device device = null;
            for (State.Device candidate : paired) if (candidate.id == id) device = candidate;
            if (device == null) throw new HmServer.ApiError(404, "No paired device " + id);
            String name = text(sent.getAsJsonObject(), "name");
            if (name != null && !name.isBlank()) device.name = name.trim();
            device.state = 1;
            paired.remove(device);
            call.account.devices.add(device);
            pushDevice(server, call.account, "Register", device);
            return HomeApi.device(server, call.account, device);
        });

        // YES while the tier has UNLIMITED_SENSORS or fewer than SENSOR_LIMIT sensors; else the offers
        server.route("GET", "v2/hms/can_add_sensor", true, call -> {
            if (call.q("type") == null) throw new HmServer.ApiError(400, "type missing");
            JsonObject reply = new JsonObject();
            boolean able = state.features(call.account).contains("UNLIMITED_SENSORS")
                    || call.account.devices.size() < SENSOR_LIMIT;
            reply.addProperty("userAbleToAdd", able ? "YES" : "NO");
            JsonArray options = new JsonArray();
            if (!able) {
                reply.addProperty("title", "Sensor limit reached");
                reply.addProperty("description", "Your plan includes " + SENSOR_LIMIT + " sensors.");
                for (String tier : state.tiers.keySet()) {
                    if (!state.tiers.get(tier).contains("UNLIMITED_SENSORS")) continue;
                    JsonObject option = new JsonObject();
                    option.addProperty("type", "order");
                    option.addProperty("displayName", "Upgrade to " + tier);
                    JsonArray offerings = new JsonArray();
                    JsonObject offering = new JsonObject();
                    offering.addProperty("id", tier);
                    offerings.add(offering);
                    option.add("offerings", offerings);
                    options.add(option);
                }
            }
            reply.add("options", options);
            return reply;
        });

        // body: {offerings: [{id: tier}]}; no payment can be had here, so every order answers 402 unpaid and
        // the tier stays (only a test's own ProApi.setTier changes it)
        server.route("POST", "v2/hms/upgrade", true, call -> {
            JsonElement offerings = call.json().get("offerings");
            if (offerings == null || !offerings.isJsonArray() || offerings.getAsJsonArray().isEmpty()) {
                throw new HmServer.ApiError(400, "offerings missing");
            }
            for (JsonElement offering : offerings.getAsJsonArray()) {
                String tier = text(offering.getAsJsonObject(), "id");
                if (!state.tiers.containsKey(tier)) throw new HmServer.ApiError(404, "No offering " + tier);
            }
            throw new HmServer.ApiError(402, "Payment required: this offer has not been paid for.");
        });
    }

    /**
     * The base station looks for a sensor of the expected kind (deviceTypeId of the app's Device.Type) in its
     * range: the first one joins under a new id and waits in pairedSensors until the app registers it.
     */
    private static void pair(HmServer server, State.Account account, int expectedType) {
        State state = server.state;
        account.base_station.pairingMode = true;
        state.push(account, PushApi.message("BaseStationRegistrationStarted", null));
        List<State.Device> inRange = state.sensorsInRange.getOrDefault(account.phone, new ArrayList<>());
        State.Device joined = null;
        for (State.Device sensor : inRange) {
            if (typeId(sensor.type) == expectedType) {
                joined = sensor;
                break;
            }
        }
        if (joined == null) {
            // the window closes empty; the app disregards such a report in its first seconds
            CompletableFuture.delayedExecutor(PAIRING_WINDOW_SECONDS, TimeUnit.SECONDS).execute(() -> {
                synchronized (state) {
                    account.base_station.pairingMode = false;
                    state.push(account, PushApi.message("BaseStationRegistrationStopped", null));
                    state.push(account, PushApi.message("BaseStationNoNewDeviceFound", null));
                }
            });
            return;
        }
        account.base_station.pairingMode = false;
        state.push(account, PushApi.message("BaseStationRegistrationStopped", null));
        inRange.remove(joined);
        long id = 1;
        for (State.Device device : account.devices) id = Math.max(id, device.id + 1);
        for (List<State.Device> paired : state.pairedSensors.values()) {
            for (State.Device device : paired) id = Math.max(id, device.id + 1);
        }
        joined.id = id;
        joined.state = 0;
        if (!joined.deviceNotifications.has("tamperNotifications")) {
            joined.deviceNotifications.addProperty("tamperNotifications", true);
        }
        for (State.Mode mode : account.modes) joined.settings.put(mode.id, State.notificationSettings(mode));
        state.pairedSensors.computeIfAbsent(account.phone, phone -> new ArrayList<>()).add(joined);

        JsonObject status = new JsonObject();
        status.addProperty("pairingMode", false);
        status.addProperty("notificationPause", account.base_station.notificationPause);
        status.addProperty("controllerConnectionStatus", account.base_station.online ? "ONLINE" : "OFFLINE");
        status.addProperty("controllerConfigurationStatus", account.base_station.configurationStatus);
        JsonArray newDevices = new JsonArray();
        newDevices.add(HomeApi.device(server, account, joined));
        status.add("newDevices", newDevices);
        status.addProperty("maintenanceMode", account.base_station.maintenanceMode);
        state.push(account, PushApi.message("DeviceSuccessfullyPaired", status));
    }

    /** deviceTypeId of the app's Device.Type for a wire type name. */
    static int typeId(String type) {
        switch (type) {
            case "MOTION_DETECTOR": case "MOTION_DETECTOR_2": return 2;
            case "WATER_LEAKAGE": return 3;
            case "SMOKE_DETECTOR": return 4;
            case "GARAGE_DOOR": return 5;
            case "SIREN": return 6;
            case "KEYPAD": case "PROMONITORING": return 7;
            case "NEST_SMOKE": return 0;
            default: return 1;
        }
    }

    private static State.Device find(State.Account account, long id) {
        for (State.Device device : account.devices) if (device.id == id) return device;
        throw new HmServer.ApiError(404, "No device " + id);
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void pushDevice(HmServer server, State.Account account, String type, State.Device device) {
        server.state.push(account, PushApi.message(type, HomeApi.device(server, account, device)));
    }
}
