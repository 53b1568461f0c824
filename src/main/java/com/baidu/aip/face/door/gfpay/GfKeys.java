/*
 * Constant keys and URL templates for the pay and member screens. The plain string constants serve
 * as storage keys, for example in GfVars.get and set, and as intent extras. Each URL template is
 * filled with String.format, so the arguments must match its placeholders in order and in type.
 * Templates that start with "/" are paths without a host, so a base must be put in front of them;
 * the others already include URL_PAY_BASE or a full host. PRODUCTNAME and SHOWNAME are joined into
 * the templates when the class is compiled.
 */
package com.baidu.aip.face.door.gfpay;

public class GfKeys  extends GfChannel{
    /**
     * GfLog.d only writes to Logcat while this is true, so with false every debug line is dropped.
     */
    public static final boolean DEBUG = false;
    /**
     * Tag used by GfLog and by GfVars when a preference commit fails.
     */
    public static final String LOGTAG = "gfgf";
    public static final String EXTRA_OPEN_ACTIVITY = "EXTRA_OPEN_ACTIVITY";//用户启动哪个activity
    public static final String FACE_URL = "FACE_URL";
    public static final String FACE_GROUP_ID = "FACE_GROUP_ID";
    public static final String FACE_DEV_ID = "FACE_DEV_ID";
    public static final String AUDITCODE = "AUDITCODE";
    public static final String COUNTRYCODE = "COUNTRYCODE";
    public static final String PHONE = "PHONE";
    public static final String DEVID = "DEVID";
    public static final String STARTIME = "STARTIME";
    public static final String JUMPXIEYI = "JUMPXIEYI";
    public static final String JUMPEDXIEYI = "JUMPEDXIEYIV2";
    public static final String OPEN_VIP = "OPEN_VIP";
    //微信用户信息用到的字段
    public static final String WXUNIONID = "WXUNIONID";
    public static final String WXNICK = "WXNICK";
    public static final String WXGENDER = "WXGENDER";
    public static final String NONE = "NONE";
    //弹出对话框用到的key
    public static final String JUMPED_DLG = "JUMPED_DLG";
    public static final String NOT_JUMPDLG = "NOT_JUMPDLG";
    public static final int VERSIONCODE = 22;
    public static final String SHOPID = "15";
    public static final String MYIENAME = "androidmyie";
    public static final String PRODUCTNAME = "androidfacedoor";
    public static final String SHOWNAME = "MyIE刷脸识会员";
    public static final String URL_PAY_BASE = "https://shop.vendor.example";
    /**
     * Takes four arguments in order: an int count for %d, then the channel, devid and start time
     * strings.
     */
    public static final String URL_WHEN_TO_JUMP = "/vip/when-to-jump.php?count=%d&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&channel=%s&devid=%s&starttime=%s";
    public static final String URL_AGREEMENT = "https://www.vendor.example/blog/?p=850";
    public static final String URL_APP_XIEYI = "https://www.vendor.example/blog/?p=850";
    /**
     * Takes seven strings in order: countrycode, phone, devid, language, local, channel and
     * weixinuid.
     */
    public static final String URL_CHECK_USER = "/vip/check-anzhuo-3d-v2.php?countrycode=%s&phone=%s&devid=%s&apptoken=YOUR_APP_TOKEN&language=%s&local=%s&product="+PRODUCTNAME+"&channel=%s&weixinuid=%s&realid="+PRODUCTNAME+"&showname="+SHOWNAME;
    /**
     * Already absolute; takes phone, devid and weixinuid, for example String.format(URL_DEL_USER,
     * phone, devid, uid).
     */
    public static final String URL_DEL_USER = URL_PAY_BASE+"/vip/delete-user.php?phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s";
    public static final String URL_DETAIL_USER = "/vip/detail.php?phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s&weixinnick=%s";
    public static final String URL_FENXIAO = URL_PAY_BASE+"/vip/xufei-anzhuo-myie.php?jump=fenxiao&phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s&weixinnick=%s";
    public static final String URL_PINLUN = URL_PAY_BASE+"/vip/pinlun-anzhuo-myie.php?phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s&weixinnick=%s";
    /**
     * Takes seven arguments, and the fifth (versioncode) is %d, so it must be an integer or format
     * throws IllegalFormatConversionException.
     */
    public static final String URL_BUY = URL_PAY_BASE+"/vip/buy-anzhuo-myie.php?jump=buy-anzhuo-facedoor&apptoken=YOUR_APP_TOKEN&phone=%s&countrycode=%s&product="+PRODUCTNAME+"&devid=%s&channel=%s&versioncode=%d&weixinuid=%s&weixinnick=%s";
    public static final String URL_XUFEI = URL_PAY_BASE+"/vip/xufei-anzhuo-myie.php?jump=buy-anzhuo-facedoor&phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s&weixinnick=%s";
    public static final String URL_HELP = "https://www.vendor.example/blog/?cat=27";
    public static final String URL_FORUM = "https://community.example/forum.php?mod=forumdisplay&fid=43&&mobile=2";
    /**
     * Absolute and takes only the group id, as does URL_RELAY below.
     */
    public static final String URL_SET_RELAY = "https://api7.vendor.example/wlwkzhi/facemember-partner/set-relay.php?groupid=%s";
    public static final String URL_RELAY = "https://api7.vendor.example/dueros/facemember-get-relay.php?groupid=%s";
    /**
     * The final %d is userid, so it needs an integer argument; URL_BIND_WEIXIN below has the same
     * order.
     */
    public static final String URL_BIND_PHONE = "/vip/bind-phone.php?phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s&weixinnick=%s&userid=%d";
    public static final String URL_BIND_WEIXIN = "/vip/bind-weixin.php?phone=%s&apptoken=YOUR_APP_TOKEN&product="+PRODUCTNAME+"&devid=%s&weixinuid=%s&weixinnick=%s&userid=%d";
    /**
     * Has no placeholders, so it is used as is.
     */
    public static final String URL_ADD_MEMBER_BASE = "https://api7.vendor.example/wlwkzhi/jilumember/insertbasemember.php";



}
