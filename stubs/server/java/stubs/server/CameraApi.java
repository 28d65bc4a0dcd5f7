/*
 * Camera endpoints of the home-monitoring backend stand-in (see HmServer), under home_monitoring/service/
 * (simple_auth, sync and settings of the camera service, the timeline) and home_monitoring/devices/{id}/ (keep
 * alive, live stream and its recording, device timeline and sync). The camera vendor's service is outside and
 * can't be had, so this stands in for it too: the camera accounts come from the seed ("cameraAccounts"), each
 * with its cameras and their recorded videos. An account links one camera account through simple_auth; every
 * other camera call needs that link (400 otherwise). Video, thumbnail and live-stream URLs are served here
 * under stubs/camera/ and are presigned: each holds a token that expires after "mediaUrlSeconds" (a live one
 * also when the stream stops), and an unknown or expired token answers 403.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CameraApi {

    private CameraApi() { }

    /** A camera account of the vendor's service (seed). */
    static final class CameraAccount {
        String username;
        String password;
        List<Camera> cameras = new ArrayList<>();
    }

    static final class Camera {
        long id;
        String name;
        boolean online = true;
        /** VideoListEntry fields without the presigned URLs: videoId, name, utcCreatedDate (ms), mediaDuration (s), timeZone. */
        List<JsonObject> videos = new ArrayList<>();
        /** When the recording of the live stream started (ms); 0 when none runs. */
        transient long recordingSince;
    }

    /** Per HM account (customer_pk): its camera link and the camera service settings. */
    static final class Link {
        CameraAccount cameraAccount;
        int recordDuration = 30;
    }

    /** An issued media URL: what it shows and until when. */
    record Media(String path, long expires) { }

    static void register(HmServer server) {
        State state = server.state;

        server.route("POST", "home_monitoring/service/simple_auth/butterfleye", true, call -> {
            JsonObject body = call.json();
            link(state, call).cameraAccount = signIn(state, str(body, "username"), str(body, "password"));
            return HmServer.NO_CONTENT;
        });
        server.route("PUT", "home_monitoring/service/simple_auth/butterfleye", true, call -> {
            Link link = linked(state, call);
            link.cameraAccount = signIn(state, call.q("newUsername"), call.q("password"));
            return HmServer.NO_CONTENT;
        });
        server.route("DELETE", "home_monitoring/service/simple_auth/butterfleye", true, call -> {
            linked(state, call).cameraAccount = null;
            return HmServer.NO_CONTENT;
        });
        server.route("POST", "home_monitoring/service/sync/butterfleye", true, call -> {
            linked(state, call);
            return HmServer.NO_CONTENT;
        });
        server.route("GET", "home_monitoring/service/settings/butterfleye", true, call -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("recordDuration", linked(state, call).recordDuration);
            return settings;
        });
        server.route("PUT", "home_monitoring/service/settings/butterfleye", true, call -> {
            Link link = linked(state, call);
            JsonObject body = call.json();
            int duration = body.has("recordDuration") ? body.get("recordDuration").getAsInt() : 0;
            if (duration <= 0) throw new HmServer.ApiError(400, "Record duration must be positive");
            link.recordDuration = duration;
            return HmServer.NO_CONTENT;
        });
        server.route("GET", "home_monitoring/service/timeline", true, call -> {
            List<Camera> cameras = linked(state, call).cameraAccount.cameras;
            return timeline(server, cameras, call);
        });
        server.route("GET", "home_monitoring/devices/(\\d+)/timeline", true,
                call -> timeline(server, List.of(camera(state, call)), call));
        server.route("POST", "home_monitoring/devices/(\\d+)/butterfleye/sync", true, call -> {
            camera(state, call);
            return HmServer.NO_CONTENT;
        });
        server.route("PUT", "home_monitoring/devices/(\\d+)/keep_alive", true, call -> {
            String udid = call.q("device_udid");
            if (udid == null || udid.isEmpty()) throw new HmServer.ApiError(400, "device_udid is required");
            online(camera(state, call));
            return HmServer.NO_CONTENT;
        });
        server.route("GET", "home_monitoring/devices/(\\d+)/butterfleye/livestream", true, call -> {
            Camera camera = online(camera(state, call));
            JsonObject data = new JsonObject();
            data.addProperty("uri", issue(server, "live/" + camera.id));
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });
        server.route("DELETE", "home_monitoring/devices/(\\d+)/stop_livestream", true, call -> {
            Camera camera = camera(state, call);
            state.cameraMedia.values().removeIf(media -> media.path.equals("live/" + camera.id));
            return HmServer.NO_CONTENT;
        });
        server.route("PUT", "home_monitoring/devices/(\\d+)/start_livestream_recording", true, call -> {
            Camera camera = online(camera(state, call));
            if (camera.recordingSince == 0) camera.recordingSince = state.now();
            return HmServer.NO_CONTENT;
        });
        server.route("DELETE", "home_monitoring/devices/(\\d+)/stop_livestream_recording", true, call -> {
            Camera camera = camera(state, call);
            if (camera.recordingSince == 0) throw new HmServer.ApiError(400, "No recording is running");
            JsonObject video = new JsonObject();
            video.addProperty("videoId", camera.id + "-" + camera.recordingSince);
            video.addProperty("name", camera.name + " live recording");
            video.addProperty("utcCreatedDate", camera.recordingSince);
            video.addProperty("mediaDuration", String.valueOf(Math.max(1, (state.now() - camera.recordingSince) / 1000)));
            video.addProperty("timeZone", "UTC");
            camera.videos.add(video);
            camera.recordingSince = 0;
            return HmServer.NO_CONTENT;
        });
        server.route("PUT", "home_monitoring/devices/([^/]+)/videos/([^/]+)/reset_url", true, call -> {
            Camera camera = camera(state, call);
            for (JsonObject video : camera.videos) {
                if (!video.get("videoId").getAsString().equals(call.path.group(2))) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("videoURL", issue(server, "video/" + camera.id + "/" + call.path.group(2)));
                entry.addProperty("thumbnailURL", issue(server, "thumbnail/" + camera.id + "/" + call.path.group(2)));
                return entry;
            }
            throw new HmServer.ApiError(404, "No such video");
        });
        server.route("GET", "stubs/camera/media/([0-9a-f]+)", false, call -> {
            Media media = state.cameraMedia.get(call.path.group(1));
            if (media == null || media.expires < state.now()) {
                return new HmServer.Page(403, null, "<html><body>Request has expired.</body></html>");
            }
            return new HmServer.Page(200, null, media.path.startsWith("live/")
                    ? "#EXTM3U\n#EXT-X-TARGETDURATION:2\n" : "<html><body>" + media.path + "</body></html>");
        });
    }

    private static Link link(State state, HmServer.Call call) {
        return state.cameraLinks.computeIfAbsent(call.account.customer_pk, pk -> new Link());
    }

    private static Link linked(State state, HmServer.Call call) {
        Link link = link(state, call);
        if (link.cameraAccount == null) throw new HmServer.ApiError(400, "No camera account is linked");
        return link;
    }

    private static String str(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static CameraAccount signIn(State state, String username, String password) {
        for (CameraAccount account : state.cameraAccounts) {
            if (account.username.equalsIgnoreCase(username == null ? "" : username) && account.password.equals(password)) {
                return account;
            }
        }
        throw new HmServer.ApiError(400, "Wrong camera account username or password");
    }

    /** The linked account's camera of the path's first group; 404 for another one. */
    private static Camera camera(State state, HmServer.Call call) {
        for (Camera camera : linked(state, call).cameraAccount.cameras) {
            if (String.valueOf(camera.id).equals(call.path.group(1))) return camera;
        }
        throw new HmServer.ApiError(404, "No such camera");
    }

    private static Camera online(Camera camera) {
        if (!camera.online) throw new HmServer.ApiError(400, 6004, "Camera is offline");
        return camera;
    }

    /** A presigned URL of this server for the path, valid for mediaUrlSeconds. */
    private static String issue(HmServer server, String path) {
        String token = State.token();
        server.state.cameraMedia.put(token, new Media(path, server.state.now() + server.state.mediaUrlSeconds * 1000));
        return server.baseUrl() + "stubs/camera/media/" + token;
    }

    /** Videos of the cameras with startTime <= utcCreatedDate < endTime, newest first, at most count. */
    private static JsonObject timeline(HmServer server, List<Camera> cameras, HmServer.Call call) {
        long start = Long.parseLong(call.q("startTime"));
        long end = Long.parseLong(call.q("endTime"));
        int count = Integer.parseInt(call.q("count"));
        List<JsonObject> entries = new ArrayList<>();
        for (Camera camera : cameras) {
            for (JsonObject video : camera.videos) {
                long created = video.get("utcCreatedDate").getAsLong();
                if (created < start || created >= end) continue;
                JsonObject entry = video.deepCopy();
                String videoId = video.get("videoId").getAsString();
                entry.addProperty("deviceId", String.valueOf(camera.id));
                entry.addProperty("presignedContentUrl", issue(server, "video/" + camera.id + "/" + videoId));
                entry.addProperty("presignedThumbnailUrl", issue(server, "thumbnail/" + camera.id + "/" + videoId));
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Long.compare(b.get("utcCreatedDate").getAsLong(), a.get("utcCreatedDate").getAsLong()));
        JsonArray data = new JsonArray();
        entries.stream().limit(count).forEach(data::add);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}
