/*
 * Keypad PIN codes of the home-monitoring backend stand-in (see HmServer), under home_monitoring/pins:
 * list, add, change and delete. The app sends PinNew {name, pin} and reads PinItem {id, name}; the PIN
 * itself never goes back. Rules: a name, a PIN of PIN_LENGTH digits (the app's R.integer.pin_code_length)
 * and no PIN used twice on one account. The same PINs open the action center and the keypad (owner).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class PinsApi {

    static final int PIN_LENGTH = 4;

    private PinsApi() { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/pins", true, call -> {
            JsonArray items = new JsonArray();
            for (JsonObject pin : state.security(call.account).pins) items.add(item(pin));
            return items;
        });

        server.route("POST", "home_monitoring/pins", true, call -> {
            State.Security security = state.security(call.account);
            JsonObject pin = new JsonObject();
            pin.addProperty("id", security.nextPinId++);
            fill(security, pin, call.json());
            security.pins.add(pin);
            return item(pin);
        });

        server.route("PUT", "home_monitoring/pins/(\\d+)", true, call -> {
            State.Security security = state.security(call.account);
            JsonObject pin = find(security, call.id(1));
            fill(security, pin, call.json());
            return item(pin);
        });

        server.route("DELETE", "home_monitoring/pins/(\\d+)", true, call -> {
            State.Security security = state.security(call.account);
            security.pins.remove(find(security, call.id(1)));
            return HmServer.NO_CONTENT;
        });
    }

    /** The PIN entry that the given PIN opens; 400 for a PIN of another length, 403 for an unknown one. */
    static JsonObject owner(State state, State.Account account, String pin) {
        checkLength(pin);
        for (JsonObject known : state.security(account).pins) {
            if (known.get("pin").getAsString().equals(pin)) return known;
        }
        throw new HmServer.ApiError(403, "Wrong PIN");
    }

    private static void fill(State.Security security, JsonObject pin, JsonObject body) {
        String name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString().trim() : "";
        String value = body.has("pin") && !body.get("pin").isJsonNull() ? body.get("pin").getAsString() : "";
        if (name.isEmpty()) throw new HmServer.ApiError(400, "A PIN needs a name");
        checkLength(value);
        for (JsonObject other : security.pins) {
            if (other != pin && other.get("pin").getAsString().equals(value)) {
                throw new HmServer.ApiError(409, "This PIN is already in use");
            }
        }
        pin.addProperty("name", name);
        pin.addProperty("pin", value);
    }

    private static void checkLength(String pin) {
        if (pin.length() != PIN_LENGTH || !pin.chars().allMatch(Character::isDigit)) {
            throw new HmServer.ApiError(400, "A PIN has " + PIN_LENGTH + " digits");
        }
    }

    private static JsonObject find(State.Security security, long id) {
        for (JsonObject pin : security.pins) if (pin.get("id").getAsLong() == id) return pin;
        throw new HmServer.ApiError(404, "No PIN " + id);
    }

    private static JsonObject item(JsonObject pin) {
        JsonObject item = new JsonObject();
        item.add("id", pin.get("id"));
        item.add("name", pin.get("name"));
        return item;
    }
}
