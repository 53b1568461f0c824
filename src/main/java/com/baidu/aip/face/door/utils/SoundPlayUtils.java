/*
 * Loads two clips into one static SoundPool and plays them by index, PASS or ZUOBI. init must run
 * before play; until then play does nothing.
 */
package com.baidu.aip.face.door.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ralroto.door.R;

/**
 * The door's sounds: one for a pass, one for a failed cheat check.
 */
public class SoundPlayUtils {
    public static final int PASS = 0;
    public static final int ZUOBI = 1;

    private static SoundPool soundPool;
    /**
     * Indexed by PASS and ZUOBI. It holds the sample ids that load returned, not resource ids.
     */
    private static final int[] soundIds = new int[2];

    public static void init(Context context) {
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundIds[PASS] = soundPool.load(context, R.raw.pass, 1);
        soundIds[ZUOBI] = soundPool.load(context, R.raw.zuobi, 1);
    }

    public static void play(int sound) {
        if (soundPool != null) {
            soundPool.play(soundIds[sound], 1, 1, 0, 0, 1);
        }
    }
}
