package com.baidu.aip.face.door;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while smart sleep is on: the MQTT link that wakes the screen and reports status, and the
 * BLE presence sensor when the device has one.
 */
public class GfDoorWakeService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DingYueSSL.getInstance().init(this);
        DingYueSSL.getInstance().startAutoReconnect();
        if (GroupID.getInstance().mHasBLE) {
            BleAdapterService.getInstance().init(this);
            BleAdapterService.getInstance().start();
            BleAdapterService.getInstance().startAutoReconnect();
        }
    }

    @Override
    public void onDestroy() {
        DingYueSSL.getInstance().close();
        if (GroupID.getInstance().mHasBLE) {
            BleAdapterService.getInstance().close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
