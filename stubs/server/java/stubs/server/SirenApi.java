/*
 * Siren settings of the home-monitoring backend stand-in (see HmServer), under home_monitoring/: the system
 * settings (SystemNotifications: exit delay sirenArmingGracePeriod, entry delay sirenAlertGracePeriod, siren
 * duration sirenAutoSilencePeriod, sirenArmingChirping and the notice switches), the siren's notification
 * channels (SirenNotifications); a mode's own delay switch (POST modes/{id}, exitDelayEnabled) is ModesApi's.
 * ActionCenterApi reads the delays when it computes the alarm state.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class SirenApi {

    private SirenApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/base/system_notifications", true, call ->
                state.security(call.account).systemNotifications);
        server.route("POST", "home_monitoring/base/system_notifications", true, call -> {
            JsonObject notices = state.security(call.account).systemNotifications;
            for (Map.Entry<String, JsonElement> field : call.json().entrySet()) {
                if (field.getKey().endsWith("Period") && field.getValue().getAsInt() < 0) {
                    throw new HmServer.ApiError(400, field.getKey() + " can't be negative");
                }
                notices.add(field.getKey(), field.getValue());
            }
            return new JsonObject();
        });

        server.route("GET", "home_monitoring/base/siren_notifications", true, call ->
                state.security(call.account).sirenNotifications);
        server.route("POST", "home_monitoring/base/siren_notifications", true, call -> {
            JsonObject channels = state.security(call.account).sirenNotifications;
            for (Map.Entry<String, JsonElement> field : call.json().entrySet()) channels.add(field.getKey(), field.getValue());
            return channels;
        });
    }
}
