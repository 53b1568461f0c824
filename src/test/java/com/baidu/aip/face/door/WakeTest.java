/*
 * Tests GfDoorWakeService. It covers MQTT wake and status messages, the BLE presence sensor's
 * connect, data, loss and failed connects, the door screen's idle sleep, clean-up on restart, and
 * battery reports. @Before grants the Bluetooth permissions, names the sensor, turns smart sleep
 * on and starts the main screen, which starts the service. startService then creates that service
 * and waits for its online message. Messages are matched by topic and a text part, and wake-ups by
 * the latest wake lock's tag.
 */
package com.baidu.aip.face.door;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.baidu.aip.GfConfig;
import com.ralroto.door.AppTest;
import com.ralroto.stubs.servers.MqttBroker;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Smart sleep and wake: MQTT, the BLE presence sensor and the battery status. */
public class WakeTest extends AppTest {
    /**
     * The sensor's address, set into GroupID before start so that the service connects to this
     * device.
     */
    private static final String SENSOR = "20:91:48:00:00:01";
    private ServiceController<GfDoorWakeService> service;
    /**
     * The device's status topic, built once the main screen has started.
     */
    private String status;

    @Before
    public void smartSleep() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN);
        GroupID.getInstance().mBLERentiAdrress = SENSOR;
        GroupID.getInstance().mHasBLE = true;
        GfConfig.getInstance().setSmartSleep(app(), true);
        MqttBroker.clear();
        start();
        status = "facedoor/groupEtc/" + GroupID.getInstance().getFaceDevID() + "/status";
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() throws Exception {
        // Taking the intent the main screen sent proves start launched the service. Robolectric
        // does not run started services, so the test creates it here.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GfDoorWakeService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(GfDoorWakeService.class, started).create();
        waitFor("online", () -> published(status, "online phone msg service") > 0);
    }

    private static long published(String topic, String part) {
        return MqttBroker.published().stream().filter(m -> m[0].equals(topic) && m[1].contains(part)).count();
    }

    private static boolean woken() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The tag is the one GfPowerSleep uses, and the lock stays held within its ten-second
        // timeout.
        return lock != null && shadowOf(lock).getTag().equals("fmyfacemember:wakeup") && lock.isHeld();
    }

    private BluetoothGattCallback sensorConnects() throws Exception {
        BluetoothDevice sensor = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR);
        // The service's connect made the first gatt. The test gives it the serial service and a
        // notify characteristic so that discovery finds them.
        BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
        BluetoothGattService serial = new BluetoothGattService(UUID.fromString(BleAdapterService.BLE_SERVICE_ID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString(BleAdapterService.BLE_DATA_ID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902 is the standard client characteristic configuration descriptor, which is needed
        // to switch notifications on.
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        serial.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(serial);
        shadowOf(sensor).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Exactly one online status for the sensor is expected.
        waitFor("sensor online", () -> published(status, "\"v\":\"online\"") == 1);
        assertTrue(BleAdapterService.getInstance().isConnected());
        // The callback is returned so that the test can feed in data and disconnects.
        return shadowOf(gatt).getGattCallback();
    }

    @Test
    public void wakesTheScreenOverMqttAndFromThePresenceSensor() throws Exception {
        startService();
        String devid = GroupID.getInstance().getFaceDevID();
        // A wakeup message over MQTT should take the wake lock.
        MqttBroker.publish("facedoor/groupEtc/" + devid + "/wakeup", "{\"tp\":\"dt\",\"yr\":1}");
        waitFor("wakeup", WakeTest::woken);
        long online = published(status, "online phone msg service");
        // A heart message is answered with another online status, so the count must rise.
        MqttBroker.publish("facedoor/groupEtc/" + devid + "/heart", "heart");
        waitFor("online answer", () -> published(status, "online phone msg service") > online);
        // askscreen is answered with the screen state, 1 after the wakeup.
        MqttBroker.publish("facedoor/groupEtc/" + devid + "/controlPhone", "{\"tp\":\"askscreen\"}");
        waitFor("screen status", () -> published(status, "{\"tp\":\"screen\",\"dt\":\"phone\",\"v\":1}") == 1);

        BluetoothGattCallback sensor = sensorConnects();
        // Clearing the locks means the next wake-up must come from the sensor.
        ShadowPowerManager.clearWakeLocks();
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR)).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic data = gatt.getService(UUID.fromString(BleAdapterService.BLE_SERVICE_ID))
                .getCharacteristic(UUID.fromString(BleAdapterService.BLE_DATA_ID));
        // The same payload the MQTT wakeup used now arrives as a notification from the sensor.
        data.setValue("{\"tp\":\"dt\",\"yr\":1}".getBytes(StandardCharsets.UTF_8));
        sensor.onCharacteristicChanged(gatt, data);
        waitFor("wakeup by the sensor", () -> woken()
                && published("facedoor/groupEtc/" + devid + "/blerenti", "\"dt\":\"fcdrtBLE\",\"screen\":1") == 1);

        // Two disconnects in a row should publish offline only once.
        sensor.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        sensor.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        waitFor("sensor offline", () -> published(status, "\"v\":\"offline\"") == 1);
        // The pause lets a late duplicate offline message arrive before the count is checked.
        Thread.sleep(500);
        assertEquals("a loss is reported once", 1, published(status, "\"v\":\"offline\""));
    }

    @Test
    public void failedConnectsRestartTheAdapterOnTheThird() throws Exception {
        startService();
        BluetoothDevice sensor = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR);
        BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Three failed connects with status 133; the adapter is on before each one and off after
        // the third.
        for (int failure = 1; failure <= 3; failure++) {
            assertTrue("adapter on before failure " + failure, BluetoothAdapter.getDefaultAdapter().isEnabled());
            callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        }
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void doorScreenSleepsAfterTheIdleTime() throws Exception {
        cameras();
        DetectActivity door = launch(DetectActivity.class);
        // The first resume's lock, checked at the end.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // Pausing and resuming takes a new lock.
        controllerOf(door).pause().resume();
        PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
        assertTrue(bright.isHeld());
        // A blank frame before the idle time keeps the screen lit.
        showCamera(frame(-1, true));
        assertTrue(bright.isHeld());
        // The idle check runs on a frame, so after the clock moves past 60 seconds another blank
        // frame is shown.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        showCamera(frame(-1, true));
        assertFalse(bright.isHeld());
        assertFalse("the lock of the first resume is let go as well", first.isHeld());
        // The screen sleeps, but the activity is not finished.
        assertFalse(door.isFinishing());
    }

    @Test
    public void aNewStartReleasesTheEarlierMqttClientAndBleConnect() throws Exception {
        startService();
        // The client field is private, so reflection reads it.
        Field field = DingYueSSL.class.getDeclaredField("client");
        field.setAccessible(true);
        MqttClient earlier = (MqttClient) field.get(DingYueSSL.getInstance());
        long online = published(status, "online phone msg service");
        // A second start must close the earlier client before it publishes online again.
        DingYueSSL.getInstance().start();
        waitFor("online again", () -> published(status, "online phone msg service") > online);
        try {
            // Connecting the earlier client must fail with REASON_CODE_CLIENT_CLOSED.
            earlier.connect();
            fail("the earlier MQTT client is still open");
        } catch (MqttException expected) {
            assertEquals(MqttException.REASON_CODE_CLIENT_CLOSED, expected.getReasonCode());
        }

        BluetoothDevice sensor = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR);
        // A new connect closes the pending first gatt and opens a second.
        BleAdapterService.getInstance().connect(SENSOR);
        assertTrue("the pending connect is let go", shadowOf(shadowOf(sensor).getBluetoothGatts().get(0)).isClosed());
        assertFalse(shadowOf(shadowOf(sensor).getBluetoothGatts().get(1)).isClosed());
    }

    @Test
    public void batteryStatusIsPublishedOncePerPercent() throws Exception {
        // The levels 50, 50 and 51 should give one status for 50 and one for 51, because a
        // repeated level is not published again.
        for (int level : new int[]{50, 50, 51}) {
            app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                    .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        }
        // each status goes out on a thread of its own, so either may arrive first
        waitFor("battery status", () -> published(status, "\"percent\":51") == 1
                && published(status, "\"percent\":50, \"batteryChargeStyle\":\"AC充电\", \"batteryStatus\":\"充电状态\", \"batteryTemp\":\"状态良好\"") == 1);
    }
}
