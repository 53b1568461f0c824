// Stand-in for ShareSDK's "WeChat is not installed" error (library not served).
package cn.sharesdk.wechat.utils;

/** Carries no message, so toString() is the bare class name. */
public class WechatClientNotExistException extends Exception {
}
