package com.cytalin.camerasdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the seconds left before a timed shot, one a second, with a tick sound when asked.
 */
public class CountDownView extends TextView {

    public interface Listener {
        void onCountDownFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick is one second less; reaching 0 ends the countdown.
            remainingSecondsChanged(remaining - 1);
        }
    };
    private Listener listener;
    private int remaining;
    private boolean playSound;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownFinishedListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isCountingDown() {
        // 0 after the countdown finishes or is cancelled.
        return remaining > 0;
    }

    public void startCountDown(int seconds, boolean playSound) {
        this.playSound = playSound;
        setVisibility(View.VISIBLE);
        remainingSecondsChanged(seconds);
    }

    public void cancelCountDown() {
        // A cancel stops the pending tick and does not tell the listener.
        remaining = 0;
        handler.removeCallbacks(tick);
        setVisibility(View.INVISIBLE);
    }

    private void remainingSecondsChanged(int seconds) {
        remaining = seconds;
        // A start with 0 or fewer seconds finishes at once; the listener must be set before any
        // countdown ends.
        if (seconds <= 0) {
            setVisibility(View.INVISIBLE);
            listener.onCountDownFinished();
            return;
        }
        setText(String.valueOf(seconds));
        if (playSound) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        // E.g. a start at 3 shows 3, 2 and 1, and finishes about 3 s later.
        handler.postDelayed(tick, 1000);
    }
}
