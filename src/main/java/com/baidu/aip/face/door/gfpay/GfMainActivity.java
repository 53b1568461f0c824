/*
 * Drives a membership and payment prompt flow on top of the face-door main screen, passing work
 * through EventBus messages. On create it posts a member check and a delay fetch. The server's
 * delay schedules a later check, and a successful check caches the dialog text that the pay prompt
 * shows. The prompt's buttons lead to login choices (WeChat, SMS or a review code) and, once
 * logged in, to a web purchase page or the VIP list. Dialogs are built on the context kept in
 * GfVars, which is set only while this activity is resumed.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.gui.PopupDialog;

import com.baidu.aip.face.door.GroupID;
import com.baidu.aip.face.door.MainActivity;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.exception.ApiException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主对话框实现类
 */
public class GfMainActivity extends MainActivity {
    protected static final String TAG = "gfgf";
    /**
     * Set only by savePayData when the server says a prompt is needed; doJumpDlgAskPay reads it
     * without a null check, so a check must have succeeded first.
     */
    DataCheckVip _dataCheckVip;//缓存的检测会员结果
    private Context _dlgContext;//显示验证的对话框
    /**
     * Cleared by every dialog button and cancel path below.
     */
    private boolean _isDlgKaZhuShowed = false;//验证弹框是否显示了。
    /**
     * Holds only the most recently scheduled delay timer; onDestroy cancels that one.
     */
    Timer timer = null;//延迟弹出定时器
    /**
     * Starts true, so checks run until the delay reply returns 0. It is written from a background
     * callback in the MsgFetchDelay handler and read in the async MsgCheckMember handler.
     */
    private boolean _toJumpAskDlg = true;
    /**
     * Flipped to true once by the first savePayData that caches prompt data, and never reset here.
     */
    boolean _secondCheck = false;//第2次验证了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before doFetchDelay, because its posts are delivered to this
        // activity's own subscriber methods.
        EventBus.getDefault().register(this);
        doFetchDelay();

