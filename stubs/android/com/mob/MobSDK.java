// Stand-in for the MobSDK entry point (library not served by any registry).
package com.mob;

import android.util.Log;

public class MobSDK {
    /** Records the user's answer to the privacy policy; the callback may be null. */
    public static void submitPolicyGrantResult(boolean granted, PolicyGrantCallback callback) {
        Log.i("MobSDK", "privacy policy granted: " + granted);
        if (callback != null) {
            callback.onComplete(granted);
        }
    }
}
