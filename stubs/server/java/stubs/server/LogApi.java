/*
 * The log sink of the client-logging library (see HmServer), where the app's ClientLoggingWrapper posts the
 * records that the native library (stubs/native/cl-lib.c) hands it: POST _bulk, a gzip-compressed NDJSON body
 * in the bulk-index form (an action line such as {"index":{}} before each record) with Basic credentials.
 * Each record is kept in State.clientLogs with the credentials' user as "uploader"; the reply is the bulk
 * result, one item per record. It takes no access token: the app's session is not the logger's.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class LogApi {

    private LogApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("POST", "_bulk", false, call -> {
            String user = basicUser(call.headers.getFirst("Authorization"));
            String[] lines = call.body.split("\n");
            JsonArray items = new JsonArray();
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].isBlank()) continue;
                JsonObject action = parse(lines[i]);
                if (!action.has("index") && !action.has("create")) throw new HmServer.ApiError(400, "Unknown bulk action: " + lines[i]);
                if (++i >= lines.length) throw new HmServer.ApiError(400, "Bulk action without a record");
                JsonObject record = parse(lines[i]);
                record.addProperty("uploader", user);
                state.clientLogs.add(record);
                JsonObject result = new JsonObject();
                result.addProperty("status", 201);
                JsonObject item = new JsonObject();
                item.add(action.keySet().iterator().next(), result);
                items.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("errors", false);
            reply.add("items", items);
            return reply;
        });
    }

    private static JsonObject parse(String line) {
        try {
            return JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HmServer.ApiError(400, "Malformed bulk line: " + line);
        }
    }

    /** The user of "Basic base64(user:password)"; 401 without such credentials. */
    private static String basicUser(String authorization) {
        try {
            if (authorization != null && authorization.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                if (pair.indexOf(':') > 0) return pair.substring(0, pair.indexOf(':'));
            }
        } catch (IllegalArgumentException e) {
            // not base64: refused below
        }
        throw new HmServer.ApiError(401, "Log upload needs Basic credentials");
    }
}
