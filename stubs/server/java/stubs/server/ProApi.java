/*
 * Professional-monitoring endpoints of the home-monitoring backend stand-in (see HmServer), under
 * home_monitoring/pro/: status, enrolment switch, region availability, home address validation and saving
 * (asynchronous jobs: the reply carries a token that is not ready yet; the job finishes a moment later and
 * pushes AddressValidationCompleteEvent / AddressVerifiedSaveCompleteEvent / AddressManualSaveCompleteEvent
 * with the token, and the same request sent again then answers at once with the ready token), agreement,
 * agencies and permits, triggers per mode, the call list (7008 on a duplicate phone), safeword, practice
 * mode, alert state and distress. Only a tier whose feature list holds COPS_MONITORING may use them (the
 * region availability aside): any other gets 402 with errorCode 1038. Every answer is computed from the account's ProApi.Pro state.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ProApi {

    /** The call list's size limit the status reports. */
    static final int CONTACTS_LIMIT = 3;
    /** How long an address job takes before it is ready. */
    static final long JOB_MILLIS = 100;
    /** How long practice (test) mode lasts once switched on. */
    static final long TEST_MODE_MILLIS = TimeUnit.HOURS.toMillis(48);

    private static final Set<String> REGIONS = Set.of("AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL",
            "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT",
            "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX",
            "UT", "VT", "VA", "WA", "WV", "WI", "WY");
    private static final Map<String, String> SUFFIXES = Map.of("STREET", "St", "AVENUE", "Ave", "ROAD", "Rd",
            "DRIVE", "Dr", "LANE", "Ln", "BOULEVARD", "Blvd", "COURT", "Ct", "PLACE", "Pl");

    /** One account's pro-monitoring state. */
    static final class Pro {
        boolean enabled = true;
        boolean agreementAccepted;
        long agreementTimestamp = -1;
        String safeword = "";
        boolean testMode;
        long testModeExpiresOn;
        /** The saved home address (HomeLocationOut fields), null until one is saved. */
        JsonObject address;
        List<JsonObject> contacts = new ArrayList<>();
        long nextContactNum = 1;
        /** Trigger lists per mode id; built from the sensors on first use. */
        Map<Long, JsonArray> triggers;
        /** Permits per agency id. */
        Map<Integer, JsonArray> permits = new HashMap<>();
        String alertState = "STANDBY";
        long countdownStarted;
        /** Address jobs by request: the key is the endpoint plus the request body as sent. */
        Map<String, JsonObject> jobs = new HashMap<>();

        boolean active() {
            return agreementAccepted && address != null && !safeword.isEmpty() && contacts.size() >= 2;
        }
    }

    private static final ScheduledExecutorService JOBS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "pro-address-jobs");
        thread.setDaemon(true);
        return thread;
    });

    private ProApi() { }

    /** Test hook: moves an account to another tier, as buying an offer does on the real backend. */
    public static void setTier(HmServer server, String phone, String tier) {
        synchronized (server.state) {
            server.state.account(phone).tier = tier;
        }
    }

    static void register(HmServer server) {
        State state = server.state;

        server.route("GET", "home_monitoring/pro", true, call -> status(call.account, pro(state, call.account)));
        // The account's other phones hear of the change by a push.
        server.route("POST", "home_monitoring/pro/switch", true, call -> {
            Pro pro = pro(state, call.account);
            pro.enabled = bool(call.json(), "enabled");
            JsonObject payload = new JsonObject();
            payload.addProperty("timestamp", state.now());
            payload.addProperty("enabled", pro.enabled);
            state.push(call.account, PushApi.message("ProMonitoringGlobalSwitchStateChangeEvent", payload));
            return HmServer.NO_CONTENT;
        });
        // Asked before the subscription is checked (the activation screen), so open to every tier.
        server.route("GET", "home_monitoring/pro/availability/([^/]+)", true, call -> {
            String region = call.path.group(1).toUpperCase(Locale.US);
            return Map.of("region", region, "availability", REGIONS.contains(region));
        });

        server.route("POST", "home_monitoring/pro/address/validate", true, call ->
                addressJob(server, call, "AddressValidationCompleteEvent", ProApi::validate));
        server.route("POST", "home_monitoring/pro/address/save/confirmed", true, call ->
                addressJob(server, call, "AddressVerifiedSaveCompleteEvent", (pro, body) -> save(pro, body, true)));
        server.route("POST", "home_monitoring/pro/address/save/entered", true, call ->
                addressJob(server, call, "AddressManualSaveCompleteEvent", (pro, body) -> save(pro, body, false)));
        server.route("GET", "home_monitoring/pro/address", true, call -> {
            // Before one is saved the address is empty: the app then offers the account's address.
            Pro pro = pro(state, call.account);
            return pro.address == null ? Map.of("addressDisplay", "", "verified", false) : pro.address;
        });

        server.route("POST", "home_monitoring/pro/agreement", true, call -> {
            Pro pro = pro(state, call.account);
            JsonObject body = call.json();
            pro.agreementAccepted = bool(body, "isAccepted");
            pro.agreementTimestamp = pro.agreementAccepted && body.has("acceptTimestamp")
                    ? body.get("acceptTimestamp").getAsLong() : -1;
            return Map.of("isAccepted", pro.agreementAccepted, "acceptTimestamp", pro.agreementTimestamp);
        });

        server.route("GET", "home_monitoring/pro/agencies", true, call -> agencies(call.account, pro(state, call.account)));
        server.route("PUT", "home_monitoring/pro/agencies/(\\d+)/permits", true, call -> {
            Pro pro = pro(state, call.account);
            int id = (int) call.id(1);
            if (id < 1 || id > agencies(call.account, pro).size()) throw new HmServer.ApiError(404, "No such agency");
            JsonObject body = call.json();
            if (text(body, "permit").isBlank()) throw new HmServer.ApiError(400, "Permit number missing");
            JsonObject permit = new JsonObject();
            permit.addProperty("permit", text(body, "permit"));
            permit.addProperty("expireDate", expireDate(text(body, "expireDate")));
            pro.permits.put(id, new JsonArray());
            pro.permits.get(id).add(permit);
            return HmServer.NO_CONTENT;
        });

        server.route("GET", "home_monitoring/pro/triggers", true, call -> triggers(call.account, pro(state, call.account)));
        server.route("PUT", "home_monitoring/pro/triggers/(\\d+)", true, call -> {
            Pro pro = pro(state, call.account);
            triggers(call.account, pro);
            long modeId = call.id(1);
            JsonArray current = pro.triggers.get(modeId);
            if (current == null) throw new HmServer.ApiError(404, "No such mode");
            JsonElement array = call.json().get("array");
            if (array != null && array.isJsonArray()) {
                for (JsonElement element : array.getAsJsonArray()) {
                    JsonObject change = element.getAsJsonObject();
                    for (JsonElement trigger : current) {
                        JsonObject known = trigger.getAsJsonObject();
                        if (known.get("sensorId").getAsLong() == change.get("sensorId").getAsLong()) {
                            known.addProperty("trigger", text(change, "trigger"));
                        }
                    }
                }
            }
            return HmServer.NO_CONTENT;
        });

        server.route("GET", "home_monitoring/pro/call_list", true, call -> pro(state, call.account).contacts);
        server.route("POST", "home_monitoring/pro/call_list", true, call -> {
            Pro pro = pro(state, call.account);
            JsonObject contact = contact(call.json());
            if (pro.contacts.size() >= CONTACTS_LIMIT) throw new HmServer.ApiError(400, "The call list is full");
            checkDuplicate(pro, contact, -1);
            contact.addProperty("contactNum", pro.nextContactNum++);
            contact.addProperty("order", pro.contacts.size() + 1);
            pro.contacts.add(contact);
            return HmServer.NO_CONTENT;
        });
        server.route("PATCH", "home_monitoring/pro/call_list", true, call -> {
            Pro pro = pro(state, call.account);
            JsonObject change = contact(call.json());
            JsonObject known = findContact(pro, num(call.json()));
            checkDuplicate(pro, change, num(call.json()));
            for (String key : new String[] {"firstName", "lastName", "phone"}) known.add(key, change.get(key));
            return HmServer.NO_CONTENT;
        });
        server.route("DELETE", "home_monitoring/pro/call_list", true, call -> {
            Pro pro = pro(state, call.account);
            pro.contacts.remove(findContact(pro, num(call.json())));
            renumber(pro.contacts);
            return HmServer.NO_CONTENT;
        });
        // Replaces the order of the list: every contact sent keeps its contactNum and gets its position.
        server.route("PUT", "home_monitoring/pro/call_list_batch", true, call -> {
            Pro pro = pro(state, call.account);
            List<JsonObject> ordered = new ArrayList<>();
            JsonElement contacts = call.json().get("contacts");
            if (contacts != null && contacts.isJsonArray()) {
                for (JsonElement element : contacts.getAsJsonArray()) {
                    JsonObject known = findContact(pro, num(element.getAsJsonObject()));
                    if (!ordered.contains(known)) ordered.add(known);
                }
            }
            for (JsonObject contact : pro.contacts) if (!ordered.contains(contact)) ordered.add(contact);
            pro.contacts = ordered;
            renumber(pro.contacts);
            return HmServer.NO_CONTENT;
        });

        server.route("GET", "home_monitoring/pro/safeword", true, call -> Map.of("safeword", pro(state, call.account).safeword));
        server.route("POST", "home_monitoring/pro/safeword", true, call -> {
            String safeword = text(call.json(), "safeword").trim();
            if (safeword.length() < 3) throw new HmServer.ApiError(400, "The safeword is too short");
            pro(state, call.account).safeword = safeword;
            return HmServer.NO_CONTENT;
        });

        server.route("POST", "home_monitoring/pro/status", true, call -> {
            Pro pro = pro(state, call.account);
            pro.testMode = bool(call.json(), "testMode");
            pro.testModeExpiresOn = pro.testMode ? state.now() + TEST_MODE_MILLIS : 0;
            return HmServer.NO_CONTENT;
        });

        server.route("GET", "home_monitoring/pro/alert", true, call -> alert(state, pro(state, call.account)));
        server.route("DELETE", "home_monitoring/pro/alert", true, call -> {
            Pro pro = pro(state, call.account);
            setAlert(state, call.account, pro, "STANDBY");
            return HmServer.NO_CONTENT;
        });
        server.route("POST", "home_monitoring/pro/distress", true, call -> {
            Pro pro = pro(state, call.account);
            if (!pro.active()) throw new HmServer.ApiError(400, "Professional monitoring is not active");
            setAlert(state, call.account, pro, "ALERT");
            return HmServer.NO_CONTENT;
        });
    }

    /** The account's state; 402/1038 when its tier has no professional monitoring. */
    private static Pro pro(State state, State.Account account) {
        if (!state.features(account).contains("COPS_MONITORING")) {
            throw new HmServer.ApiError(402, 1038, "Professional monitoring is not part of your subscription");
        }
        return state.pro.computeIfAbsent(account.phone, phone -> new Pro());
    }

    private static JsonObject status(State.Account account, Pro pro) {
        JsonObject status = new JsonObject();
        status.addProperty("active", pro.active());
        status.addProperty("enabled", pro.enabled);
        JsonObject testMode = new JsonObject();
        testMode.addProperty("active", pro.testMode);
        testMode.addProperty("expiresOn", pro.testModeExpiresOn);
        status.add("testMode", testMode);
        JsonArray contacts = new JsonArray();
        pro.contacts.forEach(contacts::add);
        status.add("emergency_contacts", contacts);
        status.addProperty("emergencyContactsLimit", CONTACTS_LIMIT);
        status.addProperty("safeWord", pro.safeword);
        status.add("triggers", triggers(account, pro));
        if (pro.address != null) status.add("address", pro.address);
        return status;
    }

    private interface Job {
        /** Does the job's work on the request body; returns the reply's fields (without the token). */
        JsonObject run(Pro pro, JsonObject body);
    }

    /**
     * An address request as an asynchronous job: the first time a body is sent it answers a token that is
     * not ready and finishes a moment later with a push; sent again after that, it answers the job's result
     * with the ready token and forgets the job.
     */
    private static Object addressJob(HmServer server, HmServer.Call call, String pushType, Job work) {
        State state = server.state;
        State.Account account = call.account;
        Pro pro = pro(state, account);
        JsonObject body = call.json();
        String key = pushType + body;
        JsonObject job = pro.jobs.get(key);
        if (job != null && job.get("ready").getAsBoolean()) {
            pro.jobs.remove(key);
            JsonObject reply = job.getAsJsonObject("result").deepCopy();
            reply.add("tokenDTO", token(job));
            return reply;
        }
        if (job == null) {
            job = new JsonObject();
            job.addProperty("token", State.token());
            job.addProperty("ready", false);
            job.addProperty("errorCode", 0);
            job.addProperty("errorMessage", "");
            pro.jobs.put(key, job);
            JsonObject started = job;
            JOBS.schedule(() -> {
                synchronized (state) {
                    try {
                        started.add("result", work.run(pro, body));
                    } catch (HmServer.ApiError e) {
                        started.add("result", new JsonObject());
                        started.addProperty("errorCode", e.code);
                        started.addProperty("errorMessage", e.getMessage());
                    }
                    started.addProperty("ready", true);
                    state.push(account, PushApi.message(pushType, token(started)));
                }
            }, JOB_MILLIS, TimeUnit.MILLISECONDS);
        }
        JsonObject reply = new JsonObject();
        reply.add("tokenDTO", token(job));
        return reply;
    }

    private static JsonObject token(JsonObject job) {
        JsonObject token = new JsonObject();
        for (String key : new String[] {"token", "ready", "errorCode", "errorMessage"}) token.add(key, job.get(key));
        return token;
    }

    /**
     * Checks a HomeLocationIn: the street line must start with a number and the zip code hold five digits
     * (plus an optional "-dddd"), the region be served. The standard form writes the street suffix short,
     * the city and street capitalised and the state in capitals: an address already in that form is
     * verified, one that differs gets it as the one suggestion, with the changed parts flagged.
     */
    private static JsonObject validate(Pro pro, JsonObject in) {
        JsonObject result = in.deepCopy();
        result.addProperty("verified", false);
        result.addProperty("hasSuggestions", false);
        result.add("suggestions", new JsonArray());
        String street = text(in, "address").trim();
        String zip = text(in, "zipcode").trim();
        String state = text(in, "state").trim().toUpperCase(Locale.US);
        String[] words = street.split("\\s+");
        if (words.length < 2 || !words[0].matches("\\d+[A-Za-z]?") || !zip.matches("\\d{5}(-\\d{4})?")
                || text(in, "city").isBlank()) {
            return result;
        }
        if (!REGIONS.contains(state)) throw new HmServer.ApiError(400, 7010, "The region is not served");
        String suffix = words[words.length - 1];
        String shortSuffix = SUFFIXES.getOrDefault(suffix.toUpperCase(Locale.US), capital(suffix));
        StringBuilder name = new StringBuilder();
        for (int i = 1; i < words.length - 1; i++) name.append(i > 1 ? " " : "").append(capital(words[i]));
        if (name.length() == 0) {
            name.append(capital(suffix));
            shortSuffix = "";
        }
        String zip5 = zip.substring(0, 5);
        // When no plus-4 part is sent, these four digits are computed rather than looked up,
        // unlike a postal ZIP+4 code, which the postal service assigns. They come from the hash of
        // the upper-cased street line modulo 10000, padded to four digits. The same street text
        // always gets the same digits, but they mean nothing postally.
        String zip4 = zip.length() > 5 ? zip.substring(6) : String.format(Locale.US, "%04d", Math.abs(street.toUpperCase(Locale.US).hashCode()) % 10000);
        String city = capitalWords(text(in, "city").trim());

        JsonObject standard = in.deepCopy();
        standard.addProperty("streetNumber", words[0]);
        standard.addProperty("streetName", name.toString());
        standard.addProperty("streetSuffix", shortSuffix);
        standard.addProperty("address", (words[0] + " " + name + " " + shortSuffix).trim());
        standard.addProperty("city", city);
        standard.addProperty("state", state);
        standard.addProperty("zipcode", zip5);
        standard.addProperty("zipplus4", zip4);
        standard.addProperty("suiteName", "");
        standard.addProperty("suiteNumber", text(in, "address2"));
        agencyIds(standard);

        boolean same = standard.get("address").getAsString().equals(street) && city.equals(text(in, "city").trim())
                && state.equals(text(in, "state").trim()) && zip5.equals(zip.substring(0, 5));
        if (same) {
            for (Map.Entry<String, JsonElement> entry : standard.entrySet()) result.add(entry.getKey(), entry.getValue());
            result.addProperty("verified", true);
            return result;
        }
        JsonObject suggestion = standard.deepCopy();
        suggestion.addProperty("verified", true);
        suggestion.addProperty("cityChanged", !city.equals(text(in, "city").trim()));
        suggestion.addProperty("stateChanged", !state.equals(text(in, "state").trim()));
        suggestion.addProperty("streetSuffixChanged", !shortSuffix.equals(suffix));
        suggestion.addProperty("streetNameChanged", !street.contains(name));
        suggestion.addProperty("zipcodeChanged", !zip5.equals(zip.substring(0, 5)));
        suggestion.addProperty("zipplus4Changed", zip.length() <= 5);
        result.addProperty("hasSuggestions", true);
        result.getAsJsonArray("suggestions").add(suggestion);
        return result;
    }

    /** Saves a confirmed (verified) or entered home address as the account's HomeLocationOut. */
    private static JsonObject save(Pro pro, JsonObject in, boolean verified) {
        if (text(in, "address").isBlank() || text(in, "city").isBlank() || text(in, "state").isBlank()) {
            throw new HmServer.ApiError(400, 7011, "The address is incomplete");
        }
        JsonObject out = new JsonObject();
        for (String key : new String[] {"state", "city", "address", "address2", "zipcode", "zipplus4", "township",
                "county", "latitude", "longitude", "suite", "streetPostDirection", "streetPreDirection", "streetSuffix",
                "streetName", "streetNumber"}) {
            if (in.has(key)) out.add(key, in.get(key));
        }
        String zip = text(in, "zipcode") + (text(in, "zipplus4").isEmpty() ? "" : "-" + text(in, "zipplus4"));
        String second = text(in, "address2").isBlank() ? "" : " " + text(in, "address2");
        out.addProperty("addressDisplay", text(in, "address") + second + ", " + text(in, "city") + ", "
                + text(in, "state") + " " + zip);
        out.addProperty("verified", verified);
        pro.address = out;
        return new JsonObject();
    }

    /** The emergency agencies that serve an address: ids 1 police, 2 fire, 3 medical. */
    private static void agencyIds(JsonObject address) {
        String city = address.get("city").getAsString();
        // Agency names are the city name plus a fixed title, and the ids 1 to 4 are positions in
        // this array, so they name no real agency. The phone numbers come from the index as well:
        // 1000 + i formatted as "555%07d" gives 5550001000 for police up to 5550001003 for the
        // communications centre, in every city.
        String[][] agencies = {{"pd", city + " Police Department"}, {"fd", city + " Fire Department"},
                {"md", city + " Emergency Medical Services"}, {"psap", city + " Emergency Communications"}};
        for (int i = 0; i < agencies.length; i++) {
            address.addProperty(agencies[i][0] + "Id", String.valueOf(i + 1));
            address.addProperty(agencies[i][0] + "Name", agencies[i][1]);
            address.addProperty(agencies[i][0] + "Phone", String.format(Locale.US, "555%07d", 1000 + i));
        }
    }

    /**
     * Agencies serving the home: those of the saved address, else of the account's address; the police
     * there asks for an alarm permit. None while neither names a city.
     */
    private static JsonArray agencies(State.Account account, Pro pro) {
        JsonArray agencies = new JsonArray();
        String city = text(pro.address != null ? pro.address : account.address, "city");
        if (city.isBlank()) return agencies;
        String[][] list = {{"POLICE", city + " Police Department"}, {"FIRE", city + " Fire Department"},
                {"MEDICAL", city + " Emergency Medical Services"}};
        for (int i = 0; i < list.length; i++) {
            int id = i + 1;
            JsonObject agency = new JsonObject();
            agency.addProperty("id", id);
            agency.addProperty("name", list[i][1]);
            agency.addProperty("type", list[i][0]);
            agency.addProperty("permitRequired", id == 1);
            agency.add("permits", pro.permits.getOrDefault(id, new JsonArray()).deepCopy());
            agency.addProperty("applicationURL", id == 1 ? "https://permits.example/apply" : "");
            agency.addProperty("ordinanceURL", id == 1 ? "https://permits.example/ordinance" : "");
            agencies.add(agency);
        }
        return agencies;
    }

    /**
     * A permit's expiry as the agencies list gives it (ISO-8601 with offset, midnight UTC), from the date as
     * the app sends it (M/d/yy) or already in that form; empty stays empty.
     */
    private static String expireDate(String date) {
        if (date.isBlank()) return "";
        try {
            return OffsetDateTime.parse(date).toString();
        } catch (DateTimeParseException notIso) {
            try {
                return LocalDate.parse(date, DateTimeFormatter.ofPattern("M/d/yy", Locale.US))
                        .atStartOfDay().atOffset(ZoneOffset.UTC).toString();
            } catch (DateTimeParseException e) {
                throw new HmServer.ApiError(400, "Unreadable expiry date");
            }
        }
    }

    /** [ModeTriggers]: every sensor in every mode, on by default in the armed modes. */
    private static JsonArray triggers(State.Account account, Pro pro) {
        if (pro.triggers == null) {
            pro.triggers = new LinkedHashMap<>();
            for (State.Mode mode : account.modes) {
                JsonArray list = new JsonArray();
                for (State.Device device : account.devices) {
                    JsonObject trigger = new JsonObject();
                    trigger.addProperty("sensorId", device.id);
                    trigger.addProperty("sensorName", device.name);
                    trigger.addProperty("sensorType", device.type);
                    trigger.addProperty("trigger", mode.armed ? "on" : "off");
                    list.add(trigger);
                }
                pro.triggers.put(mode.id, list);
            }
        }
        JsonArray modes = new JsonArray();
        for (Map.Entry<Long, JsonArray> entry : pro.triggers.entrySet()) {
            JsonObject mode = new JsonObject();
            mode.addProperty("modeId", entry.getKey());
            mode.add("triggers", entry.getValue().deepCopy());
            modes.add(mode);
        }
        return modes;
    }

    private static JsonObject alert(State state, Pro pro) {
        JsonObject alert = new JsonObject();
        String current = !pro.active() ? "NONE" : !pro.enabled ? "IDLE" : pro.alertState;
        alert.addProperty("state", current);
        alert.addProperty("countdownStarted", pro.countdownStarted);
        alert.addProperty("countdown", "ALERT".equals(current) ? 0 : -1);
        alert.addProperty("enabled", pro.enabled);
        return alert;
    }

    private static void setAlert(State state, State.Account account, Pro pro, String alertState) {
        if (alertState.equals(pro.alertState)) return;
        pro.alertState = alertState;
        pro.countdownStarted = "ALERT".equals(alertState) ? state.now() : 0;
        JsonObject payload = new JsonObject();
        payload.addProperty("proMonitoringCenterState", alertState);
        payload.addProperty("timestamp", state.now());
        payload.addProperty("countdownStarted", pro.countdownStarted);
        payload.addProperty("countdown", 0);
        state.push(account, PushApi.message("ProMonitoringAlertStateChangeEvent", payload));
    }

    /** An EmergencyContact from a body: names and a phone of 10 digits (other characters dropped). */
    private static JsonObject contact(JsonObject body) {
        String phone = text(body, "phone").replaceAll("\\D", "");
        if (phone.length() == 11 && phone.startsWith("1")) phone = phone.substring(1);
        if (text(body, "firstName").isBlank() || phone.length() != 10) {
            throw new HmServer.ApiError(400, "A contact needs a name and a 10-digit phone number");
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("firstName", text(body, "firstName").trim());
        contact.addProperty("lastName", text(body, "lastName").trim());
        contact.addProperty("phone", phone);
        return contact;
    }

    private static void checkDuplicate(Pro pro, JsonObject contact, long exceptNum) {
        for (JsonObject known : pro.contacts) {
            if (known.get("contactNum").getAsLong() != exceptNum && known.get("phone").equals(contact.get("phone"))) {
                throw new HmServer.ApiError(400, 7008, "This phone number is already in the call list");
            }
        }
    }

    private static JsonObject findContact(Pro pro, long contactNum) {
        for (JsonObject contact : pro.contacts) if (contact.get("contactNum").getAsLong() == contactNum) return contact;
        throw new HmServer.ApiError(404, "No such contact");
    }

    private static long num(JsonObject body) {
        JsonElement num = body.get("contactNum");
        return num == null || num.isJsonNull() ? -1 : num.getAsLong();
    }

    private static void renumber(List<JsonObject> contacts) {
        for (int i = 0; i < contacts.size(); i++) contacts.get(i).addProperty("order", i + 1);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean bool(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static String capital(String word) {
        return word.isEmpty() ? word : word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1).toLowerCase(Locale.US);
    }

    private static String capitalWords(String words) {
        StringBuilder out = new StringBuilder();
        for (String word : words.split("\\s+")) out.append(out.length() > 0 ? " " : "").append(capital(word));
        return out.toString();
    }
}
