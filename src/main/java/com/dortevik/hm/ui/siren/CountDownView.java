/*
 * Circular progress view that counts down, showing the remaining whole seconds as text and the
 * remaining milliseconds as the progress value. startTimer sets the range at once and posts
 * PostTask. Each tick, PostTask refreshes a TimerModel, advances it by timeResolution, redraws it
 * and reposts itself until the model finishes, then posts onFinish. startFromModel posts a single
 * redraw from the given model, with no repeating loop. PollTask is a separate loop that counts
 * currentValue down on its own.
 */
package com.dortevik.hm.ui.siren;

import android.content.Context;
import android.util.AttributeSet;

import at.grabner.circleprogress.CircleProgressView;

import com.dortevik.hm.core.models.TimerModel;

import java.util.Locale;

public class CountDownView extends CircleProgressView {
    /**
     * A 33 ms tick gives roughly 30 updates per second.
     */
    private long defaultTimeResolution = 33L;
    private long timeResolution = defaultTimeResolution;
    private float secondsDivisor = 1000f;

    private long currentValue;
    private final PollTask pollTask = new PollTask();
    private final PostTask postTask = new PostTask();
    private Runnable onFinish;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showModel(TimerModel model) {
        setTimeText(model.pollRemainingSeconds());
        setValue(model.getRemainingMillis());
    }

    public void startTimer(long maxTime, long remainingTime) {
        post(postTask.initTimer(maxTime, remainingTime));
    }

    public void startFromModel(TimerModel model) {
        post(postTask.initModel(model));
    }

    public void setTimeRange(long maxTime, long remainingTime) {
        setMaxValue(maxTime);
        setRemainingTime(remainingTime);
    }

    public void setRemainingTime(long remainingTime) {
        // Rounds up to whole seconds: 1500 ms shows 2, 1000 ms shows 1 and 0 ms shows 0.
        long seconds = (long) Math.ceil(remainingTime / secondsDivisor);
        setTimeText((int) seconds);
        // Works out to remainingTime: with max 30000 and remaining 12000, 30000 - 18000 = 12000.
        this.currentValue = (long) (getMaxValue() - (getMaxValue() - remainingTime));
        setValue(currentValue);
    }

    public long getDefaultTimeResolution() {
        return defaultTimeResolution;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void setTimeResolution(long timeResolution) {
        this.timeResolution = timeResolution;
    }

    public void setTimeText(int value) {
        this.setText(String.format(Locale.getDefault(), "%d", value));
    }

    public void setTimeText(String value) {
        this.setText(value);
    }

    public void reset() {
        // Shows 0 and empty progress.
        setRemainingTime(0L);
    }

    public void runOnFinish() {
        if (onFinish != null) {
            // Posted, so the callback runs on the view's thread after the current tick completes.
            post(onFinish);
        }
    }

    private class PollTask implements Runnable {
        @Override
        public void run() {
            currentValue -= timeResolution;
            // Stops as soon as the value drops below zero, without drawing that value or firing
            // onFinish; for example, 20 minus 33 gives -13, so the display stays at 20.
            if (currentValue < 0) return;
            setRemainingTime(currentValue);
            postDelayed(pollTask, timeResolution);
        }
    }

    private class PostTask implements Runnable {

        private TimerModel timerModel;

        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                CountDownView.this.showModel(timerModel);
            }
        };

        private PostTask initTimer(long maxTime, long remainingTime) {
            // The range is set immediately, so the view shows the starting values before the first
            // tick draws from the model.
            this.timerModel = TimerModel.createFromNow(remainingTime);
            CountDownView.this.setTimeRange(maxTime, remainingTime);
            return this;
        }

        private Runnable initModel(TimerModel model) {
            this.timerModel = model;
            // Returns updateRunnable rather than this, so the model path draws once without
            // starting the ticking loop.
            return updateRunnable;
        }

        @Override
        public void run() {
            // Refreshes against the clock each tick, then reposts every timeResolution ms until the
            // model is finished. onFinish fires once, at the end.
            timerModel.refresh();
            timerModel.expire(timeResolution);
            CountDownView.this.showModel(timerModel);
            if (timerModel.isFinished()) {
                runOnFinish();
            } else {
                postDelayed(this, timeResolution);
            }
        }


    }
}
