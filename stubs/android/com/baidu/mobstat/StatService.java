// Stand-in for the analytics SDK's StatService (library not served): calls are logged only.
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class StatService {
    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void setOn(Context context, int flags) {
        Log.i(TAG, "setOn " + flags);
    }

    /**
     * Unlike the analytics SDK, which counts the event under its id and label for the app's
     * statistics, this stub only writes it to the log, so nothing is recorded or sent.
     */
    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + ": " + label);
    }

    public static void recordException(Context context, Throwable t) {
        Log.w(TAG, "exception", t);
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
        Log.i(TAG, "authorized " + authorized);
    }

    public static void enableDeviceMac(Context context, boolean enable) {
        Log.i(TAG, "device MAC " + enable);
    }

    public static void browseMode(boolean on) {
        Log.i(TAG, "browse mode " + on);
    }

    public static void setAppChannel(Context context, String channel, boolean withVersion) {
        Log.i(TAG, "channel " + channel + " " + withVersion);
    }

    /** This install's id: made once at random, then read back from preferences. */
    public static synchronized String getTestDeviceId(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("statservice_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
