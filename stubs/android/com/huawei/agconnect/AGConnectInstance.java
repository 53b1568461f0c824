// Stand-in for AppGallery Connect's AGConnectInstance (library not served by any registry).
package com.huawei.agconnect;

import android.content.Context;

/** Set up by AGConnectInitProvider when the app starts, or by a direct initialize call. */
public class AGConnectInstance {
    private static AGConnectInstance instance;
    private final Context context;
    private final AGConnectOptions options;

    private AGConnectInstance(Context context) {
        this.context = context;
        this.options = new AGConnectOptions(context);
    }

    /** Reads the options for this application; a call for another application replaces them. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AGConnectInstance(app);
        }
    }

    /** Throws IllegalStateException before initialize. */
    public static synchronized AGConnectInstance getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AGConnectInstance.initialize has not been called");
        }
        return instance;
    }

    public AGConnectOptions getOptions() {
        return options;
    }
}
