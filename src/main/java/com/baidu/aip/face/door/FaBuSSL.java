/*
 * Publishes face-recognition door messages and battery state through the shared DingYueSSL
 * connection. go() sends at most one door message every 3 seconds, at QoS 1, on a topic built from
 * the GroupID prefix, the device id and the GroupID suffix. pubBatteryStatus sends at QoS 0 on the
 * status topic, and only when the payload or percentage differs from the last one sent. Both hand
 * the message to DingYueSSL.publish, which sends on a new thread, so their catch blocks see only
 * errors raised before that hand-off.
 */
package com.baidu.aip.face.door;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class FaBuSSL {
    private static final String TAG = "FaBuSSL";
    /**
     * Minimum gap between door messages, in milliseconds.
     */
    public static final int MAX_REOPEN_DOOR_TIME = 3 * 1000;

    private static volatile FaBuSSL instance;

    public static FaBuSSL getInstance() {
        if (instance == null) {
            synchronized (FaBuSSL.class) {
                if (instance == null) {
                    instance = new FaBuSSL();
                }
            }
        }
        return instance;
    }

    /**
     * 0 means nothing has been sent yet. The field is read and written without locking.
     */
    long lastFabuTime = 0;

    /**
     * With calls at t=1000, 2500 and 4000 ms, the first is sent, the second is dropped (a gap of
     * 1500 < 3000), and the third is sent (a gap of 3000 is not < 3000). The user and word values
     * are placed into the JSON exactly as given.
     */
    public void go(String user, String word) {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastFabuTime) < MAX_REOPEN_DOOR_TIME && 0 != lastFabuTime) {
            return;
        }
        // The timestamp is stored before publishing, so a send that fails still starts the 3
        // second window.
        lastFabuTime = curTime;

        String topic = GroupID.getInstance().getMqttFaceOkPrefix() + GroupID.getInstance().getFaceDevID() + GroupID.getInstance().getMqttFaceOkEndfix();
        String msgContent = "{\"M\":\"s\",\"F\":1,\"dt\":\"f\",\"u\":\"" + user + "\",\"w\":\"" + word + "\"}";

        try {
            // Publish message
            MqttMessage message = new MqttMessage(msgContent.getBytes());
            message.setQos(1);
            DingYueSSL.getInstance().publish(topic, message);
            Log.i(TAG, "gf pub:" + topic + msgContent);
        } catch (Exception e) {
            System.out.println("msg " + e.getMessage());
            System.out.println("loc " + e.getLocalizedMessage());
            System.out.println("cause " + e.getCause());
            System.out.println("excep " + e);
            e.printStackTrace();
        }
    }

    /**
     * Start at "" and -1 so the first call always publishes.
     */
    private String mLastBatteryStatus = "";
    private int mbatteryPct = -1;

    /**
     * 发布电池状态
     *
     * @param batteryChargeStyle
     * @param batteryStatus
     * @param batteryHealth
     */
    public void pubBatteryStatus(String batteryChargeStyle, String batteryStatus, String batteryHealth, int batteryPct) {
        String topic = "facedoor/groupEtc/" + GroupID.getInstance().getFaceDevID() + "/status";
        String msgContent = String.format("{\"dev\":\"phone\", \"chip\":\"battey\", \"devid\":\"%s\", " +
                        "\"percent\":%d, \"batteryChargeStyle\":\"%s\", \"batteryStatus\":\"%s\", \"batteryTemp\":\"%s\"}",
                GroupID.getInstance().getFaceDevID(), batteryPct, batteryChargeStyle, batteryStatus, batteryHealth);

        //如果跟上一条状态不同就发布
        if (!mLastBatteryStatus.equals(msgContent) || batteryPct != mbatteryPct) {
            // A change in the percentage, charge style, status or health is sent. For
            // example, 80 then 80 with charging started sends both.
            mbatteryPct = batteryPct;
            // Cached before the send, so if that send fails, an identical later call is not
            // retried.
            mLastBatteryStatus = msgContent;
            try {
                // Publish message
                MqttMessage message = new MqttMessage(msgContent.getBytes());
                message.setQos(0);
                DingYueSSL.getInstance().publish(topic, message);
            } catch (Exception e) {
                System.out.println("msg " + e.getMessage());
                System.out.println("loc " + e.getLocalizedMessage());
                System.out.println("cause " + e.getCause());
                System.out.println("excep " + e);
                e.printStackTrace();
            }
        }
    }
}
