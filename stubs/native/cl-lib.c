/*
 * Stand-in for cl-lib, the native client-logging library behind com.dortevik.jcc.JniCLWrapper (not to be
 * had). Written from its Java callers: initCL opens the SQLite database whose path CLConfig.dbFilePath
 * names (the file ClientLoggingWrapper copies from its raw resource) and creates the records table if
 * missing; each log call stores one record (type, level, time, the user, its values as JSON) when its
 * level is within the current log level. uploadAllRecords hands the stored records, as the bulk
 * NDJSON that the wrapper posts, to UploaderListener.onUploadCB; uploaded(true) then deletes the records
 * sent, uploaded(false) keeps them. UI views and events are also passed on to the analytics listener,
 * by the names of the CLTypes constants. Built by pom.xml with gcc against the system SQLite.
 */
#include <jni.h>
#include <sqlite3.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

enum { CRITICAL, ERROR, MANDATORY, WARNING, DEBUG };
#define DB_SIZE_LIMIT 10485760        /* half of the size at which the wrapper replaces the file */
#define MAX_LAST_RECORDS 1000
#define UPLOAD_WAIT_MS 60000          /* an upload with no result after this long is given up */

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static sqlite3 *db;
static int logLevel = -1, fileLogging;
static char *device, *login, *customerPk, *debugFile;
static sqlite3_int64 pendingId, pendingSince;
static jobject uploader, gaListener;

static const char *DEVICE_FIELDS[] = {"appName", "appVersion", "devId", "devManufacturer", "hwInfo", "osName",
        "osVersion", "ext", "localIp", "dialPlan", "appLocale", "sysLocale"};
#define N_DEVICE (int) (sizeof DEVICE_FIELDS / sizeof *DEVICE_FIELDS)
static const char *DOC = "json_object('id', id, '@timestamp', strftime('%Y-%m-%dT%H:%M:%fZ', time / 1000.0, "
        "'unixepoch'), 'level', level, 'type', type, 'login', login, 'customerPk', customer_pk, "
        "'device', json(?1), 'data', json(data))";

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *s) {
    size_t n = strlen(s);
    if (b->n + n + 1 > b->cap) b->p = realloc(b->p, b->cap = (b->n + n + 1) * 2);
    memcpy(b->p + b->n, s, n + 1);
    b->n += n;
}

