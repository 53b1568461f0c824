package com.baidu.aip.face.door.gfpay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

/**
 * Against screen hijacking: when a screen of the app pauses and the app is no longer in the
 * foreground shortly after, the user is told that the app went to the background, so a look-alike
 * screen of another app can't pass for it.
 */
public class AntiHijackingUtils {
    private static final long CHECK_DELAY = 500;
    private static final AntiHijackingUtils instance = new AntiHijackingUtils();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingCheck;

    public static AntiHijackingUtils getinstance() {
        return instance;
    }

    public void onResume() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    public void onPause(Activity activity) {
        final Context context = activity.getApplicationContext();
        onResume();
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                pendingCheck = null;
                if (!isAppOnForeground(context)) {
                    CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    Toast.makeText(context, label + "已进入后台运行，请注意当前界面是否为本应用。", Toast.LENGTH_LONG).show();
                }
            }
        };
        handler.postDelayed(pendingCheck, CHECK_DELAY);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
