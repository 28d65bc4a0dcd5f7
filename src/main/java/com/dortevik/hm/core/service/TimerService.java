/*
 * Runs a countdown as a foreground service and mirrors it into a notification and, when one is
 * held, a CountDownView. onStart reads the start time and duration from the intent, marks the
 * timer running and posts the foreground notification before queuing the intent; onHandleIntent
 * then loops on the worker thread, ticking a TimerModel while running stays true. The static
 * running flag is shared by that loop, finishTimer and onDestroy: finishTimer clears it, which
 * ends the loop, and onDestroy calls finishTimer only if the loop has not already done so.
 */
package com.dortevik.hm.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dortevik.hm.core.models.TimerModel;
import com.dortevik.hm.ui.siren.CountDownView;
import com.dortevik.hm.utils.NotificationHelper;

import java.lang.ref.WeakReference;

public class TimerService extends IntentService {

    private long startTime;
    private long duration;

    /**
     * Milliseconds left when the countdown starts, copied from duration so the model and the first
     * notification text begin from the same value.
     */
    private long remainingTime = -1;
    private int tickCount = 0;

    private NotificationHelper notificationHelper;
    private NotificationCompat.Builder notificationBuilder;
    private static boolean running;
    private static TimerService instance;

    /**
     * Read on every tick and on finish; while it holds no view, only the notification is updated.
     */
    private static WeakReference<CountDownView> viewRef = new WeakReference<>(null);

    public TimerService() {
        super(TimerService.class.getSimpleName());
    }

    private void logTotalTime() {
        long totalTime = System.currentTimeMillis() - startTime;
        Log.i(TimerService.class.getSimpleName(), "total: " + totalTime);
    }

    /**
     * A null intent keeps the previous values, and a missing extra reads as 0.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        startTime = intent.getLongExtra("startTime", 0);
        duration = intent.getLongExtra("duration", 0);
    }

    private void finishTimer() {
        logTotalTime();
        running = false;
        instance = null;
        stopForeground(true);

        final CountDownView countDownView = viewRef.get();
        if (countDownView != null) {
            countDownView.runOnFinish();
        }
    }

    /**
     * One step of the countdown: advance the model by 33 ms, push it to the view and notification,
     * then sleep 33 ms, so the loop runs roughly 30 times a second. An interrupt during the sleep
     * is printed and the loop goes on while running is true.
     */
    private void tick(TimerModel model) {
        try {
            model.refresh();
            model.expire(33);
            final CountDownView countDownView = viewRef.get();
            if (countDownView != null) {
                countDownView.startFromModel(model);
            }

            updateNotification(model);

            model.pollRemainingSeconds();

            if (model.isFinished()) {
                finishTimer();
            }

            Thread.sleep(33);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void updateNotification(TimerModel model) {
        // Only changed values are posted, and none once the countdown was stopped, so the
        // notification is not reposted every 33 ms. Id 1 matches the one given to startForeground().
        if (running && notificationBuilder != null && model.hasChanged()) {
            notificationHelper.showNotification(1, notificationBuilder.setContentText("" + model.getRemainingSeconds()));
        }
    }

    public void startForegroundNotification() {
        running = true;
        remainingTime = duration;

        final CountDownView countDownView = viewRef.get();

        notificationHelper = NotificationHelper.create(getBaseContext());
        // The first text is the duration in whole seconds rounded up, e.g. 2500 ms gives ceil(2.5)
        // = 3.
        notificationBuilder = notificationHelper.buildSirenNotification((long) Math.ceil(remainingTime / 1000d));

        startForeground(1, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // startTime and remainingTime were already set by onStart, which runs before this intent
        // is delivered here.
        final TimerModel timerModel = TimerModel.create(startTime, remainingTime);
        while (running) {
            tick(timerModel);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        instance = this;
        readIntentExtras(intent);
        startForegroundNotification();
        // Queued for onHandleIntent only now, so the countdown never starts before its duration
        // and foreground notification are set.
        super.onStart(intent, startId);
    }

    /**
     * A countdown stopped before its end (the arming was cancelled) ends its loop and notification.
     */
    @Override
    public void onDestroy() {
        if (running) {
            finishTimer();
        }
        super.onDestroy();
    }
}
