/*
 * Account endpoints of the home-monitoring backend stand-in (see HmServer): profile, address, call
 * forwarding, time zone and account info, base stations, push registration, the feature list of the
 * account's tier, the upgrade options (seeded; a purchase is never paid here), the single-phone rule
 * (base/mobile/update, base/mobile/logout) and the service check made at sign-in. Every answer is
 * computed from the signed-in account's state.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registers on HmServer routes that read and change the signed-in account (call.account) in place,
 * so a PUT or POST shows in the next GET for that account. PUT bodies are merged field by field,
 * and JSON nulls leave the stored field unchanged. A push registration first drops any stored
 * registration with the same token. The tier list and upgrade offers come from the shared State,
 * while account_info derives the zone's offset and short name from State.now().
 */
final class AccountApi {

    private AccountApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "account/profile", true, call -> wrap("profile", call.account.profile));
        server.route("PUT", "account/profile", true, call -> {
            merge(call.account.profile, call.json().getAsJsonObject("profile"));
            return wrap("profile", call.account.profile);
        });
        server.route("GET", "account/address", true, call -> wrap("address", call.account.address));
        server.route("PUT", "account/address", true, call -> {
            merge(call.account.address, call.json().getAsJsonObject("address"));
            return wrap("address", call.account.address);
        });

        server.route("GET", "res/preferences/call_forwarding", true, call -> call.account.call_forwarding);
        server.route("PUT", "res/preferences/call_forwarding", true, call -> {
            merge(call.account.call_forwarding, call.json());
            return call.account.call_forwarding;
        });

        server.route("GET", "res/preferences/system/time_zone", true, call -> Map.of("time_zone", call.account.time_zone));
        server.route("PUT", "res/preferences/system/time_zone", true, call -> {
            JsonElement zone = call.json().get("time_zone");
            try {
                call.account.time_zone = ZoneId.of(zone == null ? "" : zone.getAsString()).getId();
            } catch (DateTimeException e) {
                throw new HmServer.ApiError(400, "Unknown time zone");
            }
            return Map.of("time_zone", call.account.time_zone);
        });
        // {timezone: zone id, offsetFromUtc: seconds now, designator: short name}
        server.route("GET", "home_monitoring/base/account_info", true, call -> {
            ZoneId zone = ZoneId.of(call.account.time_zone);
            Instant now = Instant.ofEpochMilli(state.now());
            TimeZone timeZone = TimeZone.getTimeZone(zone);
            JsonObject info = new JsonObject();
            info.addProperty("timezone", zone.getId());
            info.addProperty("offsetFromUtc", zone.getRules().getOffset(now).getTotalSeconds());
            info.addProperty("designator", timeZone.getDisplayName(zone.getRules().isDaylightSavings(now), TimeZone.SHORT, Locale.US));
            return info;
        });

        server.route("GET", "base_stations", true, call -> {
            State.BaseStation base = call.account.base_station;
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            JsonArray stations = new JsonArray();
            if (base != null) {
                JsonObject station = new JsonObject();
                JsonArray ids = new JsonArray();
                int registered = 0;
                for (State.Device device : call.account.devices) {
                    ids.add(device.id);
                    if (device.state == 1) registered++;
                }
                station.addProperty("id", base.id);
                station.addProperty("name", base.name);
                station.add("devices", ids);
                station.addProperty("online", base.online);
                station.addProperty("count_registered_devices", registered);
                station.addProperty("devices_count", ids.size());
                stations.add(station);
            }
            reply.add("base_stations", stations);
            return reply;
        });

        // PushToken {name, locale, overwrite, os, production, token, app_name, dedicated_firebase}
        server.route("POST", "notification/register", true, call -> {
            JsonObject token = call.json();
            removePushToken(call.account, token.get("token"));
            call.account.pushTokens.add(token);
            return new JsonObject();
        });
        server.route("DELETE", "notification/register", true, call -> {
            JsonObject token = call.json();
            removePushToken(call.account, token.get("token"));
            return new JsonObject();
        });

        // every tier of availableTiers has its array under features, as FeatureListDeserializer needs
        server.route("GET", "home_monitoring/base/feature/list", true, call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("tier", call.account.tier);
            reply.add("availableTiers", server.gson.toJsonTree(state.tiers.keySet()));
            reply.add("features", server.gson.toJsonTree(state.tiers));
            return reply;
        });

        // the seed's offers; no payment can be had here, so every purchase answers 402 unpaid and the tier stays
        server.route("GET", "home_monitoring/ossemu/upgrade_options", true, call -> state.upgradeOptions);
        server.route("POST", "home_monitoring/ossemu/upgrade_options", true, call -> {
            throw new HmServer.ApiError(402, "Payment required: this offer has not been paid for.");
        });

        server.route("POST", "home_monitoring/base/mobile/update", true, call -> {
            if (call.q("mobileUdid") == null) throw new HmServer.ApiError(400, "mobileUdid missing");
            call.account.activeUdid = call.q("mobileUdid");
            state.udidChanged(call.account);
            return new JsonObject();
        });
        server.route("POST", "home_monitoring/base/mobile/logout", true, call -> {
            if (call.q("mobileUdid") != null && call.q("mobileUdid").equals(call.account.activeUdid)) {
                call.account.activeUdid = null;
            }
            return new JsonObject();
        });

        // sign-in goes on only when the reply carries no pending "id"; an account without a base has no service
        server.route("GET", "v2/hms/assert_service", true, call -> {
            if (call.account.base_station == null) throw new HmServer.ApiError(402, 1038, "No active service");
            return new JsonObject();
        });
    }

    private static JsonObject wrap(String key, JsonObject value) {
        JsonObject reply = new JsonObject();
        reply.add(key, value);
        reply.addProperty("status", 0);
        return reply;
    }

    /** Copies the fields the request carries over the stored ones. */
    private static void merge(JsonObject target, JsonObject changes) {
        if (changes == null) throw new HmServer.ApiError(400, "Body missing");
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            if (!entry.getValue().isJsonNull()) target.add(entry.getKey(), entry.getValue());
        }
    }

    private static void removePushToken(State.Account account, JsonElement token) {
        if (token == null || token.isJsonNull()) return;
        account.pushTokens.removeIf(registered -> token.equals(registered.get("token")));
    }
}
