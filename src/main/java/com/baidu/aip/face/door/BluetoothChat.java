/*
 * Holds integer message codes and Bundle key names as static constants, with no behavior of their
 * own.
 */
package com.baidu.aip.face.door;

class BluetoothChat {
    // Message types

    public static final int MESSAGE_STATE_CHANGE = 44;
    public static final int MESSAGE_READ = 5;
    public static final int MESSAGE_WRITE = 23;
    public static final int MESSAGE_TOAST = 12;
    public static final int MESSAGE_DEVICE_NAME = 123;
    // Key names used in the Bundle
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String TOAST = "te";
}
