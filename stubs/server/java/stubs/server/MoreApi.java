/*
 * More-tab endpoints of the home-monitoring backend stand-in (see HmServer), under home_monitoring/: the
 * notification recipients per contact type (add and delete through one POST, as the app sends them), the
 * recipient test (recorded in the state, sent nowhere); the system notification switches are SirenApi's and
 * the pause of all notifications DevicesApi's. Answers come from the signed-in account's state.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

final class MoreApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]{7,15}");

    private MoreApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/base/notification/(phone|email|sms)", true,
                call -> new ArrayList<>(recipients(state, call.account, call.path.group(1))));
        // {"add": contact} or {"delete": contact}; the answer is an empty BaseModel, or an error
        server.route("POST", "home_monitoring/base/notification/(phone|email|sms)", true, call -> {
            String type = call.path.group(1);
            List<String> list = recipients(state, call.account, type);
            JsonObject body = call.json();
            if (body.has("add")) {
                String contact = body.get("add").getAsString().trim();
                // An SMS recipient may be the carrier's mail gateway address of the number.
                boolean mail = type.equals("email") || (type.equals("sms") && contact.contains("@"));
                String value = mail ? contact : contact.replaceAll("[\\s()\\-.]", "");
                if (!(mail ? EMAIL : NUMBER).matcher(value).matches()) {
                    throw new HmServer.ApiError(400, "Invalid " + type + ": " + contact);
                }
                if (!list.contains(value)) list.add(value);
            } else if (body.has("delete")) {
                if (!list.remove(body.get("delete").getAsString())) {
                    throw new HmServer.ApiError(404, "No such " + type + " recipient");
                }
            } else {
                throw new HmServer.ApiError(400, "Nothing to add or delete");
            }
            return new JsonObject();
        });
        server.route("GET", "home_monitoring/notification/test/(phone|email|sms)", true, call -> {
            String type = call.path.group(1);
            List<String> list = recipients(state, call.account, type);
            if (list.isEmpty()) throw new HmServer.ApiError(400, "No " + type + " recipients to test");
            JsonObject test = new JsonObject();
            test.addProperty("type", type);
            test.add("recipients", server.gson.toJsonTree(list));
            test.addProperty("time", state.now());
            state.recipientTests.computeIfAbsent(call.account.customer_pk, pk -> new ArrayList<>()).add(test);
            return new JsonObject();
        });
    }

    /** The recipients the server has recorded tests for, oldest first (read by tests through HmServer). */
    static List<JsonObject> tests(State state, State.Account account) {
        return state.recipientTests.getOrDefault(account.customer_pk, List.of());
    }

    private static List<String> recipients(State state, State.Account account, String type) {
        return state.recipients.computeIfAbsent(account.customer_pk, pk -> new HashMap<>())
                .computeIfAbsent(type, t -> new ArrayList<>());
    }
}