        ExitApplication.getInstance().addActivity(this);//添加退出
        GfVars.ins().setDlgContext(this);//为以后使用弹出窗口做准备
        GfLog.ins().d("in GfMainActivity");
    }


    @Override
    protected void onResume() {
        // The hijack check gets its resume hook before super, and its pause hook after super in
        // onPause.
        AntiHijackingUtils.getinstance().onResume();
        super.onResume();
        // Dialog context is valid only between onResume and onPause; while paused, callers reading
        // it from GfVars get null.
        GfVars.ins().setDlgContext(this);
    }

    @Override
    protected void onPause() {
        AntiHijackingUtils.getinstance().onPause(this);
        super.onPause();
        GfVars.ins().setDlgContext(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further message delivery; cancelling the timer keeps a pending
        // MsgCheckMember from being posted after destroy.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 双击返回键退出。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so super never sees it; the two-press exit is handled by
        // ClickUtils with a 2000 ms window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ClickUtils.exitBy2Click(2000, this);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRetry() {
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExit() {
        ExitApplication.getInstance().exit();

    }

    /**
     * 发消息检测用户状态，并从服务器取下次检测的延迟时间
     */
    protected void doFetchDelay() {
        // The immediate check runs before any delay is known, because _toJumpAskDlg starts true;
        // the delay reply then schedules the next check.
        MsgCheckMember msgCheckMember = new MsgCheckMember();
        EventBus.getDefault().post(msgCheckMember);
        EventBus.getDefault().post(new MsgFetchDelay());
    }

    /**
     * 从服务器取延迟时间
     *
     * @param msgFetchDelay 消息
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(MsgFetchDelay msgFetchDelay) {
        // The stored JUMPED_DLG value is sent as a count; doJumpDlgAskPay sets it to 1 once a
        // prompt has been shown.
        int nCountJumped = GfVars.ins().getInt(GfKeys.JUMPED_DLG);
        String url = String.format(Locale.getDefault(),
                GfKeys.URL_WHEN_TO_JUMP,
                nCountJumped, "hw", GfVars.ins().get(GfKeys.DEVID), GfVars.ins().get(GfKeys.STARTIME));
        GfLog.ins().d(TAG, url);
        XHttp
                .get(url)
                .timeOut(3000)//设置超时时间
                .retryCount(3)//设置重试次数
                .timeStamp(true)
                .onMainThread(false)//这里设置异步，如果为true回调会主动切换到主线程。
                .execute(new TipRequestCallBack<DataWhenJump>() {
                    @Override
                    public void onSuccess(DataWhenJump response) {
                        // Jump is a delay in seconds. For example, 0 turns off further prompting
                        // for this session, while 60 posts another MsgCheckMember in 60 seconds.
                        int nDelay = response.getJump();
                        if (0 == nDelay) {
                            _toJumpAskDlg = false;
                        } else {
                            _toJumpAskDlg = true;
                            delayJumpAskPay(nDelay);//读取到数据才安排后面的检测
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure nothing is scheduled, so only the check posted at startup
                        // runs.
                        GfLog.ins().e(e);
                    }
                });
    }

    /**
     * 显示其他登录方式的对话框
     *
     * @param strDetail
     * @param strWork   (toBuy或toShowVip)
     */
    protected void otherLogin(String strDetail, String strWork) {
        // Uses the shared dialog context rather than this, so the dialog follows whichever
        // activity last registered itself in GfVars; it is null while paused.
        AlertDialog.Builder iDialog = new AlertDialog.Builder(GfVars.ins().getDlgContext());
        iDialog.setTitle("注册/登录VIP");
        iDialog.setMessage("短信验证码方式请点击:手机号。");
        iDialog.setCancelable(true);
        // The positive slot holds the cancel label and the negative slot holds the phone option;
        // these are only button positions.
        iDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                _isDlgKaZhuShowed = false;
            }
        });
        iDialog.setNegativeButton("手机号", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                _isDlgKaZhuShowed = false;
                // Opens the SMS verification page; on success it calls startActAfterLogin with the
                // same strWork.
                sendCode(GfVars.ins().getDlgContext(), strWork);
                GfLog.ins().event(GfVars.ins().getDlgContext(), "用短信验证码登录", strWork);
            }
        });
        iDialog.setNeutralButton("审核码", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This path leaves _isDlgKaZhuShowed alone; the review-code dialog clears it on
                // cancel or on success.
                showAuditCodeDialog(strWork);
            }
        });
        AlertDialog dlg = iDialog.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                GfLog.ins().d(TAG, "对话框显示了");
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                _isDlgKaZhuShowed = false;
                GfLog.ins().d(TAG, "otherlogin 登录对话框消失了");
            }
        });
        dlg.show();
    }

    /**
     * 弹出审核码对话框
     *
     * @param strWork （toBuy或toShowVip)
     */
    private void showAuditCodeDialog(String strWork) {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(GfVars.ins().getDlgContext());
        builder.setTitle("输入审核码")
                .setPlaceholder("在此输入审核码")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        _isDlgKaZhuShowed = false;
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // The entered text is trimmed before it is compared with the fixed review
                        // code, so spaces around it are ignored.
                        Editable editable = builder.getEditText().getText();
                        if (editable != null && editable.length() > 0) {
                            if (new StringBuilder(editable.length())
                                    .append(editable)
                                    .toString().trim()
                                    .equals("4382")) {
                                // Setting AUDITCODE to 1 makes isNotLogined return false and stops
                                // the periodic member check, because that check is skipped when
                                // AUDITCODE is 1.
                                GfVars.ins().set(GfKeys.AUDITCODE, 1);
                                _isDlgKaZhuShowed = false;
                                Toast.makeText(GfVars.ins().getDlgContext(), "用审核码登录会员成功.", Toast.LENGTH_SHORT).show();
                                GfLog.ins().event(GfVars.ins().getDlgContext(), "用审核码登录", strWork);
                                startActAfterLogin(strWork);
                                // Only the success branch dismisses; a wrong or empty entry keeps
                                // the dialog open for another try and resets AUDITCODE to 0.
                                dialog.dismiss();
                            } else {
                                Toast.makeText(GfVars.ins().getDlgContext(), "审核码错误。", Toast.LENGTH_SHORT).show();
                                GfVars.ins().set(GfKeys.AUDITCODE, 0);
                            }

                        } else {
                            Toast.makeText(GfVars.ins().getDlgContext(), "请填入审核码", Toast.LENGTH_SHORT).show();
                            GfVars.ins().set(GfKeys.AUDITCODE, 0);
                        }

                    }
                })
                .show();
    }


    /**
     * Walks down the ContextWrapper chain until an Activity is found. For example, a theme wrapper
     * around an activity is unwrapped once and the activity is returned. It returns null when no
     * Activity is found or the context is null, since null fails instanceof.
     */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 弹出选择登录方式对话框
     *
     * @param strWork 要去做的事（toBuy或toShowVip）
     */
    protected void dlgChooseLoginType(final String strWork) {
        // The WeChat login needs an Activity to host ShareSDK; the dialog context may be a
        // wrapper, so it is unwrapped first.
        Activity that = getActivityByContext(GfVars.ins().getDlgContext());
        String strDetailOk;
        // Only "toShowVip" gets the bound-login hint; any other value, including "toBuy", gets the
        // WeChat one-tap text.
        if (strWork.equals("toShowVip")) {
            strDetailOk = "请选择购买时使用的登录方式，或已绑定的登录方式。";
        } else {
            strDetailOk = "微信一键注册/登录VIP。";
        }

        View.OnClickListener onFirst = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _isDlgKaZhuShowed = false;
                GfLog.ins().event(GfVars.ins().getDlgContext(), "微信登录", strWork);
                weiXinLogin(that, strWork);
            }
        };
        final View.OnClickListener onSecond = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _isDlgKaZhuShowed = false;
                GfLog.ins().event(GfVars.ins().getDlgContext(), "其他登录", strWork);
                otherLogin(strDetailOk, strWork);
            }
        };
        PopupDialog dialog = PopupDialog.create(GfVars.ins().getDlgContext(), "注册/登录VIP", strDetailOk, "微信",
                onFirst,
                "其他方式", onSecond, false, false,
                false);
        dialog.show();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(MsgToast msgToast) {
        Toast.makeText(this, msgToast.getMsg(), msgToast.getKeep()).show();
    }

    /**
     * 登录后开始哪个活动
     *
     * @param msgStartActAfterLogin 要做的事是哪一个
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(MsgStartActAfterLogin msgStartActAfterLogin) {
        startActAfterLogin(msgStartActAfterLogin.getType());
    }

    /**
     * 弹出微信登录对话框
     *
     * @param that    弹出活动主人
     * @param strWork 要做的事（toBuy或toShowVip)
     */
    private void weiXinLogin(final Activity that, final String strWork) {
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        // Removing the stored account first forces a fresh authorization, so onComplete always
        // reads the profile of this login.
        weChat.removeAccount(true);//清除授权信息;
        weChat.SSOSetting(false);

        weChat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                // The union id and nickname saved here are what isNotLogined and the purchase and
                // check URLs read later.
                String unionID = plat.getDb().get("unionid");
                String strWxNick = plat.getDb().getUserName();
                GfLog.ins().d(unionID);
                GfLog.ins().d(strWxNick);
                GfVars.ins().set(GfKeys.WXUNIONID, unionID);
                GfVars.ins().set(GfKeys.WXNICK, strWxNick);

                for (Map.Entry<String, Object> entry : res.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    GfLog.ins().d(key + "： " + value);
                }
                MsgToast msgToast = new MsgToast("登录会员成功. 微信昵称：" + strWxNick, Toast.LENGTH_SHORT);
                // Posting instead of calling directly routes the toast and the follow-up activity
                // start through MAIN_ORDERED subscribers, so UI work runs on the main thread
                // whatever thread ShareSDK uses for callbacks.
                EventBus.getDefault().post(msgToast);
                EventBus.getDefault().post(new MsgStartActAfterLogin(strWork));
                GfLog.ins().event("微信登录成功", strWork);
                String strGender = plat.getDb().get("sex");
                GfVars.ins().set(GfKeys.WXGENDER, strGender);
                GfLog.ins().event("性别", strGender);
                GfLog.ins().d(strGender);
                // A WeChat login replaces any review-code login, so the periodic member check
                // applies again.
                GfVars.ins().set(GfKeys.AUDITCODE, 0);
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                // Throwable.toString gives the bare class name only when the message is null, so
                // this branch matches a missing-client exception without a message; any other
                // error takes the else branch.
                if (t.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    MsgToast msgToast = new MsgToast("失败。未安装微信。", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(msgToast);
                    GfLog.ins().event("错误", "未装微信");
                } else {
                    MsgToast msgToast = new MsgToast("失败。错误信息：" + t.getMessage(), Toast.LENGTH_LONG);
                    EventBus.getDefault().post(msgToast);
                    t.printStackTrace();
                    GfLog.ins().e(t);
                }
                // Both failure and cancel reopen the login choice through MsgChooseLogin with the
                // same work type.
                EventBus.getDefault().post(new MsgChooseLogin(strWork));
            }

            @Override
            public void onCancel(Platform plat, int action) {
                GfLog.ins().event("取消微信登录", strWork);
                EventBus.getDefault().post(new MsgChooseLogin(strWork));
            }
        });

        // ShareSDK is given the unwrapped activity before showUser starts the authorization.
        ShareSDK.setActivity(that);
        weChat.showUser(null);//执行登录，登录后在回调里面获取用户资料
    }


    /**
     * 延时询问支付
     */
    private void delayJumpAskPay(int nDelaySec) {
        GfLog.ins().d(String.format("gf in delayJumpAskPay:delaySec:%d ", nDelaySec));


        // The task only posts a message; the async MsgCheckMember handler does the network work,
        // so the timer thread never touches the UI.
        TimerTask task = new TimerTask() {
            public void run() {
                EventBus.getDefault().post(new MsgCheckMember());
            }
        };
        timer = new Timer();
        // Seconds times 1000 in int arithmetic, so 45 becomes 45000 ms.
        timer.schedule(task, nDelaySec * 1000);//第二个参数是毫秒，所以要乘以1000
    }

    /**
     * 保存返回的信息里的数据
     *
     * @param dat 返回的信息
     */
    private void savePayData(DataCheckVip dat) {
        GfLog.ins().d(TAG, String.format(Locale.getDefault(), "gf in showAlertToPayDlg data.getExpired:%d", dat.getExpired()));
        GfLog.ins().d(TAG, dat.toString());

        // Any field that printed as null in toString is treated as a bad reply: nothing is cached
        // and NOT_JUMPDLG is left unchanged.
        if (dat.toString().contains("null")) {
            //如果出现 null表示出错了。直接结束。
            GfLog.ins().event(this, "错误", "弹框字符串里有null");
            return;
        }
        // Expired values 1 and 5 mean no prompt is needed: NOT_JUMPDLG is set to 1 and the cached
        // data is left as it was.
        if (1 == dat.getExpired() || 5 == dat.getExpired()) {
            GfVars.ins().set(GfKeys.NOT_JUMPDLG, 1);//意思是不要再自已去询问支付了。
        } else {
            // Value 3 also logs the country code, so expired prompts can be grouped by region;
            // every other value takes the same cache path.
            if (3 == dat.getExpired()) {
                GfVars.ins().set(GfKeys.NOT_JUMPDLG, 0);
                GfLog.ins().event(this, "弹框已过期", String.valueOf(GfVars.ins().get(GfKeys.COUNTRYCODE)));
            } else {
                //现在有可能是new  user
                GfVars.ins().set(GfKeys.NOT_JUMPDLG, 0);
            }
            _dataCheckVip = dat;//有必要弹出我的弹窗，并缓存了要弹的内容信息。
            if (!_secondCheck) {
                _secondCheck = true;
            }
        }
    }


    /**
     * 显示询问支付的对话框。
     *
     * @param msgDoJumpDlgAskPay 要显示的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgDoJumpDlgAskPay msgDoJumpDlgAskPay) {
        doJumpDlgAskPay();
    }

    /**
     * 询问是否"支付"
     */
    private void doJumpDlgAskPay() {
        // Taking a final copy lets the button listeners keep using this reply even if a later
        // check replaces the field.
        final DataCheckVip data = _dataCheckVip;
        View.OnClickListener onFirst = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isDlgKaZhuShowed = false;
                // Choosing to buy runs the login choice with "toBuy", which ends at the web
                // purchase page once logged in.
                EventBus.getDefault().post(new MsgChooseLogin("toBuy"));
                GfLog.ins().event(GfVars.ins().getDlgContext(), "弹框点去买", String.valueOf(data.getExpired()));
            }
        };
        View.OnClickListener onSecond = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isDlgKaZhuShowed = false;
                // "Already bought" goes through the VIP menu path, which asks the server before
                // showing the VIP list to users who are not logged in.
                EventBus.getDefault().post(new MsgVipMenu());
                GfLog.ins().event(GfVars.ins().getDlgContext(), "弹框点已买", String.valueOf(data.getExpired()));
            }
        };

        // Recorded before the dialog shows; the next delay fetch sends this value to the server.
        GfVars.ins().set(GfKeys.JUMPED_DLG, 1);//记录已经跳过了
        GfLog.ins().event(this, "弹框卡住使用", String.valueOf(data.getExpired()));

        DialogInterface.OnCancelListener onCancelBuy = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                _isDlgKaZhuShowed = false;
                // Cancelling the pay prompt does not just close it; it opens a second dialog
                // asking for payment.
                onClickCancelPay();
            }
        };

        // Title, detail and both button labels all come from the server reply cached in
        // savePayData.
        PopupDialog dlg = PopupDialog.create(GfVars.ins().getDlgContext(), data.getTitle(),
                data.getDetail(),
                data.getTobuy(),
                onFirst,
                data.getTomember(),
                onSecond,
                true,
                true,
                false);
        dlg.setOnCancelListener(onCancelBuy);
        dlg.show();
        GfLog.ins().d(TAG, "gf in showAlertToPayDlg end ");

    }

    /**
     * 弹出取消支付的对话框，让用户知道要给钱。
     */
    private void onClickCancelPay() {
        // The return button has no action of its own.
        View.OnClickListener onFirst = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        View.OnClickListener onSecond = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isDlgKaZhuShowed = false;
                GfLog.ins().event("退出", "付费对话框");
            }
        };
        String strDetailOk = "软件开发者也需要吃饭哦，请支持一下吧。";
        PopupDialog dlg = PopupDialog.create(GfVars.ins().getDlgContext(), "需购买才能使用", strDetailOk,
                "返回", onFirst,
                "取消", onSecond,
                false,
                false,
                false);
        dlg.show();

    }

    /**
     * 发送短信验证码
     *
     * @param context    当前对话框的上下文
     * @param strWork    要做的事件
     */
    @Override
    public void sendCode(final Context context, final String strWork) {
        GfLog.ins().event(context, "进入短信验证", strWork);
        // 打开注册页面
        SmsRegisterPage registerPage = new SmsRegisterPage();
        //如果使用我们的ui，没有申请模板编号的情况下需传null，请注意
        registerPage.setTempCode(null);

        registerPage.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 解析注册结果，-1 表示验证完成
                if (result == -1) {
                    // On success the callback data is a map with "country" and "phone" entries.
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");

                    //保存下全局变量。
                    GfVars.ins().set(GfKeys.PHONE, phone);
                    GfVars.ins().set(GfKeys.COUNTRYCODE, country);
                    GfLog.ins().event(context, "国家", country);
                    GfLog.ins().event(context, "短信验证成功", strWork);
                    MsgToast msgToast = new MsgToast("手机号登录会员成功", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(msgToast);
                    // Called directly from the SMS callback rather than posted like the WeChat
                    // path.
                    startActAfterLogin(strWork);

                } else {
                    System.out.println("gf error result:" + result);
                    AlertDialog.Builder dlgPopAuthCode = new AlertDialog.Builder(GfVars.ins().getDlgContext());
                    // The error dialog cannot be cancelled, so its close button is the only way
                    // out; it reopens the login choice.
                    dlgPopAuthCode.setTitle("发生错误").setMessage("请重试或联系客服：13800000000").setCancelable(false)
                            .setPositiveButton("关闭", new
                                    DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            EventBus.getDefault().post(new MsgChooseLogin(strWork));
                                        }
                                    }).show();
                }
            }
        });
        registerPage.show(context);
    }

    /**
     * 登录后开始哪个活动
     *
     * @param strWork2 要做的事
     */
    private void
    startActAfterLogin(final String strWork2) {
        // Phone and country may be empty after a WeChat or review-code login; the purchase URL
        // carries them as they are.
        String strPhone = GfVars.ins().get(GfKeys.PHONE);
        String strCountryCode = GfVars.ins().get(GfKeys.COUNTRYCODE);
        // Only "toBuy" opens the web purchase page; any other value, including null-free strings
        // such as "toShowVip", opens the VIP list.
        if (strWork2.equals("toBuy")) {
            GfLog.ins().event("启动web购买", "从弹框点击");
            // The nickname is URI-encoded so that spaces and non-ASCII characters survive as one
            // query value.
            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(this,
                    String.format(Locale.getDefault(),
                            "https://shop.example/vip/buy-anzhuo-myie.php?jump=buy-anzhuo-facedoor&apptoken=YOUR_APP_TOKEN&phone=%s&countrycode=%s&product=androidfacedoor&devid=%s&channel=%s&versioncode=%d&weixinuid=%s&weixinnick=%s",
                            strPhone, strCountryCode,
                            GfVars.ins().get(GfKeys.DEVID),
                            "hw", GfKeys.VERSIONCODE, GfVars.ins().get(GfKeys.WXUNIONID),
                            Uri.encode(GfVars.ins().get(GfKeys.WXNICK)), GfVars.ins().get(GfKeys.STARTIME)),
                    "购买MyIE会员",
                    GfKeys.OPEN_VIP));
        } else {
            startActivity(GfFragmentActivityFactory.of(this, QDGroupListViewFragment.class));
            GfLog.ins().event("VIP详情", "从弹框点击");
        }
    }

    /**
     * "我的"中点击会员菜单要做的事。这里提示使用会员功能必须先用手机号或微信登录。
     *
     * @param msgVipMenu 消息
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgVipMenu msgVipMenu) {

        // Users who are not logged in are checked against the server first; logged-in users go
        // straight to the VIP list.
        if (isNotLogined()) {
            MsgCheckToShowMember msgCheckToShowMember = new MsgCheckToShowMember();
            EventBus.getDefault().post(msgCheckToShowMember);
        } else {
            MsgShowVip msgShowVip = new MsgShowVip();
            EventBus.getDefault().post(msgShowVip);
        }
    }

    /**
     * 没有登录么?
     *
     * @return true表示没登录，false表示登录了。
     */
    @Override
    protected boolean isNotLogined() {
        // True only when all four hold: not a custom build, no review-code login, no phone and no
        // WeChat union id. Any one login source makes this false.
        return !GroupID.getInstance()._isDingZhi &&
                (1 != GfVars.ins().getInt(GfKeys.AUDITCODE)) && StringUtils.isEmpty(GfVars.ins().get(GfKeys.PHONE))
                && StringUtils.isEmpty(GfVars.ins().get(GfKeys.WXUNIONID));
    }

    /**
     * 显示会员小黑屋
     *
     * @param msgShowVip
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgShowVip msgShowVip) {
        // Reached from the VIP menu when logged in, or from MsgCheckToShowMember when the server
        // reports expired value 1.
        startActivity(GfFragmentActivityFactory.of(this, QDGroupListViewFragment.class));
    }

    /**
     * 选择登录方式
     *
     * @param msgChooseLogin 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgChooseLogin msgChooseLogin) {
        if (isNotLogined()) {
            // Not logged in shows the login choice. Otherwise the work continues at once, so a
            // repeated MsgChooseLogin after login goes straight to the target.
            dlgChooseLoginType(msgChooseLogin.getType());
        } else {
            Toast.makeText(this, "会员登录成功", Toast.LENGTH_SHORT).show();
            startActAfterLogin(msgChooseLogin.getType());
        }
    }

    /**
     * 这里检测该不该弹出支付提示。
     *
     * @param msgCheckMember 要检测的消息
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(MsgCheckMember msgCheckMember) {

        // Checks stop either when the delay reply returned 0 or when a review-code login set
        // AUDITCODE to 1.
        if (_toJumpAskDlg && (1 != GfVars.ins().getInt(GfKeys.AUDITCODE))) {
            String url = getUrlCheckMember();
            GfLog.ins().d("gfgf", url);
            XHttp
                    .get(url)
                    .timeOut(3000)//设置超时时间
                    .retryCount(3)//设置重试次数
                    .timeStamp(true)
                    .onMainThread(true)//如果为true回调会主动切换到主线程。
                    .execute(new TipRequestCallBack<DataCheckVip>() {
                        @Override
                        public void onSuccess(DataCheckVip dat) {
                            savePayData(dat);
                        }

                        @Override
                        public void onError(ApiException e) {
                            GfLog.ins().e(e);
                        }
                    });
        } else {
            GfLog.ins().d("gfgf", String.format("GfKeys.AUDITCODE:%d ", GfVars.ins().getInt(GfKeys.AUDITCODE)));
            GfLog.ins().d("gfgf", String.valueOf(_toJumpAskDlg));//要跳转过询问对话框。
        }

    }

    /**
     * 检测是否会员，是过期，免费还是月订啥的
     *
     * @param dat
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(final MsgCheckToShowMember dat) {
        String url = getUrlCheckMember();
        GfLog.ins().d("gfgf", url);
        XHttp
                .get(url)
                .timeOut(3000)//设置超时时间
                .retryCount(3)//设置重试次数
                .timeStamp(true)
                .onMainThread(true)//如果为true回调会主动切换到主线程。
                .execute(new TipRequestCallBack<DataCheckVip>() {
                    @Override
                    public void onSuccess(DataCheckVip vip) {
                        // Only expired value 1 goes to the VIP list; every other value, 5
                        // included, asks the user to log in.
                        if (1 == vip.getExpired()) {
                            MsgShowVip msgShowVip = new MsgShowVip();
                            EventBus.getDefault().post(msgShowVip);
                        } else {
                            // Posted without a work type, unlike the other MsgChooseLogin posts
                            // here.
                            MsgChooseLogin msgChooseLogin = new MsgChooseLogin();
                            EventBus.getDefault().post(msgChooseLogin);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        GfLog.ins().e(e);
                    }
                });
    }

    /**
     * 获取检测是否会员的地址
     *
     * @return 地址
     */
    private String getUrlCheckMember() {
        String strCountryCode = GfVars.ins().get(GfKeys.COUNTRYCODE);
        String strPhone = GfVars.ins().get(GfKeys.PHONE);
        // Fills URL_CHECK_USER in a fixed order: country code, phone, device id, UI language,
        // default locale, channel "hw", WeChat union id and start time.
        return String.format(
                GfKeys.URL_CHECK_USER,
                strCountryCode, strPhone,
                GfVars.ins().get(GfKeys.DEVID),
                getResources().getConfiguration().locale.getLanguage(),
                Locale.getDefault().toString().replace("#", ""),
                "hw",
                GfVars.ins().get(GfKeys.WXUNIONID),
                GfVars.ins().get(GfKeys.STARTIME));
    }


    /**
     * A context field separate from the one in GfVars, which is the context the dialogs above
     * actually use.
     */
    public Context get_dlgContext() {
        return _dlgContext;
    }

    public void set_dlgContext(Context context) {
        _dlgContext = context;
    }


}
