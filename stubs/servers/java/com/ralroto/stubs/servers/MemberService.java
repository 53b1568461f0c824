// Stands in for the member/billing service on hosts shop.app-vendor.example and
// shop.vendor.example (one shared state), as GfMainActivity, MainActivity and
// QDGroupListViewFragment call it: /vip/check-anzhuo-3d-v2.php, /vip/when-to-jump.php,
// /vip/detail.php, /vip/delete-user.php, /vip/bind-phone.php and /vip/bind-weixin.php.
// Billing is not modelled: every account is unpaid. Replies use the app's HTTP client format
// {"code":0,"msg":"ok","data":{...}}; an error is {"code":<non-zero>,"msg":"<text shown to
// the user>","data":null}. Error codes: 1 bad or missing parameter, 2 account not found,
// 3 phone or WeChat id already bound to another account, 404 unknown path.
package com.ralroto.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MemberService {
    static final int FIRST_USER_ID = 1001;

    private static final class Account {
        final int userId;
        String phone = "", weixinuid = "", weixinnick = "", devid = "";

        Account(int userId) {
            this.userId = userId;
        }
    }

    /** Guarded by MemberService.class. */
    private static final Map<Integer, Account> ACCOUNTS = new LinkedHashMap<>();
    private static int nextUserId = FIRST_USER_ID;

    private MemberService() {
    }

    public static synchronized void reset() {
        ACCOUNTS.clear();
        nextUserId = FIRST_USER_ID;
    }

    /** Makes an account as detail.php would on first sight; returns its member number. */
    public static synchronized int createAccount(String phone, String weixinuid, String weixinnick, String devid) {
        Account a = create(devid);
        a.phone = Http.clean(phone);
        a.weixinuid = Http.clean(weixinuid);
        a.weixinnick = Http.clean(weixinnick);
        return a.userId;
    }

    /** The account as the User JSON fields (all strings), or null when there is none. */
    public static synchronized Map<String, String> account(int userId) {
        Account a = ACCOUNTS.get(userId);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        user(a).forEach((k, v) -> m.put(k, String.valueOf(v)));
        m.put("devid", a.devid);
        return m;
    }

    public static synchronized int accountCount() {
        return ACCOUNTS.size();
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = Http.params(ex);
        String path = ex.getRequestURI().getPath();
        Object[] reply; // {code, msg, data}
        synchronized (MemberService.class) {
            reply = switch (path) {
                case "/vip/check-anzhuo-3d-v2.php" -> check(p);
                case "/vip/when-to-jump.php" -> whenToJump(p);
                case "/vip/detail.php" -> detail(p);
                case "/vip/delete-user.php" -> delete(p);
                case "/vip/bind-phone.php" -> bind(p, true);
                case "/vip/bind-weixin.php" -> bind(p, false);
                default -> fail(404, "接口不存在：" + path);
            };
        }
        Http.json(ex, 200, Http.obj("code", reply[0], "msg", reply[1], "data", reply[2]));
    }

    private static Object[] check(Map<String, String> p) {
        Account a = byIdentity(p);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("expired", a != null ? 3 : 0);
        d.put("title", "需要购买");
        d.put("detail", a != null ? "会员号 " + a.userId + " 未付费，购买后可继续使用。" : "本设备未登录会员，也未购买，购买后可长期使用。");
        d.put("tobuy", "去买");
        d.put("tomember", "已买");
        return ok(d);
    }

    private static Object[] whenToJump(Map<String, String> p) {
        String raw = Http.clean(p.get("count"));
        int count;
        try {
            count = raw.isEmpty() ? 0 : Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return fail(1, "参数错误：count 不是数字");
        }
        // Unpaid device: ask again after 30 s the first time, then every 5 s.
        return ok(Http.obj("jump", count <= 0 ? 30 : 5));
    }

    private static Object[] detail(Map<String, String> p) {
        Account a = byIdentity(p);
        String devid = Http.clean(p.get("devid"));
        if (a == null && !devid.isEmpty()) {
            a = find("devid", devid);
        }
        if (a == null) {
            if (devid.isEmpty() && Http.clean(p.get("phone")).isEmpty() && Http.clean(p.get("weixinuid")).isEmpty()) {
                return fail(1, "参数错误：缺少设备号");
            }
            a = create(devid);
            a.phone = Http.clean(p.get("phone"));
            a.weixinuid = Http.clean(p.get("weixinuid"));
            a.weixinnick = a.weixinuid.isEmpty() ? "" : Http.clean(p.get("weixinnick"));
        }
        return ok(user(a));
    }

    private static Object[] delete(Map<String, String> p) {
        Account a = byIdentity(p);
        String devid = Http.clean(p.get("devid"));
        if (a == null && !devid.isEmpty()) {
            a = find("devid", devid);
        }
        if (a == null) {
            return fail(2, "没有找到该会员，无法删除");
        }
        ACCOUNTS.remove(a.userId);
        return ok(user(a));
    }

    private static Object[] bind(Map<String, String> p, boolean phone) {
        int userId;
        try {
            userId = Integer.parseInt(Http.clean(p.get("userid")));
        } catch (NumberFormatException e) {
            return fail(1, "参数错误：会员号无效");
        }
        Account a = ACCOUNTS.get(userId);
        if (a == null) {
            return fail(2, "会员号 " + userId + " 不存在，请先登录会员");
        }
        String key = phone ? "phone" : "weixinuid", value = Http.clean(p.get(key));
        if (value.isEmpty()) {
            return fail(1, phone ? "参数错误：手机号为空" : "参数错误：微信号为空");
        }
        Account other = find(key, value);
        if (other != null && other != a) {
            return fail(3, (phone ? "该手机号" : "该微信") + "已绑定其他会员（会员号 " + other.userId + "）");
        }
        if (phone) {
            a.phone = value;
        } else {
            a.weixinuid = value;
            a.weixinnick = Http.clean(p.get("weixinnick"));
        }
        return ok(Http.obj("userid", a.userId));
    }

    /** The account named by a non-empty phone, else by a non-empty weixinuid. */
    private static Account byIdentity(Map<String, String> p) {
        String phone = Http.clean(p.get("phone")), wx = Http.clean(p.get("weixinuid"));
        Account a = phone.isEmpty() ? null : find("phone", phone);
        return a != null || wx.isEmpty() ? a : find("weixinuid", wx);
    }

    private static Account find(String field, String value) {
        for (Account a : ACCOUNTS.values()) {
            String v = field.equals("phone") ? a.phone : field.equals("weixinuid") ? a.weixinuid : a.devid;
            if (v.equals(value)) {
                return a;
            }
        }
        return null;
    }

    private static Account create(String devid) {
        Account a = new Account(nextUserId++);
        a.devid = Http.clean(devid);
        ACCOUNTS.put(a.userId, a);
        return a;
    }

    private static Map<String, Object> user(Account a) {
        return Http.obj("userId", a.userId, "weixinuid", a.weixinuid, "weixinnick", a.weixinnick,
                "phone", a.phone, "expireTime", "", "type", "未付费", "expired", 3, "specCode", "unpaid");
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "ok", data};
    }

    private static Object[] fail(int code, String msg) {
        return new Object[]{code, msg, null};
    }
}
