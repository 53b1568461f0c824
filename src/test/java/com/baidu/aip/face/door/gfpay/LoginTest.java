/*
 * Each test starts logged out on the main screen with the login choice popup open, then follows
 * one route: WeChat through the Wechat class, a typed phone, or an audit code. Each test checks
 * what that route stores in GfVars and that success starts the VIP page. WeChat results arrive
 * asynchronously, so those steps poll with waitFor instead of asserting at once. isNotLogined is
 * the shared verdict, and the last test shows that either the _isDingZhi flag on GroupID or a
 * stored WXUNIONID turns it false.
 */
package com.baidu.aip.face.door.gfpay;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.aip.face.door.GroupID;
import com.ralroto.door.AppTest;
import com.ralroto.door.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: the choice popup, WeChat, phone and audit code. */
public class LoginTest extends AppTest {
    private GfMainActivity main;

    @Before
    public void chooseLogin() throws Exception {
        // Logging out before start() means no login stored by an earlier test is present, so the
        // register button opens the login choice.
        logout();
        main = start();
        main.findViewById(R.id.register_button).performClick();
        assertTrue(texts(dialog()).contains("注册/登录VIP"));
    }

    /**
     * The VIP page is not its own activity; it is the generic host GfFragmentActivityFactory with
     * the fragment class name in EXTRA_FRAGMENT, so both the component and the extra must match.
     */
    static boolean opensVipPage(Intent intent) {
        return intent.getComponent().getClassName().endsWith("GfFragmentActivityFactory")
                && QDGroupListViewFragment.class.getName().equals(intent.getStringExtra("EXTRA_FRAGMENT"));
    }

    @Test
    public void weChatSignsInAndOpensTheVipPage() throws Exception {
        // Setting a client account lets the WeChat sign-in succeed as that user; the next test
        // sets none and expects the not-installed toast instead.
        Wechat.setClientAccount("wx-union-1", "小明", "1");
        tap(dialog(), "微信");
        waitFor("WeChat login", () -> "小明".equals(GfVars.ins().get("WXNICK")));
        assertEquals("wx-union-1", GfVars.ins().get("WXUNIONID"));
        // The toast and the VIP page follow the asynchronous sign-in, so wait until an activity
        // has actually been started.
        waitFor("VIP page", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("登录会员成功. 微信昵称：小明", ShadowToast.getTextOfLatestToast());
        assertTrue(opensVipPage(next(main)));
    }

    @Test
    public void withoutWeChatTheUserIsToldAndChoosesAgain() throws Exception {
        tap(dialog(), "微信");
        waitFor("refusal", () -> "失败。未安装微信。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(dialog()).contains("其他方式"));
        assertTrue(main.isNotLogined());
    }

    @Test
    public void phoneLoginStoresPhoneAndCountry() throws Exception {
        tap(dialog(), "其他方式");
        tap(dialog(), "手机号");
        // Confirming with an empty phone shows an error dialog; after closing it, the route has to
        // be chosen again from the first popup.
        tap(dialog(), "确定");
        assertTrue("an empty phone is an error", texts(dialog()).contains("发生错误"));
        tap(dialog(), "关闭");
        tap(dialog(), "其他方式");
        tap(dialog(), "手机号");
        ((EditText) dialog().getWindow().getDecorView().findViewWithTag("phone")).setText("13900001111");
        tap(dialog(), "确定");
        assertEquals("13900001111", GfVars.ins().get("PHONE"));
        assertEquals("86", GfVars.ins().get("COUNTRYCODE"));
        assertFalse(main.isNotLogined());
        assertTrue(opensVipPage(next(main)));
    }

    @Test
    public void auditCodeIsCheckedBeforeItLogsIn() throws Exception {
        tap(dialog(), "其他方式");
        tap(dialog(), "审核码");
        EditText code = editText(dialog());
        tap(dialog(), "确定");
        assertEquals("请填入审核码", ShadowToast.getTextOfLatestToast());
        code.setText("1234");
        tap(dialog(), "确定");
        assertEquals("审核码错误。", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isNotLogined());
        // The code is trimmed before it is compared, so " 4382 " is accepted where "1234" was
        // refused; an empty field gets its own prompt. Success stores AUDITCODE as 1.
        code.setText(" 4382 ");
        tap(dialog(), "确定");
        assertEquals("用审核码登录会员成功.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GfVars.ins().getInt("AUDITCODE"));
        assertTrue(opensVipPage(next(main)));
    }

    @Test
    public void anyStoredLoginOrACustomBuildCountsAsLoggedIn() {
        assertTrue(main.isNotLogined());
        GroupID.getInstance()._isDingZhi = true;
        assertFalse(main.isNotLogined());
        // GroupID.getInstance() returns a shared instance, so the flag is reset at once to keep it
        // from leaking into later assertions.
        GroupID.getInstance()._isDingZhi = false;
        GfVars.ins().set("WXUNIONID", "wx");
        assertFalse(main.isNotLogined());
    }
}
