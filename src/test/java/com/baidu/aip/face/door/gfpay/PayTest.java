/*
 * Sets up a logged-in but unpaid member against MemberService with the camera permission granted,
 * and waits until the start-up member check has filled _dataCheckVip. The detect button then
 * passes a chain of gates in order: camera permission, the licence state on GroupID, login, and
 * finally the pay state from the last member reply. reply() feeds a parsed DataCheckVip into
 * savePayData by reflection, so tests can set the pay state directly without the server.
 */
package com.baidu.aip.face.door.gfpay;

import android.Manifest;
import android.app.Dialog;

import com.baidu.aip.face.door.DetectActivity;
import com.baidu.aip.face.door.GroupID;
import com.google.gson.Gson;
import com.ralroto.door.AppTest;
import com.ralroto.door.R;
import com.ralroto.stubs.servers.MemberService;
import com.ralroto.stubs.servers.ServersListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay prompt of the unpaid member service and the gates of the detect button. */
public class PayTest extends AppTest {
    private GfMainActivity main;

    @Before
    public void unpaidMember() throws Exception {
        logout();
        // Clearing the member accounts and the request log keeps data from earlier tests out of
        // these assertions.
        MemberService.reset();
        ServersListener.clearRequests();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        GfVars.ins().set("PHONE", "13900001111");
        GfVars.ins().set("COUNTRYCODE", "86");
        main = start();
        // _dataCheckVip stays null until the first member reply is saved, and every test relies on
        // it being present.
        waitFor("member check", () -> main._dataCheckVip != null);
    }

    private Dialog detect() {
        main.findViewById(R.id.detect_button).performClick();
        return dialog();
    }

    private void reply(String json) throws Exception {
        Method save = GfMainActivity.class.getDeclaredMethod("savePayData", DataCheckVip.class);
        save.setAccessible(true);
        save.invoke(main, new Gson().fromJson(json, DataCheckVip.class));
    }

    @Test
    public void startChecksTheMemberAndAsksWhenToCheckAgain() throws Exception {
        // After the member check the app asks when-to-jump and plans the next check on timer; for
        // this unpaid member NOT_JUMPDLG stays 0.
        waitFor("the next check planned from when-to-jump", () -> main.timer != null);
        assertTrue(ServersListener.requests().stream().anyMatch(r -> r.contains("when-to-jump")));
        assertEquals(0, GfVars.ins().getInt("NOT_JUMPDLG"));
    }

    @Test
    public void unpaidDetectShowsThePayPromptWithItsThreeWaysOut() throws Exception {
        String prompt = texts(detect());
        assertTrue(prompt, prompt.contains("需要购买") && prompt.contains("去买") && prompt.contains("已买"));
        // Showing the prompt sets JUMPED_DLG to 1. The buy choice opens the buy page with phone,
        // country code, DEVID and the channel fields in its address.
        assertEquals(1, GfVars.ins().getInt("JUMPED_DLG"));
        tap(dialog(), "去买");
        assertEquals("会员登录成功", ShadowToast.getTextOfLatestToast());
        String buy = page(next(main));
        assertTrue(buy, buy.contains("phone=13900001111&countrycode=86") && buy.contains("&devid=" + GfVars.ins().get("DEVID"))
                && buy.contains("&channel=hw&versioncode=22"));

        detect();
        tap(dialog(), "已买");
        assertEquals(QDGroupListViewFragment.class.getName(), page(next(main)));

        // Cancelling the prompt does not dismiss the issue quietly: a follow-up dialog says
        // purchase is required, and no activity is started.
        detect().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(dialog()).contains("需购买才能使用"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detectChecksCameraThenLicenceThenLoginThenPay() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        Dialog before = dialog();
        main.findViewById(R.id.detect_button).performClick();
        assertEquals("请允许摄像头权限后再试。", ShadowToast.getTextOfLatestToast());
        // With the camera denied, only a toast and a permission request follow; dialog() still
        // returns the same object, which proves no new dialog was shown.
        assertTrue(before == dialog());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(main).getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // mCanWork false makes detect report the licence failure before it checks login or pay.
        GroupID.getInstance().mCanWork = false;
        GroupID.getInstance().mErrorGfShouQuan = "refused";
        assertTrue(texts(detect()).contains("获取授权失败，请续费或联系厂家"));

        GroupID.getInstance().mCanWork = true;
        GfVars.ins().remove("PHONE");
        assertTrue(texts(detect()).contains("注册/登录VIP"));

        GfVars.ins().set("PHONE", "13900001111");
        assertTrue(texts(detect()).contains("需要购买"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A saved reply with expired 1 lets detect through to DetectActivity.
        reply("{\"expired\":1,\"title\":\"t\",\"detail\":\"d\",\"tobuy\":\"b\",\"tomember\":\"m\"}");
        main.findViewById(R.id.detect_button).performClick();
        assertEquals(DetectActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void onlyAnUnpaidReplyKeepsThePrompt() throws Exception {
        // Traced replies: expired 5 sets NOT_JUMPDLG to 1; expired 3 sets it back to 0 and
        // replaces the saved title with t3; a reply without a title leaves NOT_JUMPDLG at 0;
        // expired 0 replaces the saved reply again, giving title t0.
        reply("{\"expired\":5,\"title\":\"t\",\"detail\":\"d\",\"tobuy\":\"b\",\"tomember\":\"m\"}");
        assertEquals(1, GfVars.ins().getInt("NOT_JUMPDLG"));
        reply("{\"expired\":3,\"title\":\"t3\",\"detail\":\"d\",\"tobuy\":\"b\",\"tomember\":\"m\"}");
        assertEquals(0, GfVars.ins().getInt("NOT_JUMPDLG"));
        assertEquals("t3", main._dataCheckVip.getTitle());
        reply("{\"expired\":1,\"detail\":\"d\",\"tobuy\":\"b\",\"tomember\":\"m\"}");
        assertEquals("a reply with a missing text is dropped", 0, GfVars.ins().getInt("NOT_JUMPDLG"));
        reply("{\"expired\":0,\"title\":\"t0\",\"detail\":\"d\",\"tobuy\":\"b\",\"tomember\":\"m\"}");
        assertEquals("t0", main._dataCheckVip.getTitle());
        // The stored phone alone is enough for isNotLogined to be false, whatever the pay state.
        assertFalse(main.isNotLogined());
    }
}
