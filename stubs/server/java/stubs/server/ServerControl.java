/*
 * What other parties do to an account of the backend stand-in (see HmServer) outside the app's own calls:
 * another phone, the mode schedule, the subscription side. A test or a run calls these; each changes the
 * state as the matching endpoint or backend job would and queues the pushes the change produces (PushApi).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ServerControl {

    private ServerControl() { }

    /** The mode schedule switches the account's current mode (CurrentModeChangedBySchedule). */
    public static void switchModeBySchedule(HmServer server, String phone, String modeName) {
        synchronized (server.state) {
            State.Account account = account(server, phone);
            for (State.Mode mode : account.modes) {
                if (!mode.name.equals(modeName)) continue;
                account.currentMode = mode.id;
                server.state.log(account, 15 /* CURRENT_MODE_CHANGED */, "BASE", "Mode changed to " + mode.name + " by schedule");
                ModesApi.modeChanged(server.state, account, mode, "CurrentModeChangedBySchedule");
                return;
            }
            throw new IllegalArgumentException("No mode " + modeName);
        }
    }

    /** The name of the account's current mode. */
    public static String currentMode(HmServer server, String phone) {
        synchronized (server.state) {
            State.Account account = account(server, phone);
            return account.mode(account.currentMode).name;
        }
    }

    /** A sensor reports its battery low or good again (BatteryLow / BatteryGood with the device). */
    public static void sensorBattery(HmServer server, String phone, String deviceName, boolean low) {
        synchronized (server.state) {
            State.Account account = account(server, phone);
            for (State.Device device : account.devices) {
                if (!device.name.equals(deviceName)) continue;
                device.status.batteryStatus = low ? 1 : 0;
                server.state.push(account, PushApi.message(low ? "BatteryLow" : "BatteryGood", HomeApi.device(server, account, device)));
                return;
            }
            throw new IllegalArgumentException("No device " + deviceName);
        }
    }

    /** The account's subscription moves to another tier (TierChanged {newTierName}). */
    public static void setTier(HmServer server, String phone, String tier) {
        synchronized (server.state) {
            if (!server.state.tiers.containsKey(tier)) throw new IllegalArgumentException("No tier " + tier);
            State.Account account = account(server, phone);
            account.tier = tier;
            JsonObject payload = new JsonObject();
            payload.addProperty("newTierName", tier);
            server.state.push(account, PushApi.message("TierChanged", payload));
        }
    }

    /**
     * Another phone, with its installation id and push token, signs in to the account and registers its
     * token; takeOver: it also makes itself the active phone, as base/mobile/update does.
     */
    public static void otherPhone(HmServer server, String phone, String udid, String pushToken, boolean takeOver) {
        synchronized (server.state) {
            State.Account account = account(server, phone);
            JsonObject token = new JsonObject();
            token.addProperty("token", pushToken);
            account.pushTokens.add(token);
            if (takeOver || account.activeUdid == null) {
                account.activeUdid = udid;
                if (takeOver) server.state.udidChanged(account);
            }
        }
    }

    /** The account's active phone (installation id) on a single-device tier; null before one. */
    public static String activeUdid(HmServer server, String phone) {
        synchronized (server.state) {
            return account(server, phone).activeUdid;
        }
    }

    /** The push tokens the account's phones registered (notification/register), oldest first. */
    public static List<String> registeredTokens(HmServer server, String phone) {
        synchronized (server.state) {
            List<String> tokens = new ArrayList<>();
            for (JsonObject token : account(server, phone).pushTokens) {
                if (token.has("token") && !token.get("token").isJsonNull()) tokens.add(token.get("token").getAsString());
            }
            return tokens;
        }
    }

    /** The data maps of the pushes waiting for a token, oldest first (left queued). */
    public static List<JsonObject> queuedPushes(HmServer server, String pushToken) {
        synchronized (server.state) {
            List<JsonObject> data = new ArrayList<>();
            for (JsonObject push : server.state.pushOutbox.getOrDefault(pushToken, List.of())) {
                data.add(push.getAsJsonObject("data").deepCopy());
            }
            return data;
        }
    }

    private static State.Account account(HmServer server, String phone) {
        State.Account account = server.state.account(phone);
        if (account == null) throw new IllegalArgumentException("No account " + phone);
        return account;
    }
}
