/*
 * Keeps one Bluetooth LE GATT link to a configured device alive through a singleton that holds the
 * adapter, the GATT client and the link state, while a single-thread scheduler retries the
 * connection and sends periodic keep-alive writes. init must supply a Context before start, whose
 * doStart fetches the adapter that the other methods need; start then enables Bluetooth and makes
 * a first attempt. GATT callbacks move mDiscoveringBleServices from 0 (connect requested) to 1
 * (connected, discovery pending) to 2 (services found), turn on notifications for the data
 * characteristic and report each step to DingYueSSL. A drop in state 1, or a third failed connect
 * in state 0, power-cycles the adapter, and connectBLE sits out that restart and spaces its
 * attempts by MAX_BLE_RECONECT_TIME.
 */
package com.baidu.aip.face.door;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.aip.face.door.utils.GfDateUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BleAdapterService {
    final private static String TAG = "gff " +BleAdapterService.class.getSimpleName();

    // 这是串口透传模块的UUID
    public final static String BLE_SERVICE_ID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * BLE_DATA_ID is the characteristic inside BLE_SERVICE_ID whose notifications
     * onServicesDiscovered turns on; its changes arrive in onCharacteristicChanged.
     */
    public final static String BLE_DATA_ID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * keepAliveBLE writes to ALERT_LEVEL_CHARACTERISTIC under this service; both are mutable
     * statics read at each write, and writeCharacteristic returns false without writing if the
     * device lacks either.
     */
    public static String LINK_LOSS_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    public static String ALERT_LEVEL_CHARACTERISTIC = "00002a01-0000-1000-8000-00805f9b34fb";

    /**
     * Reports the flag that onConnectionStateChange sets on STATE_CONNECTED and clears on
     * disconnect when a GATT object exists; it does not query the Bluetooth stack.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * volatile lets double-checked getInstance publish a fully built object without taking the
     * lock on every call.
     */
    private static volatile BleAdapterService instance; // 为了线程的可见性
    public BleAdapterService() {

    }
    /**
     * 单例对象
     */
    public static BleAdapterService getInstance() {
        // The outer test skips the lock once the instance exists; the inner test stops two racing
        // threads from each building one.
        if (instance == null) {
            synchronized (BleAdapterService.class) {
                if (instance == null) {
                    instance = new BleAdapterService();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before start: doStart looks up BluetoothManager through this Context and connect
     * passes it to connectGatt.
     */
    public void init(Context context){
        mContext = context;
    }

    private ScheduledExecutorService scheduler;

    /**
     * First run comes after AUTO_CONNECT_DELAY (20000 ms), then every RECONNECT_TIME_FOR_THREAD
     * (7000 ms); each run makes the reconnect check first and the keep-alive check second on the
     * same thread.
     */
    public void startAutoReconnect() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The catch keeps the task scheduled: a periodic task that throws out of run is
                // not run again by the executor.
                try {
                    reconnectBLE();
                    keepAliveBLE();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AUTO_CONNECT_DELAY, RECONNECT_TIME_FOR_THREAD, TimeUnit.MILLISECONDS);
    }

    private void keepAliveBLE() {
        // Writes only when MAX_BLE_KEEP_ALIVE has passed since the last write, services are found,
        // GroupID reports BLE and the link is connected; mLastKeepAlive starts at 0, so the first
        // qualifying tick writes at once. Checks land on 7000 ms ticks, so with getTime in
        // milliseconds a steady link writes about every 63000 ms: 56000 is not over 60000, 63000
        // is.
        long nowTime = GfDateUtils.getTime();
        if ( (nowTime - mLastKeepAlive) > MAX_BLE_KEEP_ALIVE 
        	&& mGotBltServices 
        	&& GroupID.getInstance().mHasBLE
        	&& isConnected()
        	){
            // Stamped before the write and whatever it returns, so a failed write still waits a
            // full interval before the next try.
            mLastKeepAlive = GfDateUtils.getTime();
            byte[] bs = new byte[2];
            bs[0] = 0x02;
            bs[1] = 0x02;
            writeCharacteristic(LINK_LOSS_SERVICE_UUID, ALERT_LEVEL_CHARACTERISTIC, bs);
        }
    }

    private BluetoothManager bluetooth_manager;
    private BluetoothAdapter bluetooth_adapter;
    private BluetoothGatt bluetooth_gatt;
    private BluetoothDevice device;
    /**
     * True from onServicesDiscovered until the next connect or disconnect callback; gates the
     * keep-alive and the rediscover branch of connectBLE.
     */
    private boolean mGotBltServices = false;
    /**
     * True during the 9000 ms of restartBlueTooth; connectBLE returns without connecting while it
     * is set.
     */
    private boolean mRestartingBluetooth = false;

    /**
     * Time of the last keep-alive write in GfDateUtils.getTime units, starting at 0.
     */
    private long mLastKeepAlive = 0l;

    /**
     * Set by init and cleared by close.
     */
    Context mContext;

    public static final int GATT_CONNECTED = 0x1;
    public static final int GATT_DISCONNECT = 0x2;
    public static final int GATT_SERVICES_DISCOVERED = 0x3;
    public static final int GATT_CHARACTERISTIC_READ = 0x4;
    public static final int GATT_CHARACTERISTIC_WRITTEN = 0x5;
    public static final int GATT_REMOTE_RSSI = 0x6;
    public static final int MESSAGE = 0x7;
    public static final int NOTIFICATION_OR_INDICATION_RECEIVED = 0x8;

    /**
     * Bundle keys under which the GATT callbacks store the characteristic UUID, service UUID and
     * value.
     */
    public static final String PARCEL_TEXT = "TEXT";
    public static final String PARCEL_SERVICE_UUID = "SERVICE_UUID";
    public static final String PARCEL_CHARACTERISTIC_UUID = "CHARACTERISTIC_UUID";
    public static final String PARCEL_DESCRIPTOR_UUID = "DESCRIPTOR_UUID";
    public static final String PARCEL_VALUE = "VALUE";
    public static final String PARCEL_RSSI = "RSSI";


    /**
     * Millisecond values; AUTO_CONNECT_DELAY is the scheduler's first delay and MAX_BLE_KEEP_ALIVE
     * the keep-alive gap.
     */
    public static final int AUTO_CONNECT_DELAY =  20000;
    public static final int DELAY_START_BLE_INTENT = 6000;
    public static final int MAX_BLE_KEEP_ALIVE =  60000;
    /**
     * Stamp of the latest connectBLE attempt, including attempts skipped during a Bluetooth
     * restart; both the throttle and the rediscover timeout measure from it.
     */
    private long mTmBLEConnecting = 0l;
    /**
     * connectBLE does nothing while less than this has passed since mTmBLEConnecting.
     */
    private final long MAX_BLE_RECONECT_TIME = 25 * 1000;
    /**
     * A link that stays connected without discovered services for longer than this since its
     * attempt is reconnected by connectBLE.
     */
    private static final long MAX_BLE_REDISCOVER_TIME = 30 * 1000;

    /**
     * Period of the auto-reconnect task, in milliseconds as passed to scheduleAtFixedRate.
     */
    private final long RECONNECT_TIME_FOR_THREAD = 7 * 1000;

    /**
     * Written by the GATT callback thread and read by the scheduler thread through isConnected.
     */
    private boolean connected = false;
    /**
     * Link progress: -1 never tried, 0 connect requested, 1 connected with discovery pending, 2
     * services discovered; the disconnect handler picks its recovery from this value.
     */
    private int mDiscoveringBleServices = -1;
    /**
     * Counts drops while the state is 0, reset on connect, on discovery and on restart; with a
     * limit of 2 the third such drop (3 > 2) restarts Bluetooth and zeroes the count.
     */
    private int mFailedBleTimes = 0;
    private static final int GF_MAX_FAILED_TIMES_TO_RESTART_BLE = 2;
    /**
     * Callbacks for the GATT client opened in connect; they run on a platform thread, not the
     * scheduler's, update the shared link fields and report connect, offline and ready to
     * DingYueSSL.
     */
    private final BluetoothGattCallback gatt_callback = new BluetoothGattCallback() {

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendConsoleMessage("RSSI read OK");
                Bundle b = new Bundle();
                b.putInt(PARCEL_RSSI, rssi);
            } else {
                sendConsoleMessage("RSSI read err:" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // On success the value is only logged, as text decoded with the platform default
            // charset.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Bundle b = new Bundle();
                b.putString(PARCEL_CHARACTERISTIC_UUID,
                        characteristic.getUuid().toString());
                b.putString(PARCEL_SERVICE_UUID,
                        characteristic.getService().getUuid().toString());
                b.putByteArray(PARCEL_VALUE, characteristic.getValue());
                String data = new String(characteristic.getValue());
                Log.i(TAG, "onCharacteristicRead: " + characteristic.getUuid().toString() + "\ndata:" + data);
            } else {
                Log.d(TAG, "failed to read characteristic:"
                        + characteristic.getUuid().toString()
                        + " of service "
                        + characteristic.getService().getUuid().toString()
                        + " : status=" + status);
                sendConsoleMessage("characteristic read err:" + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // The value goes into the Bundle and is read back from it, so showValue holds the same
            // bytes as getValue() decoded with the default charset.
            Bundle b = new Bundle();
            b.putString(PARCEL_CHARACTERISTIC_UUID,
                    characteristic.getUuid().toString());
            b.putString(PARCEL_SERVICE_UUID,
                    characteristic.getService().getUuid().toString());
            b.putByteArray(PARCEL_VALUE, characteristic.getValue());
            String data = new String(characteristic.getValue());
            Log.i(TAG, "onCharacteristicChanged: " + characteristic.getUuid().toString() + "\ndata:" + data);
            byte[] value = b.getByteArray(BleAdapterService.PARCEL_VALUE);
            String showValue = new String(value);

            showMsg("NOTIFICATION_OR_INDICATION_RECEIVED:"+showValue);

            // A payload containing the text "yr":1 anywhere starts gotWakeup on a new named
            // thread, so the callback thread is not held and any exception is caught there; each
            // matching notification starts its own thread.
            if (showValue.contains("\"yr\":1") ){
                Runnable wakeupTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DingYueSSL.getInstance().gotWakeup();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Thread readStatusThread = new Thread(wakeupTask);
                readStatusThread.setName("wakeupFromBle");
                readStatusThread.start();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Bundle b = new Bundle();
                b.putString(PARCEL_CHARACTERISTIC_UUID,
                        characteristic.getUuid().toString());
                b.putString(PARCEL_SERVICE_UUID,
                        characteristic.getService().getUuid().toString());
                b.putByteArray(PARCEL_VALUE, characteristic.getValue());
            } else {
                sendConsoleMessage("characteristic write err:" + status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange: newState=" + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "onConnectionStateChange: CONNECTED");
                // A fresh link clears the discovery flag and the failure count.
                connected = true;
                showMsg("CONNECTED");
                mGotBltServices = false;
                mFailedBleTimes = 0;
                // Discovery is started 50 ms later on a timer thread instead of inside this
                // callback. The state becomes 1 before the request is sent, so a quick discovery's
                // 2 is not overwritten.
                new Timer().schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                mDiscoveringBleServices = 1;
                                discoverServices();

                                // Published on the timer thread right after the discovery request
                                // is sent, before onServicesDiscovered reports back.
                                DingYueSSL.getInstance().publishBleConnected();
                            }
                        }, 50);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "onConnectionStateChange: DISCONNECTED");
                // Closing and nulling the GATT makes later reads, writes and discovery return
                // early until connect opens a new client.
                if (bluetooth_gatt != null) {
                    Log.d(TAG, "Closing and destroying BluetoothGatt object");
                    connected = false;
                    bluetooth_gatt.disconnect();
                    bluetooth_gatt.close();
                    bluetooth_gatt = null;
                }
                mGotBltServices = false;
                showMsg("BLE 断开");

                //talk to server
                DingYueSSL.getInstance().publishOffLineBle();

                // 如果一直无法打开softservice,或者打开3次都失败.重启蓝牙重连.
                if (1 == mDiscoveringBleServices) {
                    // State 1 means the link came up but dropped before services were discovered,
                    // so Bluetooth is power-cycled at once.
                    showMsg("restart. 1 == mDiscoveringBleServices");
                    restartBlueTooth();
                } else if (0 == mDiscoveringBleServices) {
                    // State 0 means the drop came before STATE_CONNECTED; a restart waits for the
                    // third such drop. States -1 and 2 trigger no restart, leaving the next
                    // connectBLE tick to reconnect.
                    mFailedBleTimes++;
                    if (mFailedBleTimes > GF_MAX_FAILED_TIMES_TO_RESTART_BLE) {
                        showMsg("restart. 0== mDiscoveringBleServices");
                        mFailedBleTimes = 0;
                        restartBlueTooth();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sendConsoleMessage("Services Discovered");
            // State 2 and a zero failure count mean a later drop of this link triggers no restart.
            mGotBltServices = true;
            mDiscoveringBleServices = 2;
            mFailedBleTimes = 0;
            showMsg("GATT_SERVICES_DISCOVERED");

            // Matches BLE_SERVICE_ID by case-insensitive UUID text; the upper-cased copy is used
            // only in the log.
            List<BluetoothGattService> services = getSupportedGattServices();
            boolean has_expected_service = false;

            for (BluetoothGattService service : services) {
                String service_uuid = service.getUuid().toString().toUpperCase();
                int service_instance_id = service.getInstanceId();
                Log.d(TAG, "UUID=" + service_uuid + " INSTANCE=" + service_instance_id);
                if (service.getUuid().toString().equalsIgnoreCase(BLE_SERVICE_ID)) {
                    has_expected_service = true;
                }
            }

            if (has_expected_service) {
                showMsg("Device has expected services");
                // Notifications on BLE_DATA_ID are requested first, then readiness is published
                // whatever setIndicationsState returns.
                setIndicationsState(BLE_SERVICE_ID, BLE_DATA_ID, true);

                DingYueSSL.getInstance().publishBleOK();

            } else {
                showMsg("Device does not have expected GATT services");
            }
        }
    };

    /**
     * Returns the UTF-8 bytes of pin, or null when pin is null, empty or over 16 bytes: "0000"
     * gives 4 bytes, a 17-character ASCII pin gives null, and six 3-byte characters (18 bytes) are
     * rejected although only 6 characters long.
     */
    public static byte[] convertPinToBytes(String pin) {
        if (pin == null) {
            return null;
        }
        byte[] pinBytes = pin.getBytes(StandardCharsets.UTF_8);
        if (pinBytes.length <= 0 || pinBytes.length > 16) {
            return null;
        }
        return pinBytes;
    }
    /**
     * Synchronized on the instance like connectBLE and writeCharacteristic. doStart must come
     * first because enable uses the adapter it fetches, and connectBLE makes the first attempt
     * without waiting for the scheduler.
     */
    public synchronized void start(){
        doStart();
        enable();
        connectBLE();
    }
    /**
     * Stops the scheduler, disconnects, and drops the Context and the singleton, so the next
     * getInstance builds a new object that needs init and start again.
     */
    public void close(){
        try {
            if (scheduler!=null) scheduler.shutdownNow();
            disconnect();
            mContext = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * isEnabled, disable and enable dereference bluetooth_adapter directly, so doStart must have
     * found an adapter first; enable and disable return once the request is made and the state
     * change completes later.
     */
    public boolean isEnabled() {
        return bluetooth_adapter.isEnabled();
    }

    public void disable() {
        if (bluetooth_adapter.isEnabled()) {
            Log.i(TAG, "disable ble");
            bluetooth_adapter.disable();
        }
    }

    public void enable() {
        if (!bluetooth_adapter.isEnabled()) {
            Log.i(TAG, "enable ble");
            bluetooth_adapter.enable();
        }
    }

    private void sendConsoleMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * BluetoothManager is fetched once and cached; the adapter is fetched on every call and may
     * stay null, which connect and the GATT methods treat as not ready.
     */
    public void doStart() {

        if (bluetooth_manager == null) {
            bluetooth_manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetooth_manager == null) {
                Log.e(TAG, "bluetooth_manager is null");
                return;
            }
        }

        bluetooth_adapter = bluetooth_manager.getAdapter();
        if (bluetooth_adapter == null) {
            Log.e(TAG, "bluetooth_adapter is null");
        }
    }

    /**
     * Returns true once connectGatt is called, not when the link is up; the outcome arrives in
     * onConnectionStateChange. An address that is not a valid Bluetooth MAC string makes
     * getRemoteDevice throw IllegalArgumentException, which connectBLE catches.
     */
    public boolean connect(String address) {

        if (bluetooth_adapter == null || address == null) {
            sendConsoleMessage("connect: bluetooth_adapter=null");
            return false;
        }

        device = bluetooth_adapter.getRemoteDevice(address);
        if (device == null) {
            sendConsoleMessage("connect: device=null");
            return false;
        }

        // Sets PIN "0000" before connecting. autoConnect false asks for a direct connection
        // attempt. A GATT of an earlier attempt is closed before it is replaced.
        byte[] pin = convertPinToBytes("0000");
        device.setPin(pin);
        if (bluetooth_gatt != null) {
            bluetooth_gatt.close();
        }
        bluetooth_gatt = device.connectGatt(mContext, false, gatt_callback);
        return true;
    }

    /**
     * Disconnects and closes the current GATT client; close calls it during shutdown.
     */
    public void disconnect() {
        sendConsoleMessage("disconnecting");
        if (bluetooth_adapter == null || bluetooth_gatt == null) {
            sendConsoleMessage("disconnect: bluetooth_adapter|bluetooth_gatt null");
            return;
        }
        if (bluetooth_gatt != null) {
            bluetooth_gatt.disconnect();
            bluetooth_gatt.close();
        }
    }

    /**
     * Only sends the request; the value arrives in onReadRemoteRssi.
     */
    public void readRemoteRssi() {
        if (bluetooth_adapter == null || bluetooth_gatt == null) {
            return;
        }

        bluetooth_gatt.readRemoteRssi();

    }

    /**
     * Only sends the request; the result arrives in onServicesDiscovered.
     */
    public void discoverServices() {
        if (bluetooth_adapter == null || bluetooth_gatt == null) {
            return;
        }

        Log.d(TAG, "Discovering GATT services");
        bluetooth_gatt.discoverServices();
    }

    /**
     * Services cached by the last discovery, or null when no GATT client exists.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetooth_gatt == null) return null;

        return bluetooth_gatt.getServices();
    }

    /******************************************************************************
     * GATT Characteristic methods.
     *
     * Following methods resemble those declared in android.bluetooth.BluetoothGatt
     * with the difference that in their prototypes:
     *  - We use string instead of class UUID.
     *  - We do not need a BluetoothGatt parameter.
     *****************************************************************************/
    public boolean readCharacteristic(String service_uuid, String characteristic_uuid) {
        // Looks up the service, then the characteristic, by UUID text (UUID.fromString throws on
        // malformed text) and returns false at the first missing piece; true only means the read
        // was queued, and the value arrives in onCharacteristicRead.
        Log.d(TAG, "readCharacteristic:" + characteristic_uuid + " of " + service_uuid);
        if (bluetooth_adapter == null || bluetooth_gatt == null)  {
            sendConsoleMessage("readCharacteristic: bluetooth_adapter|bluetooth_gatt null");
            return false;
        }
        BluetoothGattService gattService = bluetooth_gatt.getService(UUID.fromString(service_uuid));
        if (gattService == null) {
            sendConsoleMessage("readCharacteristic: gattService null");
            return false;
        }
        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(UUID.fromString(characteristic_uuid));
        if (gattChar == null) {
            sendConsoleMessage("readCharacteristic: gattChar null");
            return false;
        }
        return bluetooth_gatt.readCharacteristic(gattChar);
    }

    /**
     * Synchronized, so keep-alive writes from the scheduler and writes from other callers do not
     * interleave their setValue and write steps. False means no GATT, service or characteristic;
     * true means queued, with the result in onCharacteristicWrite.
     */
    public synchronized boolean writeCharacteristic(String service_uuid, String characteristic_uuid, byte [] value) {
        Log.d(TAG, "writeCharacteristic:" + characteristic_uuid + " of " + service_uuid);
        if (bluetooth_adapter == null || bluetooth_gatt == null)  {
            sendConsoleMessage("writeCharacteristic: bluetooth_adapter|bluetooth_gatt null");
            return false;
        }
        BluetoothGattService gattService = bluetooth_gatt.getService(UUID.fromString(service_uuid));
        if (gattService == null) {
            sendConsoleMessage("writeCharacteristic: gattService null");
            return false;
        }

        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(UUID.fromString(characteristic_uuid));
        if (gattChar == null) {
            sendConsoleMessage("writeCharacteristic: gattChar null");
            return false;
        }

        // The value is stored on the characteristic object, and writeCharacteristic sends what it
        // holds at that moment.
        gattChar.setValue(value);

        return bluetooth_gatt.writeCharacteristic(gattChar);
    }

    /******************************************************************************
     * Methods to modify the state of a Characteristic
     *
     * Following are methods to modify the state of a GATT characteristic.
     * The user is allowed to do notification or indication on a given characteristic.
     *****************************************************************************/

    public boolean setIndicationsState(String service_uuid, String characteristic_uuid, boolean enabled) {
        // Stays false if the characteristic has no descriptors.
        boolean result = false;
        if (bluetooth_adapter == null || bluetooth_gatt == null) {
            sendConsoleMessage("setIndicationsState: bluetooth_adapter|bluetooth_gatt null");
            return false;
        }
        BluetoothGattService gattService = bluetooth_gatt.getService(UUID.fromString(service_uuid));
        if (gattService == null) {
            sendConsoleMessage("setIndicationsState: gattService null");
            return false;
        }
        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(UUID.fromString(characteristic_uuid));
        if (gattChar == null) {
            sendConsoleMessage("setIndicationsState: gattChar null");
            return false;
        }
        // Local registration routes changes to onCharacteristicChanged, and the descriptor writes
        // ask the device to send them; every descriptor gets ENABLE_NOTIFICATION_VALUE, and the
        // returned result is that of the last write.
        bluetooth_gatt.setCharacteristicNotification(gattChar, enabled);
        for (BluetoothGattDescriptor dp : gattChar.getDescriptors()) {
            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            result = bluetooth_gatt.writeDescriptor(dp);
        }
        Log.d(TAG, "setIndicationsState:" + result);
        return result;
    }

    /**
     * Disables now, enables after 5000 ms and clears mRestartingBluetooth after 9000 ms, leaving
     * 4000 ms for the adapter to come up before connectBLE may try again; each call starts two new
     * Timer threads.
     */
    private void restartBlueTooth() {
        mRestartingBluetooth = true;
        disable();
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        enable();
                    }
                }, 5000);
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mRestartingBluetooth = false;
                    }
                }, 9000);
    }

    /**
     * Scheduler entry point; all retry logic lives in connectBLE.
     */
    private void reconnectBLE() {
        connectBLE();
    }
    private void showMsg(String msg){
        Log.i(TAG, msg);
    }

    /**
     * Example with 7000 ms ticks: an attempt at t stamps mTmBLEConnecting; ticks up to t+21000
     * return at the first test. At t+28000 a connected link without services is left alone (28000
     * is not over 30000); at t+35000 the else branch stamps again and reconnects.
     */
    private synchronized void connectBLE() {
        try {
            if ((GfDateUtils.getTime() - mTmBLEConnecting) < MAX_BLE_RECONECT_TIME) {
                return;
            }
            // The timestamp is taken before connecting, so a failed or thrown attempt still blocks
            // retries for 25 s. A link that stays up is timed from its connect attempt.
            boolean ble_connected = isConnected();
            if (!ble_connected) {
                mTmBLEConnecting = GfDateUtils.getTime();
                // The stamp is taken even here, so the next attempt waits 25000 ms from this tick,
                // not from the end of the restart.
                if (mRestartingBluetooth) {
                    return;                 // 重启蓝牙连接中,不重连
                }
                enable();
                // State 0 is set before connecting, so a drop before STATE_CONNECTED counts toward
                // the restart threshold.
                mDiscoveringBleServices = 0;
                Log.i(TAG, "connecting BLE");
                // The address is read from GroupID on every attempt; a null address makes connect
                // return false.
                connect(GroupID.getInstance().getBLERentiAdrress());
            } else {
                //...already connected
                if (!mGotBltServices && (GfDateUtils.getTime() - mTmBLEConnecting) > MAX_BLE_REDISCOVER_TIME) {
                    mTmBLEConnecting = GfDateUtils.getTime();
                    if (mRestartingBluetooth) {
                        return;
                    }
                    enable();
                    mDiscoveringBleServices = 0;
                    Log.i(TAG, "connecting BLE in mGotBltServices timeout");
                    connect(GroupID.getInstance().getBLERentiAdrress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
