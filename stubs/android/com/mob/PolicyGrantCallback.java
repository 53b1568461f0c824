// Stand-in callback for MobSDK.submitPolicyGrantResult (library not served by any registry).
package com.mob;

public interface PolicyGrantCallback {
    void onComplete(boolean granted);
}
