// Stand-in for MobLink's Scene, a shared link's path and parameters (library not served).
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    private final String path;
    private final HashMap<String, Object> params;

    public Scene(String path, HashMap<String, Object> params) {
        this.path = path;
        this.params = params != null ? params : new HashMap<String, Object>();
    }

    public String getPath() {
        return path;
    }

    /** Never null. */
    public HashMap<String, Object> getParams() {
        return params;
    }
}
