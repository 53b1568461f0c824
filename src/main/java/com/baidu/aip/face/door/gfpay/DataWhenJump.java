package com.baidu.aip.face.door.gfpay;

/**
 * Reply of when-to-jump: seconds until the member check runs again, 0 for never.
 */
public class DataWhenJump {
    private int jump;

    public int getJump() {
        return jump;
    }
}