static sqlite3_int64 now(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (sqlite3_int64) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void fail(JNIEnv *e, const char *message) {
    if (!(*e)->ExceptionCheck(e)) (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/RuntimeException"), message);
}

static char *dup_string(JNIEnv *e, jstring s) {
    if (!s) return NULL;
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    char *copy = strdup(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return copy;
}

static void bind_string(JNIEnv *e, sqlite3_stmt *st, int i, jstring s) {
    if (!s) { sqlite3_bind_null(st, i); return; }
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    sqlite3_bind_text(st, i, c, -1, SQLITE_TRANSIENT);
    (*e)->ReleaseStringUTFChars(e, s, c);
}

static jstring call_name(JNIEnv *e, jobject constant) {
    if (!constant) return NULL;
    jclass c = (*e)->GetObjectClass(e, constant);
    return (*e)->CallObjectMethod(e, constant, (*e)->GetMethodID(e, c, "name", "()Ljava/lang/String;"));
}

/* The name of the constant whose getValue() is value, in the enum nested in CLTypes whose name ends in suffix. */
static jstring constant_name(JNIEnv *e, const char *suffix, jint value) {
    jclass types = (*e)->FindClass(e, "com/dortevik/jcc/types/CLTypes"), classClass = (*e)->FindClass(e, "java/lang/Class");
    jobjectArray nested = types ? (*e)->CallObjectMethod(e, types,
            (*e)->GetMethodID(e, classClass, "getDeclaredClasses", "()[Ljava/lang/Class;")) : NULL;
    jmethodID simpleName = (*e)->GetMethodID(e, classClass, "getSimpleName", "()Ljava/lang/String;");
    jmethodID constants = (*e)->GetMethodID(e, classClass, "getEnumConstants", "()[Ljava/lang/Object;");
    for (jsize i = 0; nested && i < (*e)->GetArrayLength(e, nested); i++) {
        jclass c = (*e)->GetObjectArrayElement(e, nested, i);
        char *name = dup_string(e, (*e)->CallObjectMethod(e, c, simpleName));
        size_t n = strlen(name), k = strlen(suffix);
        int match = n >= k && !strcmp(name + n - k, suffix);
        free(name);
        jobjectArray all = match ? (*e)->CallObjectMethod(e, c, constants) : NULL;
        jmethodID getValue = all ? (*e)->GetMethodID(e, c, "getValue", "()I") : NULL;
        for (jsize j = 0; getValue && j < (*e)->GetArrayLength(e, all); j++) {
            jobject constant = (*e)->GetObjectArrayElement(e, all, j);
            if ((*e)->CallIntMethod(e, constant, getValue) == value) return call_name(e, constant);
        }
    }
    return NULL;
}

static int check(JNIEnv *e, int rc) {
    if (rc != SQLITE_OK && rc != SQLITE_DONE && rc != SQLITE_ROW) fail(e, db ? sqlite3_errmsg(db) : sqlite3_errstr(rc));
    return rc;
}

/*
 * Stores one record of the given type and level. fmt holds one letter per value, each value following its
 * name: s jstring, c C string, e enum constant (stored by name), i jint, l jlong, d jdouble, b jboolean.
 * Returns 0 when stored, 1 when the level is off; throws RuntimeException before initCL or on a database error.
 */
static jint record(JNIEnv *e, int level, const char *type, const char *fmt, ...) {
    char sql[512] = "INSERT INTO records (time, level, type, login, customer_pk, data) VALUES (?, ?, ?, ?, ?, json_object(";
    for (const char *f = fmt; *f; f++) strcat(strcat(sql, f == fmt ? "" : ", "), *f == 'b' ? "?, json(?)" : "?, ?");
    strcat(sql, "))");
    pthread_mutex_lock(&mu);
    jint result = 1;
    sqlite3_stmt *st = NULL;
    if (!db) {
        fail(e, "Client logging is not initialised");
        result = -1;
    } else if (level <= logLevel && check(e, sqlite3_prepare_v2(db, sql, -1, &st, NULL)) == SQLITE_OK) {
        sqlite3_bind_int64(st, 1, now());
        sqlite3_bind_int(st, 2, level);
        sqlite3_bind_text(st, 3, type, -1, SQLITE_STATIC);
        sqlite3_bind_text(st, 4, login, -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 5, customerPk, -1, SQLITE_TRANSIENT);
        va_list ap;
        va_start(ap, fmt);
        for (int i = 6; *fmt; fmt++, i += 2) {
            sqlite3_bind_text(st, i, va_arg(ap, const char *), -1, SQLITE_STATIC);
            switch (*fmt) {
                case 's': bind_string(e, st, i + 1, va_arg(ap, jstring)); break;
                case 'e': bind_string(e, st, i + 1, call_name(e, va_arg(ap, jobject))); break;
                case 'c': sqlite3_bind_text(st, i + 1, va_arg(ap, const char *), -1, SQLITE_TRANSIENT); break;
                case 'i': sqlite3_bind_int(st, i + 1, va_arg(ap, jint)); break;
                case 'l': sqlite3_bind_int64(st, i + 1, va_arg(ap, jlong)); break;
                case 'd': sqlite3_bind_double(st, i + 1, va_arg(ap, jdouble)); break;
                case 'b': sqlite3_bind_text(st, i + 1, va_arg(ap, int) ? "true" : "false", -1, SQLITE_STATIC); break;
            }
        }
        va_end(ap);
        result = check(e, sqlite3_step(st)) == SQLITE_DONE ? 0 : -1;
    }
    sqlite3_finalize(st);
    pthread_mutex_unlock(&mu);
    return result;
}

static void exec(JNIEnv *e, const char *sql) {
    check(e, sqlite3_exec(db, sql, NULL, NULL, NULL));
}

static void truncate_debug_file(void) {
    FILE *f = debugFile ? fopen(debugFile, "w") : NULL;
    if (f) fclose(f);
}

static jstring field(JNIEnv *e, jobject o, const char *name) {
    return (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, "Ljava/lang/String;"));
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dortevik_jcc_JniCLWrapper_##name
#define E JNIEnv *e, jclass cls

FN(jint, initCL)(E, jobject config, jobject listener, jobject ga) {
    jclass wrapper = (*e)->FindClass(e, "com/dortevik/jcc/ClientLoggingWrapper");
    jfieldID logFile = wrapper ? (*e)->GetStaticFieldID(e, wrapper, "LOG_FILE", "Ljava/lang/String;") : NULL;
    char *name = logFile ? dup_string(e, (*e)->GetStaticObjectField(e, wrapper, logFile)) : NULL;
    (*e)->ExceptionClear(e);   /* the file name that the wrapper declares, else a plain one */
    char *path = dup_string(e, field(e, config, "dbFilePath"));
    char *logDir = dup_string(e, field(e, config, "logFilePath"));
    if (!path) { free(logDir); free(name); fail(e, "CLConfig has no dbFilePath"); return -1; }
    jclass c = (*e)->GetObjectClass(e, config);
    pthread_mutex_lock(&mu);
    if (db) sqlite3_close(db);
    int rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, NULL);
    if (check(e, rc) == SQLITE_OK) exec(e, "CREATE TABLE IF NOT EXISTS records (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            "time INTEGER NOT NULL, level INTEGER NOT NULL, type TEXT NOT NULL, login TEXT, customer_pk TEXT, "
            "data TEXT NOT NULL)");
    sqlite3_stmt *st = NULL;
    char sql[256] = "SELECT json_object(";
    for (int i = 0; i < N_DEVICE; i++) strcat(sql, i ? ", ?, ?" : "?, ?");
    if (!(*e)->ExceptionCheck(e) && check(e, sqlite3_prepare_v2(db, strcat(sql, ")"), -1, &st, NULL)) == SQLITE_OK) {
        for (int i = 0; i < N_DEVICE; i++) {
            sqlite3_bind_text(st, 2 * i + 1, DEVICE_FIELDS[i], -1, SQLITE_STATIC);
            bind_string(e, st, 2 * i + 2, field(e, config, DEVICE_FIELDS[i]));
        }
        if (check(e, sqlite3_step(st)) == SQLITE_ROW) {
            free(device);
            device = strdup((const char *) sqlite3_column_text(st, 0));
        }
    }
    sqlite3_finalize(st);
    free(login);
    free(customerPk);
    login = dup_string(e, field(e, config, "login"));
    customerPk = dup_string(e, field(e, config, "customerPk"));
    logLevel = (*e)->GetIntField(e, config, (*e)->GetFieldID(e, c, "logLevel", "I"));
    free(debugFile);
    debugFile = NULL;
    if (logDir) {
        debugFile = malloc(strlen(logDir) + (name ? strlen(name) : 16) + 2);
        sprintf(debugFile, "%s/%s", logDir, name ? name : "cl_debug_log.txt");
    }
    free(name);
    if ((*e)->GetBooleanField(e, config, (*e)->GetFieldID(e, c, "shouldClearDebugLogFile", "Z"))) truncate_debug_file();
    if (uploader) (*e)->DeleteGlobalRef(e, uploader);
    if (gaListener) (*e)->DeleteGlobalRef(e, gaListener);
    uploader = listener ? (*e)->NewGlobalRef(e, listener) : NULL;
    gaListener = ga ? (*e)->NewGlobalRef(e, ga) : NULL;
    pendingId = 0;
    if ((*e)->ExceptionCheck(e)) {
        sqlite3_close(db);
        db = NULL;
    }
    pthread_mutex_unlock(&mu);
    free(path);
    free(logDir);
    return db ? 0 : -1;
}

FN(void, setFileLoggingEnabled)(E, jboolean enabled) { fileLogging = enabled; }
FN(jstring, getVersion)(E) { return (*e)->NewStringUTF(e, "cl-lib stand-in 1.0"); }
FN(void, setLogLevel)(E, jint level) { logLevel = level; }

/* Sets the user that later records carry (login and customerPk, as in CLConfig); overwrite "false" or "0"
 * only fills fields that are empty. */
FN(jint, setUserData)(E, jstring key, jstring value, jstring overwrite) {
    char *o = dup_string(e, overwrite);
    int keep = o && (!strcmp(o, "false") || !strcmp(o, "0"));
    free(o);
    pthread_mutex_lock(&mu);
    if (!keep || !login || !*login) { free(login); login = dup_string(e, key); }
    if (!keep || !customerPk || !*customerPk) { free(customerPk); customerPk = dup_string(e, value); }
    pthread_mutex_unlock(&mu);
    return 0;
}

FN(jint, addLocationAndMotion)(E, jdouble lat, jdouble lon, jdouble acc, jstring motion) {
    return record(e, MANDATORY, "LocationAndMotion", "ddds", "latitude", lat, "longitude", lon, "accuracy", acc,
            "motionActivity", motion);
}
FN(jint, logAppStart)(E, jobject status, jstring details) {
    return record(e, MANDATORY, "AppStart", "es", "networkStatus", status, "details", details);
}
FN(jint, logSystemBackground)(E) { return record(e, MANDATORY, "SystemBackground", ""); }
FN(jint, logSystemForeground)(E) { return record(e, MANDATORY, "SystemForeground", ""); }
FN(jint, logSystemActive)(E) { return record(e, MANDATORY, "SystemActive", ""); }
FN(jint, logSystemInactive)(E) { return record(e, MANDATORY, "SystemInactive", ""); }
FN(jint, logSystemAppTerminated)(E) { return record(e, MANDATORY, "SystemAppTerminated", ""); }
FN(jint, logSystemLowMemory)(E, jdouble memory, jdouble threshold) {
    return record(e, WARNING, "SystemLowMemory", "dd", "memory", memory, "threshold", threshold);
}
FN(jint, logSystemAppSize)(E, jdouble kb) { return record(e, MANDATORY, "SystemAppSize", "d", "kilobytes", kb); }
FN(jint, logSystemCrash)(E, jstring type, jstring sig, jstring stack, jdouble time, jboolean first) {
    return record(e, CRITICAL, "SystemCrash", "sssdb", "type", type, "signal", sig, "stack", stack, "crashTime", time,
            "first", first);
}
FN(jint, logSystemDeviceSettingsChanged)(E, jobject s) {
    if (!s) { fail(e, "No device settings"); return -1; }
    return record(e, MANDATORY, "SystemDeviceSettingsChanged", "sssssssss",
            "accessCoarseLocation", field(e, s, "accessCoarseLocation"), "accessFineLocation", field(e, s, "accessFineLocation"),
            "activityRecognition", field(e, s, "activityRecognition"), "locationSetting", field(e, s, "locationSetting"),
            "notificationSetting", field(e, s, "notificationSetting"), "readContacts", field(e, s, "readContacts"),
            "readPhoneState", field(e, s, "readPhoneState"), "recordAudio", field(e, s, "recordAudio"),
            "writeExternalStorage", field(e, s, "writeExternalStorage"));
}
FN(jint, logSystemLocalNotification)(E, jstring type) {
    return record(e, MANDATORY, "SystemLocalNotification", "s", "type", type);
}
FN(jint, logSystemRemoteNotification)(E, jstring activity, jstring foreground, jstring content) {
    return record(e, MANDATORY, "SystemRemoteNotification", "sss", "activity", activity, "foreground", foreground,
            "content", content);
}
FN(jint, logSystemNetChange)(E, jobject current, jobject connection, jstring networkId, jstring connectionId) {
    return record(e, MANDATORY, "SystemNetChange", "eess", "currentStatus", current, "connectionStatus", connection,
            "networkId", networkId, "connectionId", connectionId);
}
FN(jint, logCLUploadingStart)(E) { return record(e, MANDATORY, "CLUploadingStart", ""); }
FN(jint, logCLUploadingResult)(E, jboolean ok, jstring message) {
    return record(e, ok ? MANDATORY : ERROR, "CLUploadingResult", "bs", "result", ok, "message", message);
}

/* The log sink's Basic credentials, base64 of "<devId>:<appName>" as CLConfig gave them. */
FN(jstring, getAuthString)(E) {
    static const char *B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    sqlite3_stmt *st = NULL;
    pthread_mutex_lock(&mu);
    if (!db) { pthread_mutex_unlock(&mu); fail(e, "Client logging is not initialised"); return NULL; }
    sqlite3_prepare_v2(db, "SELECT json_extract(?1, '$.devId') || ':' || json_extract(?1, '$.appName')", -1, &st, NULL);
    sqlite3_bind_text(st, 1, device, -1, SQLITE_STATIC);
    const unsigned char *in = sqlite3_step(st) == SQLITE_ROW ? sqlite3_column_text(st, 0) : NULL;
    size_t n = in ? strlen((const char *) in) : 0;
    char *out = calloc(n / 3 * 4 + 5, 1), *o = out;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
        *o++ = B64[v >> 18 & 63];
        *o++ = B64[v >> 12 & 63];
        *o++ = i + 1 < n ? B64[v >> 6 & 63] : '=';
        *o++ = i + 2 < n ? B64[v & 63] : '=';
    }
    sqlite3_finalize(st);
    pthread_mutex_unlock(&mu);
    jstring s = (*e)->NewStringUTF(e, out);
    free(out);
    return s;
}

/* Runs a query of record documents (DOC bound to the device) into a buffer; returns the number of rows. */
static int documents(JNIEnv *e, const char *sql, int limit, buf *b, const char *before, const char *between,
        sqlite3_int64 *lastId) {
    sqlite3_stmt *st = NULL;
    int rows = 0;
    if (check(e, sqlite3_prepare_v2(db, sql, -1, &st, NULL)) == SQLITE_OK) {
        sqlite3_bind_text(st, 1, device, -1, SQLITE_STATIC);
        sqlite3_bind_int(st, 2, limit);
        while (check(e, sqlite3_step(st)) == SQLITE_ROW) {
            put(b, rows++ ? between : "");
            put(b, before);
            put(b, (const char *) sqlite3_column_text(st, 1));
            if (lastId) *lastId = sqlite3_column_int64(st, 0);
        }
    }
    sqlite3_finalize(st);
    return rows;
}

/* The last count records (at most MAX_LAST_RECORDS), oldest first, as a JSON array. */
FN(jstring, getLastRecords)(E, jint count) {
    char sql[640];
    snprintf(sql, sizeof sql, "SELECT id, %s FROM (SELECT * FROM records ORDER BY id DESC LIMIT ?2) ORDER BY id", DOC);
    buf b = {0};
    put(&b, "[");
    pthread_mutex_lock(&mu);
    if (!db) fail(e, "Client logging is not initialised");
    else documents(e, sql, count < 0 ? 0 : count > MAX_LAST_RECORDS ? MAX_LAST_RECORDS : count, &b, "", ",", NULL);
    pthread_mutex_unlock(&mu);
    put(&b, "]");
    jstring s = (*e)->ExceptionCheck(e) ? NULL : (*e)->NewStringUTF(e, b.p);
    free(b.p);
    return s;
}

/* Empties the debug log file (the text file of debug messages kept while file logging is on). */
FN(void, clearLogFile)(E) {
    pthread_mutex_lock(&mu);
    truncate_debug_file();
    pthread_mutex_unlock(&mu);
}

/* The result of the upload that onUploadCB asked for: on success its records are deleted. */
FN(void, uploaded)(E, jboolean ok) {
    pthread_mutex_lock(&mu);
    if (db && ok && pendingId) {
        sqlite3_stmt *st = NULL;
        if (check(e, sqlite3_prepare_v2(db, "DELETE FROM records WHERE id <= ?", -1, &st, NULL)) == SQLITE_OK) {
            sqlite3_bind_int64(st, 1, pendingId);
            check(e, sqlite3_step(st));
        }
        sqlite3_finalize(st);
    }
    pendingId = 0;
    pthread_mutex_unlock(&mu);
}

/* No pins: the log host that the stand-in serves has no certificate of the library's to pin. */
FN(jobjectArray, getCertHashes)(E) {
    return (*e)->NewObjectArray(e, 0, (*e)->FindClass(e, "java/lang/String"), NULL);
}

FN(jint, logRuntimeError)(E, jstring m) { return record(e, ERROR, "RuntimeError", "s", "message", m); }
FN(jint, logRuntimeWarning)(E, jstring m) { return record(e, WARNING, "RuntimeWarning", "s", "message", m); }
FN(jint, logRuntimeWebRequest)(E, jstring url, jstring method, jstring content, jstring headers) {
    return record(e, DEBUG, "RuntimeWebRequest", "ssss", "url", url, "method", method, "content", content,
            "headers", headers);
}
FN(jint, logRuntimeWebResponse)(E, jstring url, jstring headers, jstring message) {
    return record(e, DEBUG, "RuntimeWebResponse", "sss", "url", url, "headers", headers, "message", message);
}
FN(jint, logRuntimeLoginStart)(E) { return record(e, MANDATORY, "RuntimeLoginStart", ""); }
FN(jint, logRuntimeLoginResult)(E, jstring r) { return record(e, MANDATORY, "RuntimeLoginResult", "s", "result", r); }
FN(jint, logRuntimeBatteryLevel)(E, jdouble level, jboolean charging, jstring state) {
    return record(e, MANDATORY, "RuntimeBatteryLevel", "dbs", "level", level, "charging", charging, "state", state);
}
FN(jint, logRuntimeFiveLoginAttempts)(E) { return record(e, WARNING, "RuntimeFiveLoginAttempts", ""); }

static jint ui_event(JNIEnv *e, const char *type, jint category, jint action, jint label, jlong value, int valued) {
    jstring c = constant_name(e, "GaCategory", category), a = constant_name(e, "GaAction", action),
            l = constant_name(e, "GaLabel", label);
    jint result = (*e)->ExceptionCheck(e) ? -1 : record(e, MANDATORY, type, valued ? "iiisssl" : "iiisss",
            "category", category, "action", action, "label", label, "categoryName", c, "actionName", a,
            "labelName", l, "value", value);
    if (result >= 0 && gaListener) {
        jclass g = (*e)->GetObjectClass(e, gaListener);
        if (!valued) {
            (*e)->CallVoidMethod(e, gaListener, (*e)->GetMethodID(e, g, "onEventGA",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"), c, a, l);
        } else {
            jclass longClass = (*e)->FindClass(e, "java/lang/Long");
            jobject boxed = (*e)->CallStaticObjectMethod(e, longClass,
                    (*e)->GetStaticMethodID(e, longClass, "valueOf", "(J)Ljava/lang/Long;"), value);
            (*e)->CallVoidMethod(e, gaListener, (*e)->GetMethodID(e, g, "onEventGA",
                    "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;)V"), c, a, l, boxed);
        }
    }
    return result;
}

FN(jint, logUIView)(E, jint view) {
    jstring name = constant_name(e, "Screen", view);
    jint result = (*e)->ExceptionCheck(e) ? -1 : record(e, MANDATORY, "UIView", "is", "view", view, "viewName", name);
    if (result >= 0 && gaListener && name) {
        (*e)->CallVoidMethod(e, gaListener, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, gaListener), "onScreenGA",
                "(Ljava/lang/String;)V"), name);
    }
    return result;
}
FN(jint, logUIEvent)(E, jint c, jint a, jint l) { return ui_event(e, "UIEvent", c, a, l, 0, 0); }
FN(jint, logUIEventWithValue)(E, jint c, jint a, jint l, jlong v) { return ui_event(e, "UIEvent", c, a, l, v, 1); }
FN(jint, logUIAlert)(E, jstring title, jstring message) {
    return record(e, MANDATORY, "UIAlert", "ss", "title", title, "message", message);
}

FN(jint, logHMPairingModeRequested)(E) { return record(e, MANDATORY, "HMPairingModeRequested", ""); }
FN(jint, logHMPairingModeCancelled)(E) { return record(e, MANDATORY, "HMPairingModeCancelled", ""); }
FN(jint, logHMPairingModeRequestFailed)(E, jstring m) {
    return record(e, ERROR, "HMPairingModeRequestFailed", "s", "message", m);
}
FN(jint, logHMDeviceRegistered)(E, jint type, jstring name) {
    return record(e, MANDATORY, "HMDeviceRegistered", "is", "deviceType", type, "name", name);
}
FN(jint, logHMDeviceRegistrationFailed)(E, jint type, jstring m) {
    return record(e, ERROR, "HMDeviceRegistrationFailed", "is", "deviceType", type, "message", m);
}
FN(jint, logHMEmergencyAddressChanged)(E, jstring address) {
    return record(e, MANDATORY, "HMEmergencyAddressChanged", "s", "address", address);
}
FN(jint, logHMPushTokenRegistrationRequested)(E, jstring token) {
    return record(e, MANDATORY, "HMPushTokenRegistrationRequested", "s", "token", token);
}
FN(jint, logHMPushTokenRegistrationSuccess)(E, jstring token) {
    return record(e, MANDATORY, "HMPushTokenRegistrationSuccess", "s", "token", token);
}
FN(jint, logHMPushTokenRegistrationFailed)(E, jstring token, jstring m) {
    return record(e, ERROR, "HMPushTokenRegistrationFailed", "ss", "token", token, "message", m);
}
FN(jint, logHMPushTokenUnregistered)(E, jstring token) {
    return record(e, MANDATORY, "HMPushTokenUnregistered", "s", "token", token);
}
FN(jint, logHMActiveModeChanged)(E, jint mode, jstring name) {
    return record(e, MANDATORY, "HMActiveModeChanged", "is", "mode", mode, "name", name);
}
FN(jint, logHMDDeviceUnpaired)(E, jint type) { return record(e, MANDATORY, "HMDeviceUnpaired", "i", "deviceType", type); }
FN(jint, logHMDDeviceRenamed)(E, jint type, jstring name) {
    return record(e, MANDATORY, "HMDeviceRenamed", "is", "deviceType", type, "name", name);
}
FN(jint, logHMAccountInfoChanged)(E, jstring info) { return record(e, MANDATORY, "HMAccountInfoChanged", "s", "info", info); }
FN(jint, logHMStartTimeAdded)(E, jint mode, jint day, jstring time) {
    return record(e, MANDATORY, "HMStartTimeAdded", "iis", "mode", mode, "day", day, "startTime", time);
}
FN(jint, logHMStartTimeDeleted)(E, jint mode, jint day, jstring time) {
    return record(e, MANDATORY, "HMStartTimeDeleted", "iis", "mode", mode, "day", day, "startTime", time);
}
FN(jint, logHMNotificationSettingsChanged)(E, jint action, jint mode, jstring settings) {
    return record(e, MANDATORY, "HMNotificationSettingsChanged", "iis", "action", action, "mode", mode, "settings", settings);
}
FN(jint, logHMModeCreated)(E, jstring name) { return record(e, MANDATORY, "HMModeCreated", "s", "name", name); }
FN(jint, logHMModeRenamed)(E, jint mode, jstring name) {
    return record(e, MANDATORY, "HMModeRenamed", "is", "mode", mode, "name", name);
}
FN(jint, logHMModeDeleted)(E, jint mode, jstring name) {
    return record(e, MANDATORY, "HMModeDeleted", "is", "mode", mode, "name", name);
}
FN(jint, logHMHMSEvent)(E, jstring event) { return record(e, MANDATORY, "HMHMSEvent", "s", "event", event); }
FN(jint, logHMNotificationContactAdded)(E, jint method, jstring recipient) {
    return record(e, MANDATORY, "HMNotificationContactAdded", "is", "method", method, "recipient", recipient);
}
FN(jint, logHMNotificationContactDeleted)(E, jint method, jstring recipient) {
    return record(e, MANDATORY, "HMNotificationContactDeleted", "is", "method", method, "recipient", recipient);
}
FN(jint, logHM911CallPlaced)(E, jstring m) { return record(e, MANDATORY, "HM911CallPlaced", "s", "message", m); }
FN(jint, logHMRequestFailed)(E, jstring request, jstring m) {
    return record(e, ERROR, "HMRequestFailed", "ss", "request", request, "message", m);
}
FN(jint, logReportedIssue)(E, jint type, jstring result) {
    return record(e, MANDATORY, "ReportedIssue", "is", "infoType", type, "result", result);
}

/* A debug message at the level given; with file logging on it also goes to the debug log file. Never throws. */
FN(void, logDebugMsg)(E, jint level, jstring tag, jstring message) {
    if (record(e, level, "DebugMsg", "ss", "tag", tag, "message", message) != 0) {
        (*e)->ExceptionClear(e);
        return;
    }
    pthread_mutex_lock(&mu);
    FILE *f = fileLogging && debugFile ? fopen(debugFile, "a") : NULL;
    if (f) {
        char *t = dup_string(e, tag), *m = dup_string(e, message);
        fprintf(f, "%lld %d %s: %s\n", (long long) now(), level, t ? t : "", m ? m : "");
        free(t);
        free(m);
        fclose(f);
    }
    pthread_mutex_unlock(&mu);
}

/* Records are written as they are logged; nothing is left to flush. */
FN(void, flush)(E) { }

/* Over DB_SIZE_LIMIT, the oldest half of the records is deleted and the file compacted. */
FN(void, checkDbSizeAndCleanUpIfNeeded)(E) {
    pthread_mutex_lock(&mu);
    sqlite3_stmt *st = NULL;
    if (db && check(e, sqlite3_prepare_v2(db, "SELECT page_count * page_size FROM pragma_page_count, pragma_page_size",
            -1, &st, NULL)) == SQLITE_OK && sqlite3_step(st) == SQLITE_ROW && sqlite3_column_int64(st, 0) > DB_SIZE_LIMIT) {
        exec(e, "DELETE FROM records WHERE id IN (SELECT id FROM records ORDER BY id LIMIT (SELECT COUNT(*) / 2 FROM records))");
        exec(e, "VACUUM");
    }
    sqlite3_finalize(st);
    pthread_mutex_unlock(&mu);
}

/*
 * Hands every stored record to the uploader as bulk NDJSON (an index line before each document). Until
 * uploaded() reports (or UPLOAD_WAIT_MS pass), further calls send nothing, so no record goes twice.
 */
FN(void, uploadAllRecords)(E) {
    char sql[640];
    snprintf(sql, sizeof sql, "SELECT id, %s FROM records ORDER BY id LIMIT ?2", DOC);
    buf b = {0};
    pthread_mutex_lock(&mu);
    if (!db) fail(e, "Client logging is not initialised");
    else if (uploader && (!pendingId || now() - pendingSince > UPLOAD_WAIT_MS)
            && documents(e, sql, -1, &b, "{\"index\":{}}\n", "\n", &pendingId) > 0) {
        put(&b, "\n");
        pendingSince = now();
    }
    jobject listener = uploader;
    pthread_mutex_unlock(&mu);
    if (b.p && !(*e)->ExceptionCheck(e)) {
        jstring body = (*e)->NewStringUTF(e, b.p);
        (*e)->CallVoidMethod(e, listener, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, listener), "onUploadCB",
                "(Ljava/lang/String;)V"), body);
    }
    free(b.p);
}
