/*
 * Turns each battery broadcast into three Chinese text labels (status, charge method, health) plus
 * a charge percentage, and publishes them through FaBuSSL.getInstance().pubBatteryStatus. The
 * three label fields live on the receiver, so a code that no switch matches keeps the label from
 * an earlier broadcast, or null before any match. Each broadcast triggers exactly one publish.
 */
package com.baidu.aip.face.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电源信息广播
 */
public class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

    /**
     * 电池状态
     */
    private String batteryStatus;

    /**
     * 充电方式
     */
    private String batteryChargeStyle;

    /**
     * 电池健康信息
     */
    private String batteryHealth;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The switches below read their extras from the intent again. Only level and scale from
        // this block feed the published value.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // scale is the maximum possible level, and it is 0 when the extra is absent.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        // 电池状态
        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            // A status code with no case here leaves batteryStatus unchanged from the previous
            // broadcast.
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryStatus = "未知道状态";
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus = "充电状态";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus = "放电状态";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus = "未充电";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus = "充满电";
                break;
        }

        // 充电方式
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            // Only AC and USB are mapped. Any other plugged value, including 0 when unplugged,
            // leaves the previous charge label in place.
            case BatteryManager.BATTERY_PLUGGED_AC:
                batteryChargeStyle = "AC充电";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                batteryChargeStyle = "USB充电";
                break;
        }

        // 电池健康
        switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
            // Health codes not listed here keep the previous text.
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                batteryHealth = "未知错误";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                batteryHealth = "状态良好";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batteryHealth = "电池没有电";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batteryHealth = "电池电压过高";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batteryHealth = "电池过热";
                break;
        }
        // Percentage uses integer division: level 45 with scale 50 gives 90, and level 1 with
        // scale 3 gives 33. When scale is 0 the raw level is sent, which avoids division by zero.
        FaBuSSL.getInstance().pubBatteryStatus(batteryChargeStyle, batteryStatus, batteryHealth, scale > 0 ? level * 100 / scale : level);
    }
}
