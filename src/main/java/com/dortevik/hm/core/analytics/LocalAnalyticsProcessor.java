package com.dortevik.hm.core.analytics;

import android.os.Environment;
import android.text.TextUtils;

import com.dortevik.hm.utils.HMLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local analytics implementation. Generates analytics JSON file on the SD card.
 */
public class LocalAnalyticsProcessor implements IAnalyticsProcessor {

    private static final String TAG = LocalAnalyticsProcessor.class.getSimpleName();

    /**
     * All file work and snapshot building run on this one thread, so writes to the session file
     * never overlap and keep the order they were queued in.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
//    @formatter:off
//            "analytics_version": 1,
//                    "events": [
//                            {"category": "actions_category", "action": "some action", "label": "dome label", "qty": 0 }
//    ],
//                            "screens": [
//                            {"name": "screen_name", "qty": 0 }
//    ]
//    @formatter:on

    private Map<Event, Integer> eventCounts = new HashMap<Event, Integer>();
    /**
     * Plain HashMaps, so JSON array order follows hash order rather than tracking order.
     */
    private Map<String, Integer> screenCounts = new HashMap<String, Integer>();

    public LocalAnalyticsProcessor() {
        // The reset is queued first, so any later release write lands after the file has
        // been recreated.
        initSessionFile();
    }

    /**
     * Header node shared by the initial file and every full snapshot; the version stays 1 in both.
     */
    private JSONObject buildVersionNode() {
        JSONObject result = new JSONObject();
        try {
            result.put("analytics_version", 1);
        } catch (JSONException e) {
            HMLog.errorWithCause(TAG, "Cannot create analytics version node", e);
        }
        return result;
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        HMLog.debug(TAG, "SD card is not mounted. Analytics data will not be wrote down!");
        return false;
    }

    /**
     * Reinitialize analytics session file (delete, recreate, print header with the version)
     */
    private void initSessionFile() {
        // runSessionTask only queues this, so the delete and recreate happen on the executor
        // thread.
        runSessionTask(new SessionTask() {
            @Override
            public void perform(File sessionFile) throws IOException {
                if (sessionFile.exists()) {
                    sessionFile.delete();
                }
                sessionFile.createNewFile();    // create new file

                // This queues a second task instead of writing now, so the header is written after
                // the lock here has been released.
                writeJsonToFile(buildVersionNode());
            }
        });
    }

    /**
     * Reads both count maps from the executor thread under the same lock that the track methods
     * hold while updating them.
     */
    private synchronized JSONObject buildAnalyticsJson() {
        JSONObject result = buildVersionNode();
        try {
            JSONArray events = new JSONArray();
            for (Map.Entry<Event, Integer> eventEntry : this.eventCounts.entrySet()) {
                JSONObject eventJson = eventToJson(eventEntry);
                events.put(eventJson);
            }
            JSONArray screens = new JSONArray();
            for (Map.Entry<String, Integer> screenEntry : this.screenCounts.entrySet()) {
                JSONObject screenJson = screenToJson(screenEntry);
                screens.put(screenJson);
            }
            result.put("events", events);
            result.put("screens", screens);
        } catch (JSONException e) {
            // On failure the partly built object is still returned and written.
            HMLog.errorWithCause(TAG, "Cannot create analytics JSON representation", e);
        }
        return result;
    }

    /**
     * Build JSONObject that represents tracked screen
     *
     * @param screenEntry untracked screen data
     * @return {@link JSONObject}
     * @throws JSONException on JSON create error
     */
    private JSONObject screenToJson(Map.Entry<String, Integer> screenEntry) throws JSONException {
        String screenName = screenEntry.getKey();
        Integer quantity = screenEntry.getValue();

        JSONObject screenJson = new JSONObject();
        screenJson.put("name", screenName);
        screenJson.put("qty", quantity);
        return screenJson;
    }

    /**
     * Track that some screen has been viewed.
     *
     * @param screenName Screen name.
     */
    @Override
    public synchronized void logScreen(String screenName) {
        HMLog.info(TAG, "Screen: " + screenName);

        // First view stores 1, each repeat adds 1: three calls with the same name give qty 3.
        Integer quantity = this.screenCounts.get(screenName);
        Integer newQuantity = (quantity == null)
                              ? Integer.valueOf(1)
                              : Integer.valueOf(quantity.intValue() + 1);
        this.screenCounts.put(screenName, newQuantity);
    }

