/*
 * Lazily created singleton key-value store that keeps string values in an in-memory map backed by
 * the default SharedPreferences from SPUtils. get checks the map first and falls back to
 * preferences, so values set earlier in this process are seen even when a commit fails. Integer
 * values skip the map and go straight to preferences. It also holds one context for dialogs, set
 * and read by callers.
 */
package com.baidu.aip.face.door.gfpay;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GfVars {
    private static GfVars ins = null;
    public static GfVars ins(){
        if (ins == null) {
            ins = new GfVars();
        }
        return ins;
    }

    private Context dlgContext = null;
    private Map<String, String> map = new HashMap<>();

    /**
     * A key missing from both the map and preferences returns "", not null.
     */
    public String get(String key) {
        String ret = map.get(key);
        return ret == null ? SPUtils.getDefaultSharedPreferences().getString(key, "") : ret;
    }

    public void set(String key, String val) {
        map.put(key, val);
        // commit writes synchronously and returns false on failure; a failure is only logged, and
        // the map still holds the new value.
        Boolean success = SPUtils.getDefaultSharedPreferences().edit().putString(key,val).commit();
        if (!success) {
            Log.e(GfKeys.LOGTAG,"error to put key phone");
        }
    }
    /**
     * Reads only preferences, with 0 for a missing key; string values stored through set(String,
     * String) are not visible here.
     */
    public int getInt(String key) {
        return SPUtils.getDefaultSharedPreferences().getInt(key, 0);
    }
    public void set(String key, int val) {
        Boolean success = SPUtils.getDefaultSharedPreferences().edit().putInt(key,val).commit();
        if (!success) {
            Log.e(GfKeys.LOGTAG,"error to put key phone");
        }
    }
    /**
     * Removes the key from both the map and preferences so get cannot return a stale cached value.
     */
    public void remove(String key) {
        map.remove(key);
        Boolean success = SPUtils.getDefaultSharedPreferences().edit().remove(key).commit();
        if (!success) {
            Log.e(GfKeys.LOGTAG,"error to remove key phone");
        }
    }

    public Context getDlgContext() {
        return dlgContext;
    }

    public void setDlgContext(Context dlgContext) {
        this.dlgContext = dlgContext;
    }
}
