/*
 * Drives the first-start activity through its consent dialog using helpers inherited from AppTest,
 * then checks what agreeing, declining and reading the policy leave in GfVars and which activity
 * starts next. The first test relies on order: its second launch must find the JUMPEDXIEYIV2 flag
 * that agreeing wrote, so no new dialog appears and DEVID and STARTIME keep the values set on the
 * first start.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.Activity;

import com.ralroto.door.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The privacy agreement on first start. */
public class AgreementTest extends AppTest {

    @Test
    public void agreeingStoresConsentOnceAndLaterStartsSkipTheDialog() throws Exception {
        XieyiMainActivity first = launch(XieyiMainActivity.class);
        assertTrue(texts(dialog()).contains("隐私政策"));
        tap(dialog(), "同意");
        assertEquals(1, GfVars.ins().getInt("JUMPEDXIEYIV2"));
        String devid = GfVars.ins().get("DEVID");
        String startTime = GfVars.ins().get("STARTIME");
        // DEVID must be exactly 32 lowercase hex characters and STARTIME only digits; the message
        // argument prints the actual id if the shape is wrong.
        assertTrue(devid, devid.matches("[0-9a-f]{32}"));
        assertTrue(startTime.matches("\\d+"));
        assertEquals(GfMainActivity.class.getName(), next(first).getComponent().getClassName());

        // ShadowDialog keeps every dialog shown during the test, so the count taken before the
        // second launch proves that launch added none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        XieyiMainActivity later = launch(XieyiMainActivity.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(GfMainActivity.class.getName(), next(later).getComponent().getClassName());
        assertEquals(devid, GfVars.ins().get("DEVID"));
        assertEquals(startTime, GfVars.ins().get("STARTIME"));
    }

    @Test
    public void disagreeingOffersToChooseAgainOrToExit() {
        launch(XieyiMainActivity.class);
        // Declining does not finish the activity; it replaces the dialog with an
        // exit-or-choose-again popup. Choosing again must bring back the agree dialog while the
        // consent flag stays 0.
        tap(dialog(), "不同意");
        String popup = texts(dialog());
        assertTrue(popup, popup.contains("不同意协议可退出本软件") && popup.contains("退出软件"));
        tap(dialog(), "重新选择");
        assertTrue(texts(dialog()).contains("同意"));
        assertEquals(0, GfVars.ins().getInt("JUMPEDXIEYIV2"));
    }

    @Test
    public void readingThePolicyOpensItAndClosingItAsksAgain() throws Exception {
        XieyiMainActivity xieyi = launch(XieyiMainActivity.class);
        tap(dialog(), "阅读隐私政策");
        Activity policy = launchNext(xieyi);
        // The expected string pairs the page title with its address, in the form page() reports
        // them.
        assertEquals("用户协议及隐私协议 https://www.app-vendor.example/blog/?p=850", page(policy.getIntent()));
        tap(policy.getWindow().getDecorView(), "关闭");
        // Closing finishes only the policy activity; the consent dialog underneath must still be
        // showing.
        assertTrue(policy.isFinishing());
        assertTrue(texts(dialog()).contains("阅读隐私政策"));
    }
}
