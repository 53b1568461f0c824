package com.baidu.aip.face.door.gfpay;

import android.os.SystemClock;

import com.baidu.aip.face.door.MainActivity;

public class ClickUtils {
    private static long lastClickTime = 0;

    /**
     * The first press asks to press again (onRetry); a second press within time ms exits (onExit).
     */
    public static void exitBy2Click(int time, MainActivity activity) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < time) {
            lastClickTime = 0;
            activity.onExit();
        } else {
            lastClickTime = now;
            activity.onRetry();
        }
    }
}
