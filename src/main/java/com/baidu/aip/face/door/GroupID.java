package com.baidu.aip.face.door;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baidu.aip.face.door.gfpay.GfKeys;
import com.baidu.aip.face.door.gfpay.GfVars;
import com.baidu.aip.face.door.gfpay.StringUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The device's flags and settings. A deployment sets them in assets/groupid.properties; the face
 * group and device ids stored at run time (FACE_GROUP_ID, FACE_DEV_ID, DEVID in GfVars) come first.
 */
public class GroupID {
    private static final String TAG = "gfgf GroupID";
    private static final GroupID ourInstance = new GroupID();

    /** MQTT broker of the door controllers; the host name is resolved like any other. */
    public static final String HOST = "tcp://mqtt.door-service.example:1883";
    public static final boolean mUseGfCert = false;
    public static final String userName = "facedoor";
    public static final String passWord = "facedoor";

    /** Custom build, whose use needs the maker's licence (checkDingZhi). Off in this build. */
    public boolean _isDingZhi = false;
    /** False once the custom-build licence check has refused the device. */
    public boolean mCanWork = true;
    /** The licence server's reply when it refused. */
    public String mErrorGfShouQuan = "";
    /** The 8080T device model, whose camera preview is mirrored vertically. */
    public boolean mIs8080T = false;
    /** A BLE presence sensor is fitted (its address is set). */
    public boolean mHasBLE = false;

    boolean mIsMember = true;
    String mDefaultFaceGroupID = "door";
    String mBLERentiAdrress = "";
    String mMacID = "";
    String mKaHao = "";
    String mMiMa = "";

    public static GroupID getInstance() {
        return ourInstance;
    }

    private GroupID() {
    }

    public void init(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("groupid.properties")) {
            properties.load(in);
        } catch (Exception e) {
            Log.e(TAG, "no groupid.properties: " + e);
        }
        mIsMember = Boolean.parseBoolean(properties.getProperty("member", "true"));
        mDefaultFaceGroupID = properties.getProperty("face_group_id", mDefaultFaceGroupID);
        mBLERentiAdrress = properties.getProperty("ble_renti_address", "");
        mMacID = properties.getProperty("mac_id", "");
        mKaHao = properties.getProperty("ka_hao", "");
        mMiMa = properties.getProperty("mi_ma", "");
        mHasBLE = !StringUtils.isEmptyTrim(mBLERentiAdrress);
        mIs8080T = Build.MODEL != null && Build.MODEL.contains("8080T");
    }

    /** Member mode: the door shows the member number and barcode and reports each record. */
    public boolean isMember() {
        return mIsMember;
    }

    public String getMacID() {
        return mMacID;
    }

    public String getKaHao() {
        return mKaHao;
    }

    public String getMiMa() {
        return mMiMa;
    }

    public String getFaceGroupID() {
        String group = GfVars.ins().get(GfKeys.FACE_GROUP_ID);
        return StringUtils.isEmpty(group) ? mDefaultFaceGroupID : group;
    }

    public String getFaceDevID() {
        String devId = GfVars.ins().get(GfKeys.FACE_DEV_ID);
        return StringUtils.isEmpty(devId) ? GfVars.ins().get(GfKeys.DEVID) : devId;
    }

    public String getBLERentiAdrress() {
        return mBLERentiAdrress;
    }

    public String getClientID() {
        return getFaceDevID() + "facePhone";
    }

    public String getMqttFaceOkPrefix() {
        return "facedoor/groupEtc/";
    }

    public String getMqttFaceOkEndfix() {
        return "/faceok";
    }
}
