package com.quatatec.rich.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming less than 500 ms after the last one it passed on.
 */
public abstract class OnThrottleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onThrottleClick(v);
        }
    }

    public abstract void onThrottleClick(View v);
}
