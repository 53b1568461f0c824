/*
 * Keeps the app's face-check settings in one shared instance, backed by the private preferences
 * file named by strFile. Smart sleep, cheat checking and bar code mode are also cached in fields.
 * The no-Context getters return only those cached values, so they report defaults until the
 * matching Context method has loaded the stored value. Every setter writes through the saveItem
 * overloads.
 */
package com.baidu.aip;

import android.content.Context;
import android.content.SharedPreferences;

public class GfConfig {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static final GfConfig ourInstance = new GfConfig();

    public static GfConfig getInstance() {
        return ourInstance;
    }

    private GfConfig() {
    }

    private static final String strFile = "gfMemberFace";
    private static final String strKeyCameraHou = "gfCameraFace";
    private static final String strKeyPassTimes = "gfCertPassTimes";
    private static final String strKeySmartSleep = "gfSmartSleep";
    private static final String strKeyZuoBiJianCe = "gfZuoBiJianCe";
    private static final String strKeyLiveness = "gfLiveness";
    private static final String strKeyBarCodeMode = "gfBarCodeMode";

    private boolean checkZuoBi = false;
    private boolean mSmartSleep = false;
    // 是否允许配置作弊检测
    private boolean isChooseZuoBi = true;
    /**
     * Stays 2 until initBarCodeMode or setBarCodeMode changes it.
     */
    private int mBarCodeMode = 2;
    private float mLivenessYuzhi = 0;
    // 成功多少次, 认为验证通过, 可自行修改
    public int getMaxSuccTimes() {
        return 300;
    }
    // 活体分数阈值 0-1
    private double mDefaultLivenessYuzhi = 0.994058;

    public int getCameraFace(Context context) {
        return context.getSharedPreferences(strFile, Context.MODE_PRIVATE).getInt(strKeyCameraHou, 1);
    }

    public void setHouCamera(Context context, boolean hou) {
        // Rear camera is stored as 0 and front as 1. getCameraFace defaults to 1 when nothing has
        // been saved.
        saveItem(context, strKeyCameraHou, hou ? 0 : 1);
    }

    public int getSuccTimes(Context context) {
        return context.getSharedPreferences(strFile, Context.MODE_PRIVATE).getInt(strKeyPassTimes, 0);
    }

    public void addSuccTimes(Context context) {
        // Reads the stored count and writes it back plus one: a stored 4 becomes 5, and a missing
        // key becomes 1.
        saveItem(context, strKeyPassTimes, getSuccTimes(context) + 1);
    }

    public boolean isCheckZuoBi() {
        return checkZuoBi;
    }

    public boolean getSmartSleep(Context context) {
        // The cached field is the fallback when the key is absent, and the result is cached so
        // isSmartSleep matches it afterwards.
        mSmartSleep = context.getSharedPreferences(strFile, Context.MODE_PRIVATE).getBoolean(strKeySmartSleep, mSmartSleep);
        return mSmartSleep;
    }

    public void setSmartSleep(Context context, boolean sleep) {
        mSmartSleep = sleep;
        saveItem(context, strKeySmartSleep, sleep);
    }

    public boolean isSmartSleep() {
        return mSmartSleep;
    }

    public void setZuoBiJianCe(Context context, boolean isChecked) {
        // When isChooseZuoBi is false, the call changes nothing, and getZuoBiJianCe returns the
        // cached value without reading the file.
        if (isChooseZuoBi) {
            checkZuoBi = isChecked;
            saveItem(context, strKeyZuoBiJianCe, isChecked);
        }
    }

    public boolean getZuoBiJianCe(Context context) {
        if (isChooseZuoBi) {
            checkZuoBi = context.getSharedPreferences(strFile, Context.MODE_PRIVATE).getBoolean(strKeyZuoBiJianCe, checkZuoBi);
        }
        return checkZuoBi;
    }

    public double getLivenessYuzhi(Context context) {
        // Returns the fixed default, whatever the Context or any value saved by setLivenessYuzhi.
        return mDefaultLivenessYuzhi;
    }
    public void setLivenessYuzhi(Context context, float liveness) {
        mLivenessYuzhi = liveness;
        saveItem(context, strKeyLiveness, mLivenessYuzhi);
    }

    public void initBarCodeMode(Context context) {
        // Keeps the current value when the key has never been saved.
        mBarCodeMode = context.getSharedPreferences(strFile, Context.MODE_PRIVATE).getInt(strKeyBarCodeMode, mBarCodeMode);
    }

    public int getBarCodeMode() {
        return mBarCodeMode;
    }

    public void setBarCodeMode(Context context, int barCodeMode) {
        mBarCodeMode = barCodeMode;
        saveItem(context, strKeyBarCodeMode, mBarCodeMode);
    }

    private void saveItem(Context context, String strKey, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(strFile, Context.MODE_PRIVATE).edit();
        editor.putInt(strKey, value);
        // commit writes synchronously before returning. Its success flag is not checked.
        editor.commit();
    }

    private void saveItem(Context context, String strKey, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(strFile, Context.MODE_PRIVATE).edit();
        editor.putBoolean(strKey, value);
        editor.commit();
    }

    private void saveItem(Context context, String strKey, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(strFile, Context.MODE_PRIVATE).edit();
        editor.putFloat(strKey, value);
        editor.commit();
    }
}
