// Stand-in for ShareSDK's PlatformDb, the signed-in account's fields (library not served).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    /** The account's nickname. */
    public String getUserName() {
        return get("nickname");
    }

    synchronized void clear() {
        values.clear();
    }
}
