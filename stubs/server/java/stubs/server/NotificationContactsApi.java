/*
 * Notification-recipient endpoints of the home-monitoring backend stand-in (see HmServer), under
 * home_monitoring/base/notification/{contact_type} (sms, email, phone): GET lists the account's contacts of
 * that type; POST {"add": contact} adds one and POST {"delete": contact} removes it, answered with "" as the
 * app reads a reply without an error message.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class NotificationContactsApi {

    private NotificationContactsApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/base/notification/(sms|email|phone)", true,
                call -> contacts(state, call.account, call.path.group(1)));

        server.route("POST", "home_monitoring/base/notification/(sms|email|phone)", true, call -> {
            JsonObject body = call.json();
            List<String> contacts = contacts(state, call.account, call.path.group(1));
            if (body.has("add") && !body.get("add").isJsonNull()) {
                String contact = body.get("add").getAsString().trim();
                if (contact.isEmpty()) throw new HmServer.ApiError(400, "Empty contact");
                if (!contacts.contains(contact)) contacts.add(contact);
            } else if (body.has("delete") && !body.get("delete").isJsonNull()) {
                contacts.remove(body.get("delete").getAsString().trim());
            } else {
                throw new HmServer.ApiError(400, "Nothing to add or delete");
            }
            return "";
        });
    }

    private static List<String> contacts(State state, State.Account account, String type) {
        return state.notificationContacts.computeIfAbsent(account.phone + "/" + type, key -> new ArrayList<>());
    }
}
