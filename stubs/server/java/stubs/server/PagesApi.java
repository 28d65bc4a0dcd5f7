/*
 * The web pages of the home-monitoring backend stand-in (see HmServer) that the app shows in its WebViews:
 * the activation page of a node (R.array.list_node_activation_urls: GET activation, the form; POST activation
 * with phone and password creates the account, with a base station and the standard modes, and answers a
 * link carrying ?spn=<phone>, which the app's ActivationActivity takes back into its login form) and the shop
 * (R.string.shop_product_url_*: GET shop[/section], the catalogue of the seed's "shop" entries).
 * They answer HTML, so they have their own contexts beside the JSON router.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class PagesApi {

    private PagesApi() { }

    static void register(HmServer server, HttpServer http) {
        State state = server.state;

        http.createContext("/activation", exchange -> {
            synchronized (state) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> form = HmServer.parseQuery(
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String phone = form.getOrDefault("phone", "").replaceAll("\\D", "");
                    String password = form.getOrDefault("password", "");
                    String error = phone.length() != 10 ? "The phone number must have 10 digits."
                            : password.length() < 8 ? "The password must have at least 8 characters."
                            : state.account(phone) != null ? "This phone number is already activated." : null;
                    if (error == null) {
                        activate(state, phone, password);
                        send(exchange, 200, "<h1>Your service is active</h1><p>Sign in with " + phone + ".</p>"
                                + "<p><a id=\"sign_in\" href=\"/activation?spn=" + phone + "\">Sign in</a></p>");
                    } else {
                        send(exchange, 400, form(error));
                    }
                } else {
                    send(exchange, 200, form(""));
                }
            }
        });

        http.createContext("/shop", exchange -> {
            StringBuilder page = new StringBuilder("<h1>Shop</h1><table>");
            synchronized (state) {
                for (JsonObject product : state.shop) {
                    page.append("<tr><td>").append(product.get("name").getAsString()).append("</td><td>")
                            .append(product.get("model").getAsString()).append("</td><td>$")
                            .append(product.get("price").getAsString()).append("</td></tr>");
                }
            }
            send(exchange, 200, page.append("</table>").toString());
        });
    }

    private static String form(String error) {
        return "<h1>Activate your service</h1><p>" + error + "</p><form method=\"post\" action=\"/activation\">"
                + "<p>Phone number <input name=\"phone\" type=\"tel\"></p>"
                + "<p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">Activate</button></p></form>";
    }

    /** A new account on the basic tier: its own base station, no sensors yet, the standard modes, Home current. */
    private static void activate(State state, String phone, String password) {
        State.Account account = new State.Account();
        account.phone = phone;
        account.password = password;
        long pk = 100000;
        for (State.Account other : state.accounts) pk = Math.max(pk, Long.parseLong(other.customer_pk));
        account.customer_pk = String.valueOf(pk + 1);
        account.tier = state.tiers.keySet().iterator().next();
        account.time_zone = "America/New_York";
        account.profile.addProperty("mobile_number", phone);
        account.base_station = new State.BaseStation();
        account.base_station.id = State.token().substring(0, 6).toUpperCase();
        account.base_station.name = "Base station";
        String[] names = {"Home", "Away", "Night", "Off"};
        for (int i = 0; i < names.length; i++) {
            State.Mode mode = new State.Mode();
            mode.id = i + 11;
            mode.name = names[i];
            mode.armed = i == 1 || i == 2;
            mode.exitDelayEnabled = i == 1;
            account.modes.add(mode);
        }
        account.currentMode = 11;
        state.accounts.add(account);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
