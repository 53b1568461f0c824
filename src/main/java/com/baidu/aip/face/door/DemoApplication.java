/*
 * Performs process-wide setup when the Android application is created: logging, UI and utility
 * libraries, the face detector with its license and tuning, GroupID, sound playback, MobLink scene
 * restore and a battery-change receiver. SceneListener maps the path of a restored MobLink scene
 * to a local Activity class.
 */
package com.baidu.aip.face.door;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.baidu.aip.FaceDetector;
import com.baidu.aip.face.door.gfpay.CommonUtils;
import com.baidu.aip.face.door.gfpay.GfLog;
import com.baidu.aip.face.door.gfpay.XUtil;
import com.baidu.aip.face.door.utils.SoundPlayUtils;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import java.util.Map;

public class DemoApplication extends Application {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String TAG = "gfgf";
    private BatteryInfoBroadcastReceiver batteryInfo;
    @Override
    public void onCreate() {
        super.onCreate();

        GfLog.ins().setContext(this);   //init the log
        QMUISwipeBackActivityManager.init(this);
        XUtil.init(this);

        // Init with the Config license values must come before the getInstance tuning calls:
        // minimum face size 100, quality check off, and 45 for each of the three Euler angle
        // thresholds.
        FaceDetector.init(this, Config.licenseID, Config.licenseFileName);
        FaceDetector.getInstance().setMinFaceSize(100);
        FaceDetector.getInstance().setCheckQuality(false);
        FaceDetector.getInstance().setEulerAngleThreshold(45, 45, 45);


        GroupID.getInstance().init(getApplicationContext());
        SoundPlayUtils.init(this);

        //qr share
        MobLink.setRestoreSceneListener(new SceneListener());

        batteryInfo = new BatteryInfoBroadcastReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state on registration and every change after it.
        registerReceiver(batteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    class SceneListener implements RestoreSceneListener {

        /**
         * Returns the Activity class that CommonUtils.PATH_MAP_LOCAL maps the scene path to; any
         * path not in that map yields null.
         */
        public Class<? extends Activity> willRestoreScene(Scene scene) {
            String path = scene.getPath();
            String shareUserId = String.valueOf(scene.getParams().get("shareUserId"));
            Map<String, Class> pathMapLocal = CommonUtils.PATH_MAP_LOCAL;

            if (pathMapLocal.containsKey(path)) {
                return pathMapLocal.get(path);
            }

            Map<String, String> pathMapServer = CommonUtils.PATH_SERVER_MAP;
            if (pathMapServer.containsKey(path)) {
            }
            return null;
        }

        public void completeRestore(Scene scene) {

        }

        public void notFoundScene(Scene scene) {

        }

    }

}
