/*
 * Counts down on the main looper with one Runnable that reposts itself and, on each run, works out
 * the time left from an absolute stop time. start resets the time left and calls resume, which
 * sets that stop time from elapsedRealtime. pause saves what remains and drops the pending run.
 * cancel drops it and sets done, so resume does nothing until the next start. The running and done
 * flags keep resume from posting a second tick while one is pending.
 */
package com.garreza.icon.shortcutapp.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown on the main thread that can be paused and resumed. Only the time between start or
 * resume and pause counts; cancel stops it for good.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long millisLeft;
    private long stopTimeInFuture;
    private boolean running = false;
    private boolean done = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                done = true;
                onFinish();
            } else {
                onTick(millisLeft);
                // The delay never passes the time left: with 300 ms left and a 1000 ms interval,
                // the next run comes at the stop time and finishes.
                handler.postDelayed(this, Math.min(millisLeft, countDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CountDownTimer start() {
        cancel();
        millisLeft = millisInFuture;
        done = false;
        resume();
        return this;
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        done = true;
    }

    /**
     * Keeps the time that is left; resume counts it down from there.
     */
    public void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            running = false;
            millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        }
    }

    public void resume() {
        if (!running && !done) {
            running = true;
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
            handler.post(tick);
        }
    }
}
