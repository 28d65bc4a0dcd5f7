/*
 * Mode-management endpoints of the home-monitoring backend stand-in (see HmServer), under home_monitoring/:
 * custom modes (create, rename, delete), the devices of a mode and the modes of a device with their
 * notification settings, the notification settings per device and mode, mode schedules with the scheduling
 * switch, the switch-back timer and the siren triggers. The listing of modes and the manual change of the
 * current mode are HomeApi's; every change of the current mode ends in modeChanged, which queues the push the
 * app expects and starts the arming grace period of a mode with exit delay (ActionCenterArmingEvent with the
 * countdown), or, for a mode without, tells the app that the action center stands by or is disarmed, ending
 * an alarm or an arming that still ran. Schedules (times and day bits in UTC, as the app sends them) and switch-back come due on the
 * server's own clock: a timer checks them every second (tick) and switches the current mode, writing the
 * event log (CurrentModeChangedBySchedule / CurrentModeChanged).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class ModesApi {

    /** DeviceLog.EventType.CURRENT_MODE_CHANGED */
    private static final int CURRENT_MODE_CHANGED = 15;

    /** The modes every account has (the app tells them by these names, ModeUtils.getModeType). */
    private static final Set<String> STANDARD = Set.of("Home", "Away", "Night", "Vacation", "Off");

    /** Seconds of arming grace after a switch into a mode with exit delay (the app's own default). */
    static final int ARMING_GRACE_PERIOD = 60;

    private static final Map<HmServer, ScheduledExecutorService> TIMERS = new WeakHashMap<>();

    private ModesApi() { }

    static void register(HmServer server) {
        State state = server.state;

        // body: Mode; the name must be non-empty and not taken
        server.route("POST", "home_monitoring/modes", true, call -> {
            State.Account account = call.account;
            State.Mode mode = new State.Mode();
            mode.name = checkedName(account, call.json(), 0);
            mode.exitDelayEnabled = bool(call.json(), "exitDelayEnabled");
            mode.armed = true;
            for (State.Mode other : account.modes) mode.id = Math.max(mode.id, other.id);
            mode.id++;
            account.modes.add(mode);
            for (State.Device device : account.devices) device.settings.put(mode.id, State.notificationSettings(mode));
            state.log(account, 0, "BASE", "Mode " + mode.name + " created");
            return HomeApi.mode(account, mode, null);
        });

        server.route("POST", "home_monitoring/modes/(\\d+)", true, call -> {
            State.Mode mode = findMode(call.account, call.id(1));
            JsonObject body = call.json();
            if (body.has("name")) mode.name = checkedName(call.account, body, mode.id);
            if (body.has("exitDelayEnabled")) mode.exitDelayEnabled = bool(body, "exitDelayEnabled");
            return HomeApi.mode(call.account, mode, null);
        });

        // the current mode and the standard modes stay
        server.route("DELETE", "home_monitoring/modes/(\\d+)", true, call -> {
            State.Account account = call.account;
            State.Mode mode = findMode(account, call.id(1));
            if (mode.id == account.currentMode) throw new HmServer.ApiError(409, "The current mode can't be deleted");
            if (STANDARD.contains(mode.name)) throw new HmServer.ApiError(403, "A standard mode can't be deleted");
            account.modes.remove(mode);
            account.modeSettings.schedules.removeIf(schedule -> schedule.modeId == mode.id);
            for (State.Device device : account.devices) device.settings.remove(mode.id);
            state.log(account, 0, "BASE", "Mode " + mode.name + " deleted");
            return HmServer.NO_CONTENT;
        });

        // the devices, each with its notification settings in that mode
        server.route("GET", "home_monitoring/modes/(\\d+)/devices", true, call -> {
            State.Mode mode = findMode(call.account, call.id(1));
            JsonArray devices = new JsonArray();
            for (State.Device device : call.account.devices) {
                JsonObject json = HomeApi.device(server, call.account, device);
                json.add("notificationSettings", device.settings.get(mode.id));
                devices.add(json);
            }
            return devices;
        });

        // the modes, each with this device's notification settings in it
        server.route("GET", "home_monitoring/modes/device/(\\d+)", true, call -> {
            State.Device device = findDevice(call.account, call.id(1));
            JsonArray modes = new JsonArray();
            for (State.Mode mode : call.account.modes) {
                JsonObject json = HomeApi.mode(call.account, mode, null);
                json.add("deviceNotificationSettings", device.settings.get(mode.id));
                modes.add(json);
            }
            return modes;
        });

        server.route("GET", "home_monitoring/modes/settings", true, call -> schedulingEnabled(call.account));
        server.route("POST", "home_monitoring/modes/settings", true, call -> {
            call.account.modeSettings.schedulingEnabled = bool(call.json(), "modeSchedulingEnabled");
            return schedulingEnabled(call.account);
        });

        server.route("POST", "home_monitoring/modes/(\\d+)/schedules", true, call -> {
            State.Mode mode = findMode(call.account, call.id(1));
            State.Schedule schedule = new State.Schedule();
            schedule.modeId = mode.id;
            readSchedule(call.account, call.json(), schedule);
            schedule.id = call.account.modeSettings.nextScheduleId++;
            call.account.modeSettings.schedules.add(schedule);
            return schedule(schedule);
        });

        server.route("POST", "home_monitoring/modes/(\\d+)/schedules/update", true, call -> {
            JsonObject body = call.json();
            State.Schedule schedule = findSchedule(call.account, body.has("id") ? body.get("id").getAsLong() : -1);
            schedule.modeId = findMode(call.account, call.id(1)).id;
            readSchedule(call.account, body, schedule);
            return schedule(schedule);
        });

        server.route("DELETE", "home_monitoring/modes/(\\d+)/schedules/(\\d+)", true, call -> {
            call.account.modeSettings.schedules.remove(findSchedule(call.account, call.id(2)));
            return HmServer.NO_CONTENT;
        });

        // body: {modeId, switchBackTime: minutes}; the mode comes back when the time is up
        server.route("POST", "home_monitoring/modes/switchback", true, call -> {
            JsonObject body = call.json();
            State.Mode mode = findMode(call.account, body.has("modeId") ? body.get("modeId").getAsLong() : -1);
            long minutes;
            try {
                minutes = Long.parseLong(body.get("switchBackTime").getAsString());
            } catch (RuntimeException e) {
                throw new HmServer.ApiError(400, "switchBackTime must be a number of minutes");
            }
            if (minutes <= 0) throw new HmServer.ApiError(400, "switchBackTime must be positive");
            State.ModeSettings settings = call.account.modeSettings;
            settings.switchBackModeId = mode.id;
            settings.switchBackAt = state.now() + TimeUnit.MINUTES.toMillis(minutes);
            JsonObject status = new JsonObject();
            status.addProperty("switchBackToModeId", settings.switchBackModeId);
            status.addProperty("switchModeBackTimestamp", settings.switchBackAt);
            return status;
        });

        // the current mode's settings
        server.route("GET", "home_monitoring/devices/(\\d+)/notification_settings", true, call ->
                findDevice(call.account, call.id(1)).settings.get(call.account.currentMode));
        // body: NotificationSettings; its modeId names the mode
        server.route("POST", "home_monitoring/devices/(\\d+)/notification_settings", true, call -> {
            JsonObject body = call.json();
            return saveSettings(call.account, findDevice(call.account, call.id(1)), body.has("modeId") ? body.get("modeId").getAsLong() : -1, body);
        });
        // body: {deviceNotification: [NotificationSettings…]}, one per mode
        server.route("POST", "home_monitoring/devices/(\\d+)/notification_settings/all", true, call -> {
            State.Device device = findDevice(call.account, call.id(1));
            JsonElement list = call.json().get("deviceNotification");
            if (list == null || !list.isJsonArray()) throw new HmServer.ApiError(400, "deviceNotification missing");
            for (JsonElement settings : list.getAsJsonArray()) {
                JsonObject json = settings.getAsJsonObject();
                saveSettings(call.account, device, json.has("modeId") ? json.get("modeId").getAsLong() : -1, json);
            }
            return new JsonObject();
        });
        server.route("POST", "home_monitoring/devices/(\\d+)/notification_settings/(\\d+)", true, call ->
                saveSettings(call.account, findDevice(call.account, call.id(1)), call.id(2), call.json()));

        // per mode, whether each sensor sets the siren off: what was saved, else on in armed modes
        server.route("GET", "home_monitoring/devices/0/siren_triggers", true, call -> {
            JsonArray modes = new JsonArray();
            for (State.Mode mode : call.account.modes) {
                JsonArray triggers = new JsonArray();
                for (State.Device device : call.account.devices) {
                    if ("SIREN".equals(device.type)) continue;
                    JsonObject trigger = new JsonObject();
                    trigger.addProperty("sensorId", device.id);
                    trigger.addProperty("sensorName", device.name);
                    trigger.addProperty("sensorType", device.type);
                    trigger.addProperty("trigger", call.account.modeSettings.sirenTriggers
                            .getOrDefault(mode.id + ":" + device.id, mode.armed ? "on" : "off"));
                    triggers.add(trigger);
                }
                JsonObject json = new JsonObject();
                json.addProperty("modeId", mode.id);
                json.add("triggers", triggers);
                modes.add(json);
            }
            return modes;
        });
        // body: {array: [{sensorId, modeId, status: "on"|"off"}]}; no body back (the app reads a raw ResponseBody)
        server.route("POST", "home_monitoring/devices/0/siren_triggers/all", true, call -> {
            JsonElement list = call.json().get("array");
            if (list == null || !list.isJsonArray()) throw new HmServer.ApiError(400, "array missing");
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                State.Mode mode = findMode(call.account, item.get("modeId").getAsLong());
                State.Device device = findDevice(call.account, item.get("sensorId").getAsLong());
                String status = item.get("status").getAsString();
                if (!status.equals("on") && !status.equals("off")) throw new HmServer.ApiError(400, "status must be on or off");
                call.account.modeSettings.sirenTriggers.put(mode.id + ":" + device.id, status);
            }
            return HmServer.NO_CONTENT;
        });

        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "modes-clock");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(() -> tick(state), 1, 1, TimeUnit.SECONDS);
        synchronized (TIMERS) {
            TIMERS.put(server, timer);
        }
    }

    static void stop(HmServer server) {
        synchronized (TIMERS) {
            ScheduledExecutorService timer = TIMERS.remove(server);
            if (timer != null) timer.shutdownNow();
        }
    }

    /** Applies the schedules and switch-backs that came due since the last check, on the server's clock. */
    static void tick(State state) {
        synchronized (state) {
            long from = state.modesCheckedAt;
            long now = state.now();
            state.modesCheckedAt = now;
            for (State.Account account : state.accounts) {
                State.ModeSettings settings = account.modeSettings;
                if (settings.switchBackAt > 0 && settings.switchBackAt <= now) {
                    settings.switchBackAt = 0;
                    switchMode(state, account, account.mode(settings.switchBackModeId), "CurrentModeChanged", "by switch-back");
                }
                if (!settings.schedulingEnabled) continue;
                State.Schedule due = null;
                long dueAt = 0;
                for (State.Schedule schedule : settings.schedules) {
                    long at = lastStart(schedule, ZoneOffset.UTC, from, now);
                    if (at > dueAt) {
                        due = schedule;
                        dueAt = at;
                    }
                }
                if (due != null) switchMode(state, account, account.mode(due.modeId), "CurrentModeChangedBySchedule", "by schedule");
            }
        }
    }

    /** The latest start of the schedule in (from, to], or 0. */
    static long lastStart(State.Schedule schedule, ZoneId zone, long from, long to) {
        LocalTime time = LocalTime.parse(schedule.startTime);
        LocalDate first = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
        for (LocalDate day = Instant.ofEpochMilli(to).atZone(zone).toLocalDate(); !day.isBefore(first); day = day.minusDays(1)) {
            if ((schedule.days & dayBit(day.getDayOfWeek())) == 0) continue;
            long at = ZonedDateTime.of(day, time, zone).toInstant().toEpochMilli();
            if (at > from && at <= to) return at;
        }
        return 0;
    }

    private static int dayBit(DayOfWeek day) {
        return 1 << (day.getValue() % 7);
    }

    private static void switchMode(State state, State.Account account, State.Mode mode, String push, String by) {
        if (mode == null || mode.id == account.currentMode) return;
        account.currentMode = mode.id;
        state.log(account, CURRENT_MODE_CHANGED, "BASE", "Mode changed to " + mode.name + " " + by);
        modeChanged(state, account, mode, push);
    }

    /**
     * What follows a change of the current mode, however it came: the push the app expects and, for a mode
     * with exit delay, the arming grace period (ActionCenterArmingEvent with its countdown); for one without, the
     * action center's new state, which ends whatever alarm or arming ran before.
     */
    static void modeChanged(State state, State.Account account, State.Mode mode, String type) {
        state.push(account, PushApi.message(type, null));
        // a mode change ends a running alarm or arming in the action center, which tells the app
        if (!mode.exitDelayEnabled) {
            state.push(account, PushApi.message(mode.armed ? "ActionCenterStandbyEvent" : "ActionCenterDisarmingEvent", null));
        }
        State.ModeSettings settings = account.modeSettings;
        settings.armingStarted = mode.exitDelayEnabled ? state.now() : 0;
        if (mode.exitDelayEnabled) state.push(account, PushApi.message("ActionCenterArmingEvent", armingStatus(state, account)));
    }

    /** The action center's ActionCenterStatus while the arming grace period runs, else null. */
    static JsonObject armingStatus(State state, State.Account account) {
        long started = account.modeSettings.armingStarted;
        if (started == 0 || state.now() >= started + TimeUnit.SECONDS.toMillis(ARMING_GRACE_PERIOD)) return null;
        JsonObject status = new JsonObject();
        status.addProperty("active", true);
        status.addProperty("state", "ARMING");
        status.addProperty("countdownStarted", started);
        status.addProperty("countdown", ARMING_GRACE_PERIOD);
        return status;
    }

    /** Stores the settings of the device in the mode; they are the app's NotificationSettings with the mode's id. */
    private static JsonObject saveSettings(State.Account account, State.Device device, long modeId, JsonObject body) {
        State.Mode mode = findMode(account, modeId);
        JsonObject settings = device.settings.computeIfAbsent(mode.id, id -> State.notificationSettings(mode));
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getKey().equals("errorCode") && !entry.getKey().equals("errorMessage")) {
                settings.add(entry.getKey(), entry.getValue());
            }
        }
        settings.addProperty("modeId", mode.id);
        return new JsonObject();
    }

    private static void readSchedule(State.Account account, JsonObject body, State.Schedule schedule) {
        try {
            schedule.startTime = LocalTime.parse(body.get("startTime").getAsString()).toString();
        } catch (RuntimeException e) {
            throw new HmServer.ApiError(400, "startTime must be HH:mm");
        }
        schedule.days = body.has("days") ? body.get("days").getAsInt() : 0;
        if (schedule.days <= 0 || schedule.days > 127) throw new HmServer.ApiError(400, "days must name at least one weekday");
        for (State.Schedule other : account.modeSettings.schedules) {
            if (other != schedule && other.startTime.equals(schedule.startTime) && (other.days & schedule.days) != 0) {
                throw new HmServer.ApiError(409, "Another schedule starts at the same time on the same day");
            }
        }
    }

    static JsonArray schedules(State.Account account, State.Mode mode) {
        JsonArray schedules = new JsonArray();
        for (State.Schedule schedule : account.modeSettings.schedules) {
            if (schedule.modeId == mode.id) schedules.add(schedule(schedule));
        }
        return schedules;
    }

    private static JsonObject schedule(State.Schedule schedule) {
        JsonObject json = new JsonObject();
        json.addProperty("id", schedule.id);
        json.addProperty("startTime", schedule.startTime);
        json.addProperty("days", schedule.days);
        return json;
    }

    private static JsonObject schedulingEnabled(State.Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("modeSchedulingEnabled", account.modeSettings.schedulingEnabled);
        return json;
    }

    private static String checkedName(State.Account account, JsonObject body, long id) {
        JsonElement name = body.get("name");
        String value = name == null || name.isJsonNull() ? "" : name.getAsString().trim();
        if (value.isEmpty()) throw new HmServer.ApiError(400, "The mode needs a name");
        for (State.Mode mode : account.modes) {
            if (mode.id != id && mode.name.equalsIgnoreCase(value)) throw new HmServer.ApiError(409, "A mode named " + value + " exists");
        }
        return value;
    }

    private static boolean bool(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static State.Mode findMode(State.Account account, long id) {
        State.Mode mode = account.mode(id);
        if (mode == null) throw new HmServer.ApiError(404, "No mode " + id);
        return mode;
    }

    private static State.Device findDevice(State.Account account, long id) {
        for (State.Device device : account.devices) if (device.id == id) return device;
        throw new HmServer.ApiError(404, "No device " + id);
    }

    private static State.Schedule findSchedule(State.Account account, long id) {
        for (State.Schedule schedule : account.modeSettings.schedules) if (schedule.id == id) return schedule;
        throw new HmServer.ApiError(404, "No schedule " + id);
    }
}
