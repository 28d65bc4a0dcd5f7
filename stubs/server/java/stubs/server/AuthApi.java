/*
 * Sign-in endpoints of the home-monitoring backend stand-in (see HmServer): the request token, the session
 * that trades phone and password for an access token, and its deletion at logout. The md5 signatures are
 * checked exactly as the app's WebApiManager computes them, with the seed's secret.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

final class AuthApi {

    private static final String APP_ID = "android_app_hms";

    private AuthApi() { }

    static void register(HmServer server) {
        State state = server.state;

        // time=&hard_id=&app_id=&signature=md5(time + hard_id + secret)&version_id=
        server.route("GET", "ooauth/request_token", false, call -> {
            String signature = md5(call.q("time") + call.q("hard_id") + state.secret);
            if (!APP_ID.equals(call.q("app_id")) || !signature.equals(call.q("signature"))) {
                throw new HmServer.ApiError(401, "Invalid signature");
            }
            State.Session session = new State.Session();
            state.byRequestToken.put(session.requestToken, session);
            return Map.of("request_token", session.requestToken, "request_secret", session.requestSecret);
        });

        // request_token=&username=&password=&app_id=&signature=md5(token + username + password + secret)&expire_in=
        server.route("GET", "sessions", false, call -> {
            State.Session session = state.byRequestToken.get(call.q("request_token"));
            if (session == null) throw new HmServer.ApiError(401, "Unknown request token");
            String username = call.q("username");
            String password = call.q("password");
            if (!md5(session.requestToken + username + password + state.secret).equals(call.q("signature"))) {
                throw new HmServer.ApiError(401, "Invalid signature");
            }
            State.Account account = state.account(username == null ? "" : username);
            if (account == null || !account.password.equals(password)) {
                throw new HmServer.ApiError(401, "Wrong phone number or password");
            }
            String expireIn = call.q("expire_in") == null ? "2592000" : call.q("expire_in");
            state.byAccessToken.remove(session.accessToken);
            session.account = account;
            session.accessToken = State.token();
            session.expires = state.now() + Long.parseLong(expireIn) * 1000L;
            state.byAccessToken.put(session.accessToken, session);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("customer_pk", account.customer_pk);
            reply.put("cc_expired", "false");
            reply.put("service_level", account.tier);
            reply.put("interval", expireIn);
            reply.put("locale", "en_US");
            reply.put("access_token", session.accessToken);
            reply.put("access_secret", State.token());
            return reply;
        });

        // request_token=&signature=md5(token + username + password + secret): ends the session
        server.route("DELETE", "sessions", false, call -> {
            State.Session session = state.byRequestToken.get(call.q("request_token"));
            if (session == null || session.account == null) throw new HmServer.ApiError(401, "Unknown request token");
            State.Account account = session.account;
            if (!md5(session.requestToken + account.phone + account.password + state.secret).equals(call.q("signature"))) {
                throw new HmServer.ApiError(401, "Invalid signature");
            }
            state.byAccessToken.remove(session.accessToken);
            state.byRequestToken.remove(session.requestToken);
            return HmServer.NO_CONTENT;
        });
    }

    /** Lower-case hex md5, as the app's CoreUtils.md5. */
    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
