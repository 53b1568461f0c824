package com.baidu.aip.face.door.gfpay;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtils {

    /** The app's default preferences, where GfVars keeps its values. */
    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(XUtil.getContext());
    }
}
