/*
 * The push side of the home-monitoring backend stand-in (see HmServer). The real backend sends its pushes
 * through Firebase Cloud Messaging to the tokens the app registered (notification/register); here they wait
 * in State.pushOutbox, per token, until the app's messaging host stand-in (FcmHost in stubs/java) fetches
 * them for its token: GET stubs/push/queue?token=<token> returns the queued messages, oldest first, each
 * {"data": {...string values...}, "notification": {"title", "body"}} (notification optional), and empties
 * the queue. This endpoint is the messaging service's, not the app's: it takes no access token.
 * POST notification/send (the app's test push) queues a TestPush with the request's time_stamp to the
 * account's tokens; message() builds the data of the pushes that other state changes queue.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class PushApi {

    private PushApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "stubs/push/queue", false, call -> {
            String token = call.q("token");
            if (token == null || token.isEmpty()) throw new HmServer.ApiError(400, "token missing");
            JsonArray pushes = new JsonArray();
            List<JsonObject> queued = state.pushOutbox.remove(token);
            if (queued != null) queued.forEach(pushes::add);
            return pushes;
        });

        // HttpPushTestRequest {type: "test_push", payload: {type: "TestPush", time_stamp, local_number}, name, ...}
        server.route("POST", "notification/send", true, call -> {
            JsonObject payload = call.json().getAsJsonObject("payload");
            if (payload == null || !payload.has("time_stamp")) throw new HmServer.ApiError(400, "payload.time_stamp missing");
            JsonObject push = message(payload.has("type") ? payload.get("type").getAsString() : "TestPush", null);
            push.getAsJsonObject("data").addProperty("time_stamp", payload.get("time_stamp").getAsString());
            state.push(call.account, push);
            return HmServer.NO_CONTENT;
        });
    }

    /** A data push of the type with its payload as the JSON string the app reads (none: no payload key). */
    static JsonObject message(String type, JsonElement payload) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        if (payload != null) data.addProperty("payload", payload.toString());
        JsonObject push = new JsonObject();
        push.add("data", data);
        return push;
    }
}
