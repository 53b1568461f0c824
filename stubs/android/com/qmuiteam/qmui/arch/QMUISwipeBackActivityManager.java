// Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch is not served).
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/** Keeps the live activities in creation order. */
public class QMUISwipeBackActivityManager implements Application.ActivityLifecycleCallbacks {
    private static QMUISwipeBackActivityManager instance;
    private final Application application;
    private final ArrayList<Activity> activities = new ArrayList<>();

    private QMUISwipeBackActivityManager(Application application) {
        this.application = application;
    }

    public static synchronized void init(Application application) {
        if (instance == null || instance.application != application) {
            instance = new QMUISwipeBackActivityManager(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static synchronized QMUISwipeBackActivityManager getInstance() {
        return instance;
    }

    /** The activity created just before current (the one a swipe back would show), or null. */
    public Activity getPenultimateActivity(Activity current) {
        int i = activities.indexOf(current);
        return i > 0 ? activities.get(i - 1) : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityResumed(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
