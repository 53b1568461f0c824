package com.baidu.aip.face.door;

import android.os.SystemClock;

/**
 * Timing of the door screen: when the last verification started, and the pause after a result
 * during which messages and uploads wait.
 */
public class GfReTry {
    private static final GfReTry ourInstance = new GfReTry();
    /** With smart sleep, the screen may sleep after this long without a verification. */
    static final long MAX_NO_YANZHENG_TIME = 60 * 1000;
    /** Pause after a pass, so the door is not opened again for the same person. */
    static final long PASS_SLEEP_TIME = 3 * 1000;
    /** Pause after a failed cheat check. */
    static final long ZUOBI_SLEEP_TIME = 2 * 1000;

    private long mTmYanZheng = 0;
    private long mTmSleepEnd = 0;

    public static GfReTry getInstance() {
        return ourInstance;
    }

    private GfReTry() {
    }

    public synchronized void setYanZhengTime() {
        mTmYanZheng = SystemClock.elapsedRealtime();
    }

    public synchronized boolean isNeedSleepForNoYanZheng() {
        return SystemClock.elapsedRealtime() - mTmYanZheng > MAX_NO_YANZHENG_TIME;
    }

    public synchronized void setPass() {
        mTmSleepEnd = SystemClock.elapsedRealtime() + PASS_SLEEP_TIME;
    }

    public synchronized void setZuobi() {
        mTmSleepEnd = SystemClock.elapsedRealtime() + ZUOBI_SLEEP_TIME;
    }

    public synchronized boolean isInSleep() {
        return SystemClock.elapsedRealtime() < mTmSleepEnd;
    }
}
