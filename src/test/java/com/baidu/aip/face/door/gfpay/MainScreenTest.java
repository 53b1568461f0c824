/*
 * Exercises GfMainActivity's settings, menu buttons, back key and pause handling. press() clicks a
 * button and runs the main looper so that the resulting dialog or started activity exists before
 * it is inspected. Settings persist in GfVars and in the gfMemberFace shared preferences beyond
 * one activity, which the settings test uses by launching a second instance to read them back.
 * Menus that need a login show the login choice until login() writes a phone and WeChat identity;
 * the relay settings also compare the WeChat account signed in through the Wechat class against
 * the stored WXUNIONID.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.RtspTestActivity;
import com.ralroto.door.AppTest;
import com.ralroto.door.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its settings, buttons and menus. */
public class MainScreenTest extends AppTest {
    private GfMainActivity main;

    @Before
    public void mainScreen() throws Exception {
        logout();
        main = start();
    }

    private void press(int button) {
        main.findViewById(button).performClick();
        // A click can leave work posted on the main thread; idling the looper lets the dialogs and
        // activity starts it triggers happen before the test looks for them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes the login state straight into GfVars without any login route; wx-1 is the id the
     * relay permission check later compares against.
     */
    private void login() {
        GfVars.ins().set("PHONE", "13900001111");
        GfVars.ins().set("WXUNIONID", "wx-1");
        GfVars.ins().set("WXNICK", "小明");
    }

    @Test
    public void settingsAreStoredAndShownAgain() throws Exception {
        main.findViewById(R.id.houCamera).performClick();
        main.findViewById(R.id.smartSleep).performClick();
        main.findViewById(R.id.zuoBiJianCe).performClick();
        ((Spinner) main.findViewById(R.id.spinnerBarCode)).setSelection(3);
        ((SeekBar) main.findViewById(R.id.livenessSeekBar)).setProgress(500000);
        ShadowLooper.idleMainLooper();
        assertEquals("活体检测阈值：0.5", text(main, R.id.textLiveness));
        assertEquals(0.5f, app().getSharedPreferences("gfMemberFace", Context.MODE_PRIVATE).getFloat("gfLiveness", 0), 0);

        // A fresh instance must restore each checkbox and the spinner from storage, and GfConfig
        // must report camera face 0 now that houCamera is checked.
        GfMainActivity again = launch(GfMainActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.houCamera)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.smartSleep)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.zuoBiJianCe)).isChecked());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerBarCode)).getSelectedItemPosition());
        assertEquals(0, GfConfig.getInstance().getCameraFace(again));
        assertTrue(GfConfig.getInstance().isCheckZuoBi());
    }

    @Test
    public void manageMenuOpensItsPagesAndRelaySettingsForTheBoundWeChatOnly() throws Exception {
        press(R.id.manage_button);
        assertTrue("login first", texts(dialog()).contains("注册/登录VIP"));

        login();
        press(R.id.manage_button);
        tap(dialog(), "刷脸记录");
        assertEquals("刷脸历史记录 https://www.vendor-two.example/wlwkzhi/jilumember/?version=2&devid=door", page(next(main)));
        press(R.id.manage_button);
        tap(dialog(), "管理人脸");
        assertEquals("管理人脸 https://www.vendor-two.example/wlwkzhi/facemember-partner/list.php?devid=door&appid=YOUR_APP_ID", page(next(main)));

        // The WeChat account signed in here (wx-2) differs from the stored wx-1, so the relay item
        // must refuse. Only after the Wechat account is switched to wx-1 does it open the page.
        // Both outcomes wait because the WeChat check is asynchronous.
        Wechat.setClientAccount("wx-2", "别人", "1");
        press(R.id.manage_button);
        tap(dialog(), "设置转发网址接口");
        waitFor("refusal", () -> "权限校验失败。需用账号绑定的微信登录才能进行本设置。".equals(ShadowToast.getTextOfLatestToast()));
        Wechat.setClientAccount("wx-1", "小明", "1");
        press(R.id.manage_button);
        tap(dialog(), "设置转发网址接口");
        waitFor("relay settings", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("设置转发接口 https://api7.vendor-one.example/wlwkzhi/facemember-partner/set-relay.php?groupid=door", page(next(main)));

        // With no stored WeChat id at all, a different refusal toast is shown immediately, with no
        // WeChat sign-in.
        GfVars.ins().remove("WXUNIONID");
        press(R.id.manage_button);
        tap(dialog(), "设置转发网址接口");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("只有用微信登录后才有权设置"));
    }

    @Test
    public void helpMenuAndPrivacyPage() {
        press(R.id.lishi_button);
        tap(dialog(), "帮助");
        assertEquals("帮助 https://www.vendor-one.example/blog/?cat=27", page(next(main)));
        press(R.id.lishi_button);
        tap(dialog(), "使用交流");
        assertEquals("使用交流 https://forum-three.example/forum.php?mod=forumdisplay&fid=43&&mobile=2", page(next(main)));
        press(R.id.gfshare_button);
        assertEquals("隐私政策 https://www.vendor-one.example/blog/?p=850", page(next(main)));
    }

    @Test
    public void distributionAndBuyPagesNeedALogin() {
        press(R.id.kaoqin_button);
        assertTrue(texts(dialog()).contains("注册/登录VIP"));
        press(R.id.zhaoshang_button);
        assertTrue(texts(dialog()).contains("微信一键注册/登录VIP。"));
        // Neither button may start an activity while logged out; they only show the login choice.
        assertNull(shadowOf(main).getNextStartedActivity());

        login();
        press(R.id.kaoqin_button);
        // DEVID is read back from GfVars rather than fixed, and the nickname appears
        // percent-encoded in the address.
        assertEquals("分销 https://shop.vendor-one.example/vip/xufei-anzhuo-myie.php?jump=fenxiao&phone=13900001111&apptoken=YOUR_APP_TOKEN&product=androidfacedoor&devid="
                + GfVars.ins().get("DEVID") + "&weixinuid=wx-1&weixinnick=%E5%B0%8F%E6%98%8E", page(next(main)));
        press(R.id.zhaoshang_button);
        String buy = page(next(main));
        assertTrue(buy, buy.startsWith("购买MyIE会员 https://shop.example/vip/buy-anzhuo-myie.php?") && buy.contains("phone=13900001111")
                && buy.contains("devid=" + GfVars.ins().get("DEVID")) && buy.contains("channel=hw&versioncode=22"));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press only shows a toast. Three seconds later the second press is outside the
        // two-second window, so it counts as a new first press and does not finish. The third
        // press comes within the window and finishes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheForegroundIsTold() {
        // Clearing earlier toasts makes the null check below mean that this pause produced none.
        ShadowToast.reset();
        controllerOf(main).pause();
        // Idling for a second lets work posted with a delay of up to that long run before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("still in the foreground", ShadowToast.getTextOfLatestToast());

        controllerOf(main).resume();
        // The shadow ActivityManager is given a single process entry for this package with
        // IMPORTANCE_CACHED, so the next pause sees the app as no longer in the foreground and
        // shows the background notice.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        controllerOf(main).pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已进入后台运行"));
    }

    @Test
    public void rtspTestScreenOpens() {
        // The RTSP test screen only has to open and show its title.
        assertTrue(texts(launch(RtspTestActivity.class).getWindow().getDecorView()).contains("RTSP 测试"));
    }
}
