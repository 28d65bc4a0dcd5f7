/*
 * The push side of the home-monitoring backend stand-in (see HmServer). The real backend sends its pushes
 * through Firebase Cloud Messaging to the tokens the app registered (notification/register); here they wait
 * in State.pushOutbox, per token, until the app's messaging host stand-in (FcmHost in stubs/java) fetches
 * them for its token: GET stubs/push/queue?token=<token> returns the queued messages, oldest first, each
 * {"data": {...string values...}, "notification": {"title", "body"}} (notification optional), and empties
 * the queue. This endpoint is the messaging service's, not the app's: it takes no access token.
 */
package stubs.server;

import com.google.gson.JsonArray;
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
    }
}
