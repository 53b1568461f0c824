// Stand-in for MobLink's RestoreSceneListener (deep-link library, not served by any registry).
package com.mob.moblink;

import android.app.Activity;

public interface RestoreSceneListener {
    /** The activity that shows the scene, or null when the app has none for it. */
    Class<? extends Activity> willRestoreScene(Scene scene);

    void completeRestore(Scene scene);

    void notFoundScene(Scene scene);
}
