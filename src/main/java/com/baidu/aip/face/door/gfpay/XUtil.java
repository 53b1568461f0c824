package com.baidu.aip.face.door.gfpay;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own (SPUtils).
 */
public class XUtil {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
