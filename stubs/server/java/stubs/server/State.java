/*
 * In-memory state of the home-monitoring backend stand-in (see HmServer): the accounts with their profile,
 * address, base station, sensors, modes, event log and push registrations, the sessions, and the feature list
 * per tier. Loaded from the seed file (stubs/server/seed.json) at start; its field names are the app's wire
 * names, so seed entries read like the app's JSON.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    static final class Account {
        String phone;
        String password;
        String customer_pk;
        String tier;
        String time_zone;
        JsonObject profile = new JsonObject();
        JsonObject address = new JsonObject();
        JsonObject call_forwarding = new JsonObject();
        BaseStation base_station;
        List<Device> devices = new ArrayList<>();
        List<Mode> modes = new ArrayList<>();
        long currentMode;
        boolean nestLinked;
        /** The one phone (Firebase installation id) a single-device tier may use; null until one signs in. */
        String activeUdid;
        transient List<JsonObject> pushTokens = new ArrayList<>();
        /** DeviceLog entries, oldest first. */
        transient List<JsonObject> eventLog = new ArrayList<>();

        Mode mode(long id) {
            for (Mode mode : modes) if (mode.id == id) return mode;
            return null;
        }

        // modes area (ModesApi)
        transient ModeSettings modeSettings = new ModeSettings();
    }

    static final class BaseStation {
        String id;
        String name;
        boolean online = true;
        /** 0 ready, 1 configuring, 2 booting (TeloStatus.ControllerConfigureStatus). */
        int configurationStatus;
        String maintenanceMode = "off";
        boolean pairingMode;
        boolean notificationPause;
    }

    static final class Device {
        long id;
        String name;
        String beehiveName;
        String model;
        String vendor;
        String type;
        /** 0 inactive, 1 active, 2 unpairing. */
        int state = 1;
        Status status = new Status();
        JsonObject deviceNotifications = new JsonObject();
        /** NotificationSettings per mode id. */
        transient Map<Long, JsonObject> settings = new HashMap<>();
    }

    static final class Status {
        int state;
        int batteryStatus;
        int connectionStatus = 1;
        int tamperStatus;
    }

    static final class Mode {
        long id;
        String name;
        boolean exitDelayEnabled;
        /** Seed only: whether sensors alert in this mode by default. */
        boolean armed;
    }

    static final class Session {
        final String requestToken = token();
        final String requestSecret = token();
        Account account;
        String accessToken;
        long expires;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    String secret;
    Map<String, List<String>> tiers = new LinkedHashMap<>();
    /** The upgrade options the app offers in its subscription dialog (UpgradeOptions JSON, seeded). */
    JsonObject upgradeOptions = new JsonObject();
    List<Account> accounts = new ArrayList<>();
    transient Map<String, Session> byRequestToken = new HashMap<>();
    transient Map<String, Session> byAccessToken = new HashMap<>();
    /** Pushes not yet fetched, per FCM token, oldest first: {"data": {...}, "notification"?: {title, body}}. */
    transient Map<String, List<JsonObject>> pushOutbox = new HashMap<>();
    /** Client-log records uploaded to the log sink (LogApi), in arrival order, each with its "uploader". */
    transient List<JsonObject> clientLogs = new ArrayList<>();

    static State load(Path seed) throws IOException {
        State state = new Gson().fromJson(Files.readString(seed), State.class);
        for (Account account : state.accounts) {
            for (Device device : account.devices) {
                if (!device.deviceNotifications.has("tamperNotifications")) {
                    device.deviceNotifications.addProperty("tamperNotifications", true);
                }
                for (Mode mode : account.modes) device.settings.put(mode.id, notificationSettings(mode));
            }
        }
        return state;
    }

    static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    long now() {
        return System.currentTimeMillis();
    }

    Account account(String phone) {
        for (Account account : accounts) if (account.phone.equals(phone)) return account;
        return null;
    }

    Account accountForToken(String accessToken) {
        Session session = accessToken == null ? null : byAccessToken.get(accessToken);
        return session == null || session.expires < now() ? null : session.account;
    }

    /** Queues a push for every token the account has registered (see PushApi). */
    void push(Account account, JsonObject message) {
        for (JsonObject registered : account.pushTokens) {
            if (!registered.has("token") || registered.get("token").isJsonNull()) continue;
            pushOutbox.computeIfAbsent(registered.get("token").getAsString(), token -> new ArrayList<>()).add(message.deepCopy());
        }
    }

    List<String> features(Account account) {
        return tiers.getOrDefault(account.tier, List.of());
    }

    /** Appends a DeviceLog entry; times are kept strictly increasing, as the app pages the log by time. */
    JsonObject log(Account account, int eventType, String deviceType, String message) {
        long time = now();
        if (!account.eventLog.isEmpty()) {
            time = Math.max(time, account.eventLog.get(account.eventLog.size() - 1).get("time").getAsLong() + 1);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("time", time);
        entry.addProperty("deviceType", deviceType);
        entry.addProperty("eventType", eventType);
        entry.addProperty("modeName", account.mode(account.currentMode).name);
        entry.addProperty("message", message);
        entry.addProperty("alert", false);
        JsonObject notifications = new JsonObject();
        for (String key : new String[] {"phones", "emails", "numbers", "smsRecipients"}) {
            notifications.add(key, new JsonArray());
        }
        entry.add("notifications", notifications);
        entry.add("properties", new JsonObject());
        account.eventLog.add(entry);
        return entry;
    }

    /** A mode's default NotificationSettings: push and an immediate alert in armed modes, nothing otherwise. */
    static JsonObject notificationSettings(Mode mode) {
        JsonObject settings = new JsonObject();
        settings.addProperty("modeId", mode.id);
        settings.addProperty("push", mode.armed ? "on" : "off");
        for (String channel : new String[] {"telo", "email", "phone", "sms"}) settings.addProperty(channel, "off");
        settings.addProperty("promonitoring", "undefined");
        settings.add("siren", new JsonArray());
        settings.addProperty("conditionRaised", mode.armed ? 1 : 0);
        settings.addProperty("conditionCeased", 0);
        settings.add("actions", new JsonArray());
        return settings;
    }

    // --- home: pairing and phones (DevicesApi) ---
    /** Per account phone: unpaired sensors in range of its base station, which pairing can find (seeded). */
    Map<String, List<Device>> sensorsInRange = new HashMap<>();
    /** Per account phone: sensors the base station paired that the app has not registered yet. */
    transient Map<String, List<Device>> pairedSensors = new HashMap<>();
    /** Per account phone: its phones (GPS devices) in the app's GpsDevice JSON (seeded). */
    Map<String, List<JsonObject>> gpsDevices = new HashMap<>();
    // signin: the shop's catalogue (PagesApi), from the seed's "shop" entries
    List<JsonObject> shop = new ArrayList<>();
    // --- more (notification recipients, system notifications) and nest: per account, keyed by customer_pk ---
    /** Notification recipients per account and contact type ("phone", "email", "sms"), in the order added. */
    transient Map<String, Map<String, List<String>>> recipients = new HashMap<>();
    /** Recipient tests per account: {type, recipients, time}; recorded here, sent nowhere. */
    transient Map<String, List<JsonObject>> recipientTests = new HashMap<>();
    /** The Nest accounts the sign-in page knows (seed "nestAccounts"): email, password and structures. */
    List<NestAccount> nestAccounts = new ArrayList<>();
    /** Pending Nest sign-ins: the state handed out by nest_protect/auth/info, per account. */
    transient Map<String, String> nestStates = new HashMap<>();
    /** Codes the sign-in page issued, each to the Nest account that signed in, for the state it carried. */
    transient Map<String, NestAccount> nestCodes = new HashMap<>();
    transient Map<String, String> nestCodeStates = new HashMap<>();
    /** The linked Nest account and the structure ids the user picked, per account. */
    transient Map<String, NestAccount> nestLinks = new HashMap<>();
    transient Map<String, List<String>> nestSelected = new HashMap<>();

    static final class NestAccount {
        String email;
        String password;
        /** structure id -> {name, country_code, time_zone, smoke_co_alarms: [alarm id], names: {alarm id: name}} */
        Map<String, JsonObject> structures = new LinkedHashMap<>();
    }
    // --- geofencing (GeoApi) ---
    /** Geofence settings per account phone (HM/geo/settings JSON); absent until first read. */
    transient Map<String, JsonObject> geoSettings = new HashMap<>();
    // --- modes area (ModesApi): schedules, the scheduling switch, switch-back and siren triggers per account ---
    static final class Schedule {
        long id;
        long modeId;
        /** "HH:mm" in UTC, as the app sends it (ModeUtils.toUtcSchedule). */
        String startTime;
        /** Sun=1, Mon=2 … Sat=64, of the UTC start. */
        int days;
    }

    static final class ModeSettings {
        List<Schedule> schedules = new ArrayList<>();
        long nextScheduleId = 1;
        boolean schedulingEnabled = true;
        /** Mode to return to at switchBackAt (epoch ms); 0 when no switch-back is set. */
        long switchBackModeId;
        long switchBackAt;
        /** When the arming grace period of the current mode began (epoch ms); 0: none. */
        long armingStarted;
        /** Siren trigger per "modeId:sensorId": "on" or "off"; absent means the mode's default. */
        Map<String, String> sirenTriggers = new HashMap<>();
    }

    /** When the schedules were last checked (ModesApi.tick). */
    transient long modesCheckedAt = System.currentTimeMillis();
    // ---- action center, PINs and siren settings (ActionCenterApi, PinsApi, SirenApi) ----

    /** Per account: the keypad PINs, the siren's system settings and the alarm the sensors raised. */
    static final class Security {
        /** User PINs: {id, name, pin}. */
        List<JsonObject> pins = new ArrayList<>();
        int nextPinId = 1;
        /** SystemNotifications JSON: siren grace periods, auto-silence, arming chirps and the notices. */
        JsonObject systemNotifications = new JsonObject();
        /** SirenNotifications JSON: {push, email, phone, sms}. */
        JsonObject sirenNotifications = new JsonObject();
        /** The alarm since the last mode change: null (none), GRACE, ALERT or DISARMED; its start and grace length (s). */
        transient String alarm;
        transient long alarmSince;
        transient long alarmGrace;
    }

    /** Seed: Security per customer_pk. */
    Map<String, Security> security = new HashMap<>();

    Security security(Account account) {
        return security.computeIfAbsent(account.customer_pk, pk -> new Security());
    }
    // pro monitoring (ProApi): each account's state, by phone, made on its first pro request
    transient Map<String, ProApi.Pro> pro = new HashMap<>();
    // push: the pushes that state changes of other parties queue (see PushApi, ServerControl)

    /** Tells every registered phone which one is now the account's active phone (UdidChanged {udid}). */
    void udidChanged(Account account) {
        JsonObject payload = new JsonObject();
        payload.addProperty("udid", account.activeUdid);
        push(account, PushApi.message("UdidChanged", payload));
    }
    // --- cameras (CameraApi) ---
    /** The camera service's accounts, with their cameras and videos (seed). */
    List<CameraApi.CameraAccount> cameraAccounts = new ArrayList<>();
    /** How long a presigned camera media URL stays valid (seed). */
    long mediaUrlSeconds = 3600;
    transient Map<String, CameraApi.Link> cameraLinks = new HashMap<>();
    /** Issued media URLs by token. */
    transient Map<String, CameraApi.Media> cameraMedia = new HashMap<>();
}
