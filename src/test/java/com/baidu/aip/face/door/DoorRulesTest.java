/*
 * Checks, without a camera, the rules the door screen relies on. These are BarCoder's sizes and
 * refusals, GfDateUtils' day comparisons, FaBuSSL's door-open throttle and GfConfig's stored
 * settings. Each test calls the classes directly and checks their return values or the MQTT
 * messages they publish.
 */
package com.baidu.aip.face.door;

import android.graphics.Bitmap;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.gfpay.GfVars;
import com.baidu.aip.face.door.utils.BarCoder;
import com.baidu.aip.face.door.utils.GfDateUtils;
import com.ralroto.door.AppTest;
import com.ralroto.stubs.servers.MqttBroker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the door rests on: barcodes, dates, the door-open throttle and the stored settings. */
public class DoorRulesTest extends AppTest {

    @Test
    public void barcodeModesDrawTheirFormatOrRefuseANumberThatDoesNotFit() {
        BarCoder coder = new BarCoder();
        // A QR code is square, with both sides taken from the width 105; the height argument 50
        // plays no part.
        Bitmap qr = coder.generateBitmap("m1001", BarCoder.MODE_QR, 105, 50);
        assertEquals(105, qr.getWidth());
        assertEquals(105, qr.getHeight());
        // The linear formats keep the given sizes, 50 high and 105 wide.
        assertEquals(50, coder.generateBitmap("1234567", BarCoder.MODE_EAN8, 105, 50).getHeight());
        assertEquals(105, coder.generateBitmap("123456789012", BarCoder.MODE_EAN13, 105, 50).getWidth());
        assertEquals(105, coder.generateBitmap("1001", BarCoder.MODE_11, 105, 50).getWidth());
        // MODE_NON gives null instead of a bitmap.
        assertNull("no barcode without a format", coder.generateBitmap("1001", BarCoder.MODE_NON, 105, 50));
        // EAN-8 and EAN-13 accept digits only, so a number containing a letter throws
        // IllegalArgumentException.
        for (int mode : new int[]{BarCoder.MODE_EAN8, BarCoder.MODE_EAN13}) {
            try {
                coder.generateBitmap("m1001", mode, 105, 50);
                fail("mode " + mode + " took letters");
            } catch (IllegalArgumentException expected) {
                // DetectActivity tells the member number doesn't fit
            }
        }
    }

    @Test
    public void datesCompareByDay() {
        // isExpired compares against today, so a date long past is expired and one far ahead is
        // not.
        assertTrue(GfDateUtils.isExpired("2000-01-01"));
        assertFalse(GfDateUtils.isExpired("2999-01-01"));
        assertTrue(GfDateUtils.isDateOneBigger("2026-12-18", "2026-12-17"));
        // isDateOneBigger is strict, so equal days give false.
        assertFalse(GfDateUtils.isDateOneBigger("2026-12-17", "2026-12-17"));
        // isDate2Bigger treats equal days as true, so the two methods are not mirror images of
        // each other.
        assertTrue(GfDateUtils.isDate2Bigger("2026-12-17", "2026-12-17"));
        assertFalse(GfDateUtils.isDate2Bigger("2026-12-18", "2026-12-17"));
    }

    @Test
    public void doorOpensAtMostOnceInThreeSeconds() throws Exception {
        // A fixed device id makes the faceok topic known in advance.
        GfVars.ins().set("DEVID", "dev-rules");
        MqttBroker.clear();
        // m1 opens the door; m2 comes within the throttle time and is dropped.
        FaBuSSL.getInstance().go("m1", "pass");
        FaBuSSL.getInstance().go("m2", "pass");
        // Moving lastFabuTime back by MAX_REOPEN_DOOR_TIME has the same effect as waiting, so m3
        // is sent.
        FaBuSSL.getInstance().lastFabuTime -= FaBuSSL.MAX_REOPEN_DOOR_TIME; // three seconds later
        FaBuSSL.getInstance().go("m3", "pass");
        // Two messages are expected on the topic, for m1 and m3.
        waitFor("door-open messages", () -> MqttBroker.published().stream()
                .filter(m -> m[0].equals("facedoor/groupEtc/dev-rules/faceok")).count() == 2);
        assertTrue(MqttBroker.published().stream().noneMatch(m -> m[1].contains("\"u\":\"m2\"")));
    }

    @Test
    public void settingsAreStoredAndRead() {
        GfConfig config = GfConfig.getInstance();
        // getCameraFace reads 1 until the rear camera is chosen, and 0 after that.
        assertEquals("front camera unless the rear one is chosen", 1, config.getCameraFace(app()));
        config.setHouCamera(app(), true);
        assertEquals(0, config.getCameraFace(app()));
        config.setSmartSleep(app(), true);
        // Each setter both stores its value and updates the flag held in memory, which
        // isSmartSleep and isCheckZuoBi read.
        assertTrue(config.getSmartSleep(app()) && config.isSmartSleep());
        config.setZuoBiJianCe(app(), true);
        assertTrue(config.getZuoBiJianCe(app()) && config.isCheckZuoBi());
        config.setBarCodeMode(app(), 4);
        // initBarCodeMode loads the stored mode into memory, where getBarCodeMode reads it.
        config.initBarCodeMode(app());
        assertEquals(4, config.getBarCodeMode());
        // Each call adds one to the stored count, so two calls in a fresh app read 2.
        config.addSuccTimes(app());
        config.addSuccTimes(app());
        assertEquals(2, config.getSuccTimes(app()));
    }
}
