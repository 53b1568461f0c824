// Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch is not served).
package com.qmuiteam.qmui.arch;

import android.app.Application;

/**
 * Swipe-back between activities is a gesture of the real library that the app doesn't rely on;
 * init only keeps the application.
 */
public class QMUISwipeBackActivityManager {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