    /**
     * Track that some event has been triggered.
     *
     * @param event See {@link Event} Event.
     */
    @Override
    public synchronized void logEvent(Event event) {
        // Counting relies on Event's equals and hashCode; a null event throws here before anything
        // is counted.
        HMLog.info(TAG, "Event: " + event.toString());

        // Same counting rule as logScreen, keyed by the whole Event.
        Integer quantity = this.eventCounts.get(event);
        Integer newQuantity = (quantity == null)
                              ? Integer.valueOf(1)
                              : Integer.valueOf(quantity.intValue() + 1);
        this.eventCounts.put(event, newQuantity);
    }

    /**
     * Write collected analytics data to the session file.
     */
    @Override
    public void release() {
        Runnable task = new Runnable() {
            public void run() {
                // Each call writes a full snapshot of all counts since construction, replacing the
                // file contents rather than appending.
                JSONObject analyticsJson = buildAnalyticsJson();
                writeJsonToFile(analyticsJson);
            }
        };
        this.executor.execute(task);
    }

    private void writeJsonToFile(final JSONObject json) {
        SessionTask task = new SessionTask() {

            @Override
            public void perform(File sessionFile) throws IOException {
                FileWriter writer = null;
                try {
                    // FileWriter without append mode truncates, so the file only ever holds the
                    // latest JSON.
                    writer = new FileWriter(sessionFile);
                    // An indent of 1 means one space per nesting level.
                    writer.append(json.toString(1));    // text format, indent 1
                } catch (JSONException e) {
                    HMLog.errorWithCause(TAG, "Error during formating output JSON", e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.flush();
                            // Flush and close run even when formatting failed, which leaves the
                            // file truncated and empty.
                            writer.close();    // close FileWriter in any case
                        } catch (IOException e) {
                            HMLog.errorWithCause(TAG, "Error during file writer", e);
                        }
                    }
                }
            }
        };
        runSessionTask(task);
    }

    /**
     * Open session file with READWRITE permisions and lock it then pass to the task to do some
     * manipulations with it.
     *
     * @param task {@link SessionTask} Some task that will be executed
     */
    private void runSessionTask(final SessionTask task) {
        Runnable runnableTask = new Runnable() {
            @Override
            public void run() {
                // Without mounted external storage the task is dropped silently and its data is
                // not written.
                if (!isStorageMounted()) {
                    return;
                }

                File sessionFile = new File(Environment.getExternalStorageDirectory(),
                                            "home_monitoring_analytics.txt");

                RandomAccessFile randomAccessFile = null;
                FileChannel fileChannel = null;
                FileLock fileLock = null;
                try {
                    // "rw" mode creates the file if it is absent.
                    randomAccessFile = new RandomAccessFile(sessionFile, "rw");
                    fileChannel = randomAccessFile.getChannel();
                    // Blocks until an exclusive lock on the whole file is held, so other processes
                    // locking this file are kept out while the task runs.
                    fileLock = fileChannel.lock();

                    task.perform(sessionFile);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Error occured during session file task", e);
                } finally {
                    try {
                        if (fileLock != null) {
                            // Release comes before closing the channel, because a lock cannot be
                            // released after its channel is closed.
                            fileLock.release();
                        }
                        if (fileChannel != null) {
                            fileChannel.close();
                        }
                    } catch (IOException e) {
                        HMLog.errorWithCause(TAG, "Cannot release the analytics session file", e);
                    }
                }
            }
        };
        this.executor.execute(runnableTask);
    }

    /**
     * Build {@link JSONObject} that represents tracked event.
     *
     * @param eventEntry untracked event data
     * @return {@link JSONObject}
     * @throws JSONException on JSON create error
     */
    private JSONObject eventToJson(Map.Entry<Event, Integer> eventEntry) throws JSONException {
        Event event = eventEntry.getKey();
        Integer quantity = eventEntry.getValue();

        JSONObject eventJson = new JSONObject();
        String category = event.getCategory();
        // Empty or null category, action and label are left out of the JSON rather than written as
        // empty strings.
        if (!TextUtils.isEmpty(category)) {
            eventJson.put("category", category);
        }
        if (!TextUtils.isEmpty(event.getAction())) {
            eventJson.put("action", event.getAction());
        }
        if (!TextUtils.isEmpty(event.getLabel())) {
            eventJson.put("label", event.getLabel());
        }
        // Value is written only when present; qty is always written.
        if (event.getValue() != null) {
            eventJson.put("value", event.getValue());
        }
        eventJson.put("qty", quantity);
        return eventJson;
    }

    private static interface SessionTask {

        void perform(File sessionFile) throws IOException;
    }
}
