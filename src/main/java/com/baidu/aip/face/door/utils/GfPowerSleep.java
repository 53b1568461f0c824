/*
 * Turns the door's screen on and lifts the keyguard in one static call that needs only a Context.
 */
package com.baidu.aip.face.door.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the door's screen and lifts the keyguard.
 */
public class GfPowerSleep {

    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "fmyfacemember:wakeup");
        // The lock releases itself after 10 * 1000 ms, so the screen is not held on and no caller
        // has to release it.
        wakeLock.acquire(10 * 1000);

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is disabled at once through a new lock, and nothing in this class enables
        // it again.
        km.newKeyguardLock("fmyfacemember:unlock").disableKeyguard();
    }
}
