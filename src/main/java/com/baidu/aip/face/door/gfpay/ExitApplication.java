/*
 * Singleton list of activities to finish on exit: addActivity skips one already listed, and exit
 * finishes each in the order added, then empties the list so a later exit starts from none.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities to finish when the user exits the app.
 */
public class ExitApplication {
    private static final ExitApplication instance = new ExitApplication();
    private final List<Activity> activities = new ArrayList<>();

    public static ExitApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
