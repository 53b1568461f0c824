// Stand-in for MobLink (deep-link library, not served by any registry).
package com.mob.moblink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class MobLink {
    private static volatile RestoreSceneListener listener;

    public static void setRestoreSceneListener(RestoreSceneListener l) {
        listener = l;
    }

    /**
     * Restores a shared link: the activity the listener names is started in a new task with the
     * scene's params as extras, then completeRestore; no activity gives notFoundScene. Without a
     * listener nothing happens.
     */
    public static void restoreScene(Context context, Scene scene) {
        RestoreSceneListener l = listener;
        if (l == null) {
            return;
        }
        Class<? extends Activity> target = l.willRestoreScene(scene);
        if (target == null) {
            l.notFoundScene(scene);
            return;
        }
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> e : scene.getParams().entrySet()) {
            Object value = e.getValue();
            if (value instanceof Serializable) {
                intent.putExtra(e.getKey(), (Serializable) value);
            } else {
                intent.putExtra(e.getKey(), String.valueOf(value));
            }
        }
        context.startActivity(intent);
        l.completeRestore(scene);
    }
}
