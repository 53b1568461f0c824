/*
 * Covers the VIP menu, the member page (GfFragmentActivityFactory hosting
 * QDGroupListViewFragment), its rows, and two other screens that lead to it. vipPage() launches
 * the page and waits until the member details arrive from MemberService, so row taps only happen
 * after that asynchronous load. The account number is FACE_GROUP_ID without its first two
 * characters, which lets tests look the account up in MemberService. Leaving the page for another
 * page must not trigger a member check, but closing it must; memberChecks() counts check-anzhuo
 * requests to tell these apart.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralroto.door.AppTest;
import com.ralroto.door.R;
import com.ralroto.stubs.servers.MemberService;
import com.ralroto.stubs.servers.ServersListener;

import org.junit.Before;
import org.junit.Test;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The VIP menu, the VIP page and its rows, and the screens that show it. */
public class VipTest extends AppTest {
    private GfMainActivity main;

    @Before
    public void member() throws Exception {
        logout();
        MemberService.reset();
        main = start();
    }

    private Activity vipPage() throws Exception {
        Activity page = launch(GfFragmentActivityFactory.class,
                GfFragmentActivityFactory.of(app(), QDGroupListViewFragment.class));
        waitFor("member details", () -> texts(page.getWindow().getDecorView()).contains("会员号"));
        return page;
    }

    private void tapRow(Activity page, String row) {
        tap(page.getWindow().getDecorView(), row);
    }

    /**
     * Counts every check-anzhuo request logged so far; tests compare the count before and after an
     * action instead of relying on an absolute value.
     */
    private static long memberChecks() {
        return ServersListener.requests().stream().filter(r -> r.contains("check-anzhuo")).count();
    }

    @Test
    public void vipMenuAsksToLogInThenOpensTheVipPage() throws Exception {
        main.findViewById(R.id.buttonhelp).performClick();
        // dialog() can still be null right after the click, so the wait checks it before reading
        // its texts.
        waitFor("login choice", () -> dialog() != null && texts(dialog()).contains("注册/登录VIP"));

        GfVars.ins().set("PHONE", "13900001111");
        main.findViewById(R.id.buttonhelp).performClick();
        assertEquals(QDGroupListViewFragment.class.getName(), page(next(main)));
    }

    @Test
    public void vipPageListsTheMembersDetailsFromTheMemberService() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        Activity page = vipPage();
        // A FACE_GROUP_ID such as "ab17" gives account number 17.
        int number = Integer.parseInt(GfVars.ins().get("FACE_GROUP_ID").substring(2));
        String shown = texts(page.getWindow().getDecorView());
        // The page must show the account number, the bound phone, an offer to bind, and the unpaid
        // state.
        assertTrue(shown, shown.contains(String.valueOf(number))
                && shown.contains("已绑定：13900001111") && shown.contains("去绑定") && shown.contains("未付费"));
        assertEquals("13900001111", MemberService.account(number).get("phone"));
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        Activity page = vipPage();
        tapRow(page, "设备号");
        assertTrue(texts(dialog()).contains(GfVars.ins().get("DEVID")));
        tapRow(page, "协议与隐私政策");
        assertTrue(page(next(page)).startsWith("隐私政策 https://www.vendor.example/blog/?p=850"));

