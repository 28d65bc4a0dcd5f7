package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the backend stand-in over HTTP in the app's wire format (WebApiManager's sign-in, HmsWebService). */
public class HmServerTest {

    private static final String SECRET = "ACCESS_SECRET_PLACEHOLDER";
    private final HttpClient client = HttpClient.newHttpClient();
    private HmServer server;
    private int status;

    @Before
    public void start() throws Exception {
        server = HmServer.start(0, Path.of("stubs/server/seed.json"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signsInChangesModeAndSignsOut() throws Exception {
        String requestToken = requestToken();
        JsonObject session = session(requestToken, "5551234567", "password1").getAsJsonObject();
        assertEquals(200, status);
        assertEquals("100001", session.get("customer_pk").getAsString());
        String token = "access_token=" + session.get("access_token").getAsString();

        assertEquals(4, send("GET", "home_monitoring/devices?mobileUdid=fid-1&" + token, null).getAsJsonArray().size());
        JsonObject mode = send("POST", "home_monitoring/modes/current?" + token, "{\"id\":2,\"mobileName\":\"Pixel\"}").getAsJsonObject();
        assertTrue(mode.getAsJsonObject("runSettings").get("current").getAsBoolean());
        JsonObject away = send("GET", "home_monitoring/modes?" + token, null).getAsJsonArray().get(1).getAsJsonObject();
        assertTrue(away.getAsJsonObject("runSettings").get("current").getAsBoolean());
        JsonObject entry = send("GET", "home_monitoring/base/event_log?count=20&" + token, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(15, entry.get("eventType").getAsInt());
        assertEquals("Away", entry.get("modeName").getAsString());

        // a second phone on this single-device tier is refused until it takes the account over
        send("GET", "home_monitoring/devices?mobileUdid=fid-2&" + token, null);
        assertEquals(402, status);
        send("POST", "home_monitoring/base/mobile/update?mobileUdid=fid-2&" + token, null);
        send("GET", "home_monitoring/devices?mobileUdid=fid-2&" + token, null);
        assertEquals(200, status);

        send("DELETE", "sessions?request_token=" + requestToken + "&signature="
                + AuthApi.md5(requestToken + "5551234567" + "password1" + SECRET), null);
        assertEquals(204, status);
        send("GET", "home_monitoring/modes?" + token, null);
        assertEquals(401, status);
    }

    @Test
    public void refusesWrongPasswordAndMissingToken() throws Exception {
        JsonObject error = session(requestToken(), "5551234567", "wrong pass+1").getAsJsonObject();
        assertEquals(401, status);
        assertEquals(401, error.get("errorCode").getAsInt());
        session(requestToken(), "5550000000", "password1");
        assertEquals(401, status);
        assertEquals(401, send("GET", "home_monitoring/modes", null).getAsJsonObject().get("errorCode").getAsInt());
    }

    private String requestToken() throws Exception {
        String time = Long.toString(System.currentTimeMillis() * 1000L + 7);
        return send("GET", "ooauth/request_token?time=" + time + "&hard_id=a1b2&app_id=android_app_hms&signature="
                + AuthApi.md5(time + "a1b2" + SECRET) + "&version_id=1", null)
                .getAsJsonObject().get("request_token").getAsString();
    }

    /** As WebApiManager.requestAccessToken: signed over the raw password, which is sent URL-encoded. */
    private JsonElement session(String requestToken, String username, String password) throws Exception {
        return send("GET", "sessions?request_token=" + requestToken + "&username=" + username
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&app_id=android_app_hms&signature="
                + AuthApi.md5(requestToken + username + password + SECRET) + "&expire_in=2592000", null);
    }

    private JsonElement send(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        status = response.statusCode();
        return response.body().isEmpty() ? null : JsonParser.parseString(response.body());
    }
}
