package com.baidu.aip.face.door.gfpay;

import java.util.HashMap;
import java.util.Map;

/**
 * Paths of shared links (MobLink scenes): those restored to an activity of the app, and those
 * that lead to a page of the server.
 */
public class CommonUtils {
    public static final Map<String, Class> PATH_MAP_LOCAL = new HashMap<>();
    public static final Map<String, String> PATH_SERVER_MAP = new HashMap<>();

    static {
        PATH_MAP_LOCAL.put("/door/main", XieyiMainActivity.class);
        PATH_SERVER_MAP.put("/door/buy", "https://shop.vendor-one.example/index.php?s=/index/goods/index/id/15.html");
    }
}
