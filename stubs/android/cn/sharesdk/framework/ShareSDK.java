// Stand-in for the ShareSDK entry point (social sign-in library, not served by any registry).
package cn.sharesdk.framework;

import android.app.Activity;
import android.util.Log;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static Platform wechat;

    /** The one instance of the named platform; null for a platform the stand-in does not have. */
    public static synchronized Platform getPlatform(String name) {
        if (!Wechat.NAME.equals(name)) {
            return null;
        }
        if (wechat == null) {
            wechat = new Wechat();
        }
        return wechat;
    }

    /** The stand-in opens no sign-in screen of its own, so the host activity is only logged. */
    public static void setActivity(Activity activity) {
        Log.d("ShareSDK", "host activity: " + activity);
    }
}
