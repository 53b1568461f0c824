// Stand-in for ShareSDK's WeChat platform (social sign-in library, not served by any registry).
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/**
 * The WeChat client is played by whoever drives the app (a run or a test): it sets the account
 * the client is logged in with. With no account the device behaves as one without WeChat.
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    private static String[] clientAccount;

    public static synchronized void setClientAccount(String unionid, String nickname, String sex) {
        clientAccount = new String[]{unionid, nickname, sex};
    }

    public static synchronized void clearClientAccount() {
        clientAccount = null;
    }

    @Override
    protected HashMap<String, Object> signIn(PlatformDb db) throws Throwable {
        String[] account;
        synchronized (Wechat.class) {
            account = clientAccount;
        }
        if (account == null) {
            throw new WechatClientNotExistException();
        }
        HashMap<String, Object> user = new HashMap<>();
        user.put("unionid", account[0]);
        user.put("nickname", account[1]);
        user.put("sex", account[2]);
        for (String key : user.keySet()) {
            db.put(key, (String) user.get(key));
        }
        return user;
    }
}