        String[][] rows = {{"购买/续费", "xufei-anzhuo-myie.php?jump=buy-anzhuo-facedoor&phone=13900001111"},
                {"评论", "pinlun-anzhuo-myie.php?phone=13900001111"}, {"分销", "jump=fenxiao&phone=13900001111"}};
        // Each row gets a fresh page because tapping it finishes the page. The page is destroyed
        // by hand and the check count compared, which proves that leaving for another page does
        // not re-check the member.
        for (String[] row : rows) {
            long checks = memberChecks();
            page = vipPage();
            tapRow(page, row[0]);
            assertTrue(row[0], page(next(page)).contains(row[1]));
            assertTrue("leaving for the page closes the VIP page", page.isFinishing());
            controllerOf(page).pause().stop().destroy();
            assertEquals("no member check when leaving for a page", checks, memberChecks());
        }
    }

    @Test
    public void exitAccountLogsOutAndAsksToLogIn() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        Activity page = vipPage();
        tapRow(page, "退出账号");
        // Logging out empties PHONE and marks FACE_GROUP_ID as "deleted", closes the page and
        // shows the login choice.
        assertEquals("", GfVars.ins().get("PHONE"));
        assertEquals("deleted", GfVars.ins().get("FACE_GROUP_ID"));
        assertTrue(page.isFinishing());
        assertTrue(texts(dialog()).contains("注册/登录VIP"));
    }

    @Test
    public void deleteAccountAfterConfirmDeletesItOnTheServer() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        Activity page = vipPage();
        tapRow(page, "删除账号");
        // Cancelling leaves the single server account in place; only confirming deletes it, after
        // which local state is cleared just as on logout.
        tap(dialog(), "取消");
        assertEquals(1, MemberService.accountCount());
        tapRow(page, "删除账号");
        tap(dialog(), "删除");
        waitFor("deletion", () -> MemberService.accountCount() == 0 && page.isFinishing());
        assertEquals("", GfVars.ins().get("PHONE"));
        assertEquals("deleted", GfVars.ins().get("FACE_GROUP_ID"));
    }

    @Test
    public void bindsAPhoneUnlessAnotherAccountHasIt() throws Exception {
        // Another device already owns 13900002222, so binding it must fail with a dialog, while
        // 13900003333 succeeds and closes the page; the wait accepts either outcome.
        MemberService.createAccount("13900002222", "", "", "other-device");
        GfVars.ins().set("WXUNIONID", "wx-1");
        GfVars.ins().set("WXNICK", "小明");
        Activity page = vipPage();
        for (String phone : new String[]{"13900002222", "13900003333"}) {
            tapRow(page, "手机号");
            ((EditText) dialog().getWindow().getDecorView().findViewWithTag("phone")).setText(phone);
            tap(dialog(), "确定");
            waitFor("reply", () -> page.isFinishing() || texts(dialog()).contains("绑定失败"));
        }
        assertTrue(page.isFinishing());
        assertEquals("13900003333", GfVars.ins().get("PHONE"));
        int number = Integer.parseInt(GfVars.ins().get("FACE_GROUP_ID").substring(2));
        assertEquals("13900003333", MemberService.account(number).get("phone"));
        // After a successful bind, the main activity opens the VIP page again.
        assertEquals(QDGroupListViewFragment.class.getName(), page(next(main)));
    }

    @Test
    public void bindsWeChat() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        Activity page = vipPage();
        Wechat.setClientAccount("wx-9", "小红", "2");
        tapRow(page, "微信");
        waitFor("binding", () -> "wx-9".equals(GfVars.ins().get("WXUNIONID")) && page.isFinishing());
        int number = Integer.parseInt(GfVars.ins().get("FACE_GROUP_ID").substring(2));
        assertEquals("wx-9", MemberService.account(number).get("weixinuid"));
    }

    @Test
    public void backKeyIsIgnoredAndClosingChecksTheMemberAgain() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        Activity page = vipPage();
        // Both the down and up events of the back key are dispatched, yet the page must stay open;
        // only the close row finishes it, and after destruction a new member check must be
        // requested.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        long checks = memberChecks();
        tapRow(page, "关闭");
        assertTrue(page.isFinishing());
        controllerOf(page).pause().stop().destroy();
        waitFor("member check", () -> memberChecks() > checks);
    }

    @Test
    public void emptyViewOpensTheVipPage() throws Exception {
        // The empty view is launched as an activity; its link opens the VIP page and finishes it,
        // while its close row only finishes it.
        Activity empty = launch(QDEmptyViewFragment.class);
        tap(empty.getWindow().getDecorView(), "我的会员信息");
        assertEquals(QDGroupListViewFragment.class.getName(), page(next(empty)));
        assertTrue(empty.isFinishing());
        Activity closed = launch(QDEmptyViewFragment.class);
        tap(closed.getWindow().getDecorView(), "关闭");
        assertTrue(closed.isFinishing());
    }

    @Test
    public void memberActivityShowsTheVipPage() throws Exception {
        GfVars.ins().set("PHONE", "13900001111");
        // MemberFragmentActivity must load the same member details as the VIP page.
        Activity member = launch(MemberFragmentActivity.class);
        waitFor("member details", () -> texts(member.getWindow().getDecorView()).contains("会员号"));
    }
}
