// Stand-in for XHttp2's XHttpSDK set-up (HTTP library, not served by any registry).
package com.xuexiang.xhttp2;

import android.app.Application;
import android.util.Log;

public class XHttpSDK {
    static volatile String baseUrl;

    /** Nothing to set up: requests need no Application. */
    public static void init(Application application) {
        Log.i("XHttpSDK", "init");
    }

    /** Relative request URLs are joined to this one. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
