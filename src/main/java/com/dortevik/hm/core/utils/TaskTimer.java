/*
 * Runs a Runnable repeatedly on a java.util.Timer background thread, first after periodMillis and
 * then with a fixed delay of periodMillis between runs. start does nothing while a timer exists
 * and stop does nothing without one; stop drops the cancelled Timer because a cancelled Timer
 * cannot be scheduled again, so a later start builds a fresh one.
 */
package com.dortevik.hm.core.utils;

import com.dortevik.hm.utils.HMLog;

import java.util.Timer;
import java.util.TimerTask;

public class TaskTimer {
    private static final String TAG = "TaskTimer";
    private long periodMillis;
    private Runnable task;
    private Timer timer;
    private TimerTask timerTask;

    public TaskTimer(Runnable task, long periodMillis) {
        this.periodMillis = periodMillis;
        this.task = task;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                HMLog.debug(TaskTimer.TAG, "Timer tick.");
                task.run();
            }
        };
        HMLog.debug(TAG, "Timer is started. " + toString());
        timer = new Timer();
        timer.schedule(timerTask, periodMillis, periodMillis);
    }

    public synchronized void stop() {
        if (timer == null) {
            return;
        }
        HMLog.debug(TAG, "Timer is stopped. " + toString());
        timer.cancel();
        timer = null;
    }
}
