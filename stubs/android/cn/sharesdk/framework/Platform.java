// Stand-in for ShareSDK's Platform (social sign-in library, not served by any registry).
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    /** The action passed to the listener for showUser. */
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the signed-in account; the argument is accepted for compatibility. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** The stand-in has no web sign-in to fall back on, so the choice changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs the user in and reports on a worker thread: onComplete with the user fields, or
     * onError with the reason the sign-in failed.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Thread(() -> {
            HashMap<String, Object> user;
            try {
                user = signIn(db);
            } catch (Throwable t) {
                if (l != null) {
                    l.onError(this, ACTION_USER_INFOR, t);
                }
                return;
            }
            if (l != null) {
                l.onComplete(this, ACTION_USER_INFOR, user);
            }
        }, "ShareSDK-showUser").start();
    }

    /** Fills db with the signed-in account and returns the user fields. */
    protected abstract HashMap<String, Object> signIn(PlatformDb db) throws Throwable;
}
