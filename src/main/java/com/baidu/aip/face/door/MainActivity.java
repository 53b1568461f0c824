/*
 * Main screen of the face-door app. It loads saved GfConfig settings into its check boxes, barcode
 * spinner and liveness seek bar, and saves every change back. onCreate starts two asynchronous
 * auth requests. The custom-build one writes the GroupID flags mCanWork and mErrorGfShouQuan,
 * which the detect button later reads. Button clicks either open activities or web pages, or, when
 * isNotLogined() is true, post EventBus messages. The @Subscribe methods turn posted messages into
 * toasts, a blocking exit dialog, VIP menu dispatch and post-login navigation. Shared values such
 * as phone, country code, device id, WeChat union id and nick, and the relay URL live in the
 * GfVars key store.
 */
package com.baidu.aip.face.door;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.gui.PopupDialog;
import cn.smssdk.gui.RegisterPage;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.gfpay.ExitApplication;
import com.baidu.aip.face.door.gfpay.GfFragmentActivityFactory;
import com.baidu.aip.face.door.gfpay.GfKeys;
import com.baidu.aip.face.door.gfpay.GfLog;
import com.baidu.aip.face.door.gfpay.GfShare;
import com.baidu.aip.face.door.gfpay.GfVars;
import com.baidu.aip.face.door.gfpay.MsgBoxBlock;
import com.baidu.aip.face.door.gfpay.MsgCheckToShowMember;
import com.baidu.aip.face.door.gfpay.MsgChooseLogin;
import com.baidu.aip.face.door.gfpay.MsgDoJumpDlgAskPay;
import com.baidu.aip.face.door.gfpay.MsgShowVip;
import com.baidu.aip.face.door.gfpay.MsgStartActAfterLogin;
import com.baidu.aip.face.door.gfpay.MsgToast;
import com.baidu.aip.face.door.gfpay.MsgVipMenu;
import com.baidu.aip.face.door.gfpay.QDGroupListViewFragment;
import com.baidu.aip.face.door.gfpay.StringUtils;
import com.baidu.aip.face.door.gfpay.TipRequestCallBack;
import com.baidu.aip.face.door.model.AccessToken;
import com.baidu.aip.face.door.utils.OnResultListener;
import com.ralroto.door.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.exception.ApiException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract because the subclass decides login state through isNotLogined(), which gates register,
 * detect, manage, the kaoqin page and the VIP menu.
 */
public abstract class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "gfgf";
    private Button registerButton;
    private Button detectedButton;
    private Button helpButton;
    private Button manageButton;
    private Button zhaoshangButton;
    private CheckBox houCameraFaceCheck;  //是否使用后置摄像头做人脸检测
    private CheckBox smartSleepCheck;//是否使用智能熄屏
    private CheckBox zuoBiJianCeCheck;//是否开启作弊检测
    private Spinner spinnerBarcode;
    private SeekBar seekBarLiveness;
    private TextView textLiveness;
    private Button lishiButton;
    private Button kaoqinButton;
    private Button gfshareButton;


    /**
     * Restores each setting before addListener() runs, so the initial setChecked calls do not
     * write back through the listeners. It then starts services and auth, and registers the
     * activity for ExitApplication.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        registerButton = findViewById(R.id.register_button);
        detectedButton = findViewById(R.id.detect_button);
        houCameraFaceCheck = findViewById(R.id.houCamera);
        smartSleepCheck = findViewById(R.id.smartSleep);
        zuoBiJianCeCheck = findViewById(R.id.zuoBiJianCe);
        manageButton = findViewById(R.id.manage_button);
        gfshareButton = findViewById(R.id.gfshare_button);
        lishiButton = findViewById(R.id.lishi_button);
        kaoqinButton = findViewById(R.id.kaoqin_button);
        zhaoshangButton = findViewById(R.id.zhaoshang_button);
        // Must run before getBarCodeMode() below so the spinner is positioned from the stored mode
        // rather than an unset value.
        GfConfig.getInstance().initBarCodeMode(getApplicationContext());

        spinnerBarcode = findViewById(R.id.spinnerBarCode);
        spinnerBarcode.setSelection(GfConfig.getInstance().getBarCodeMode());

        seekBarLiveness = findViewById(R.id.livenessSeekBar);
        textLiveness = findViewById(R.id.textLiveness);
        seekBarLiveness.setOnSeekBarChangeListener(this);

        // A stored camera value of 0 means the rear camera, so only then is the box checked; any
        // other value leaves the layout's default state.
        if (GfConfig.getInstance().getCameraFace(getApplicationContext()) == 0) {
            houCameraFaceCheck.setChecked(true);  //使用后置摄像头做人脸检测
        }

        boolean bSmartSleep = GfConfig.getInstance().getSmartSleep(getApplicationContext());
        smartSleepCheck.setChecked(bSmartSleep);//是否使用智能熄屏

        boolean bZuoBiJianCe = GfConfig.getInstance().getZuoBiJianCe(getApplicationContext());
        zuoBiJianCeCheck.setChecked(bZuoBiJianCe);//是否开启作弊检测

        helpButton = findViewById(R.id.buttonhelp);

        addListener();

        // The wake service runs only when smart sleep is enabled; onDestroy stops it again.
        if (GfConfig.getInstance().isSmartSleep()) {
            startService(new Intent(MainActivity.this, GfDoorWakeService.class));
        }

        // A non-member is sent straight to DetectActivity, and this screen stays below it on the
        // back stack.
        if (!GroupID.getInstance().isMember())
            startActivity(new Intent(this, DetectActivity.class));

        // Both auth calls return at once; their outcomes arrive later in callbacks that post
        // EventBus messages or set GroupID fields.
        checkBaiduApi();

        checkDingZhi();

        // Registering here lets onExit() close this activity together with the others in
        // ExitApplication.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Looks up the relay URL for the current face group and stores it under FACE_URL only when the
     * reply status is 1; any other status or an error keeps the previous value. The request is
     * asynchronous, so DetectActivity, started right after this call, may open before the value is
     * stored.
     */
    protected void getRelayUrl() {
        String url = String.format(
                Locale.getDefault(),
                "https://api7.vendor-one.example/dueros/facemember-get-relay.php?groupid=%s",
                GroupID.getInstance().getFaceGroupID());
        GfLog.ins().d(TAG, url);
        // Waits 3 s per attempt and retries up to 3 times. The callback runs off the main thread,
        // so onSuccess only writes GfVars and touches no views.
        XHttp.get(url)
                .timeOut(3000) //超时时间3s
                .retryCount(3) //超时重试的次数3
                .timeStamp(true)
                .onMainThread(false)
                .execute(new TipRequestCallBack<DataRelayURl>() {
                    @Override
                    public void onSuccess(DataRelayURl dataRelayURl) {
                        if (dataRelayURl.getStatus() == 1) {
                            GfVars.ins().set(GfKeys.FACE_URL, dataRelayURl.getUrl());
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        GfLog.ins().e(e);
                    }
                });

    }

    /**
     * Runs only for builds with _isDingZhi set. It sends the mac id, kaHao and miMa to initGfAuth.
     * A returned token of exactly "ok" enables work. Any other string is kept as mErrorGfShouQuan
     * and posted in a MsgBoxBlock whose only button exits the app. onError only logs, leaving
     * mCanWork unchanged.
     */
    protected void checkDingZhi() {
        if (GroupID.getInstance()._isDingZhi) {
            String macId = GroupID.getInstance().getMacID();
            String kaHao = GroupID.getInstance().getKaHao();
            String miMa = GroupID.getInstance().getMiMa();

            GfLog.ins().d(macId);

            APIService.getInstance().initGfAuth(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    String sResult = result.getAccessToken();
                    GfLog.ins().d("Gf AccessToken->" + result.getAccessToken());
                    if (sResult.equals("ok")) {
                        GroupID.getInstance().mCanWork = true;
                        GfLog.ins().d("定制版鉴权成功");
                    } else {
                        // The detect button reads these two fields: mCanWork false makes it show
                        // this stored text instead of starting detection.
                        GroupID.getInstance().mCanWork = false;
                        GroupID.getInstance().mErrorGfShouQuan = sResult;
                        GfLog.ins().e("定制版鉴权失败");
                        EventBus.getDefault().post(new MsgBoxBlock("请联系厂家", result.getAccessToken()));
                    }

                }

                @Override
                public void onError(FaceError error) {
                    GfLog.ins().e("Gf AccessTokenError:" + error);
                    error.printStackTrace();
                }
            }, macId, kaHao, miMa);

        }

    }

    /**
     * Polls isNetworkOnline() every 500 ms until it returns true, blocking the calling thread the
     * whole time. An interrupt or any other exception ends the wait early.
     */
    private void waitForNetwork() {
        try {
            while (!isNetworkOnline()) {
                Log.e(TAG, "gf wait for network. ping baidu.com failed");
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the group id first so later APIService requests carry it, then requests a token with
     * the configured key pair. On success the token is stored in APIService. On failure a blocking
     * dialog asks the user to check the network and restart.
     */
    private void checkBaiduApi() {
        APIService.getInstance().setGroupId(GroupID.getInstance().getFaceGroupID());

        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                Log.i("wtf", "AccessToken->" + result.getAccessToken());
                APIService.getInstance().setAccessToken(result.getAccessToken());
            }

            @Override
            public void onError(FaceError error) {
                EventBus.getDefault().post(new MsgBoxBlock("请检查网络后重启", "因为不能连接到互联网。"));
                GfLog.ins().e("AccessTokenError:" + error);
                error.printStackTrace();
            }
        }, Config.apiKey, Config.secretKey);

    }


    /**
     * Runs a 3-packet ping through the shell and waits for it, so it blocks for the ping's
     * duration. Exit code 0 gives true and any other code gives false. If starting or waiting for
     * the process throws, the method falls through and returns true.
     */
    public boolean isNetworkOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 3 www.baidu.com");
            int exitValue = ipProcess.waitFor();
            Log.i(TAG, "gf ping baidu Process:" + exitValue);
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The stop is wrapped so a failing stopService cannot interrupt activity teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            stopService(new Intent(this, GfDoorWakeService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wires every button to onClick. Each check box and the spinner write straight to GfConfig
     * with the application context, so a change persists at once without a save step.
     */
    private void addListener() {
        registerButton.setOnClickListener(this);
        detectedButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        lishiButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        kaoqinButton.setOnClickListener(this);
        zhaoshangButton.setOnClickListener(this);
        gfshareButton.setOnClickListener( this );

        houCameraFaceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GfConfig.getInstance().setHouCamera(getApplicationContext(), isChecked);
            }
        });

        smartSleepCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GfConfig.getInstance().setSmartSleep(getApplicationContext(), isChecked);

            }
        });

        zuoBiJianCeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GfConfig.getInstance().setZuoBiJianCe(getApplicationContext(), isChecked);

            }
        });

        spinnerBarcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is the stored barcode mode, the same index onCreate
                // passes to setSelection.
                GfConfig.getInstance().setBarCodeMode(getApplicationContext(), position);
            }

            // Leaving this empty keeps the previously stored mode.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Matches the clicked view by identity against the button fields. Any view not matched falls
     * through to RtspTestActivity. Any exception in a branch is caught and shown as a generic
     * toast instead of crashing.
     */
    @Override
    public void onClick(View v) {

        try {
            if (registerButton == v) {
                if (isNotLogined()) {
                    EventBus.getDefault().post(new MsgChooseLogin());
                } else
                    startActivity(new Intent(this, RegisterActivity.class));
            } else if (detectedButton == v) {
                // Without camera permission it requests it with code 102 and returns. Detection
                // does not continue by itself, so the user taps again after granting.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 102);
                    Toast.makeText(getApplicationContext(), "请允许摄像头权限后再试。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // mCanWork false shows a non-cancelable dialog with the stored auth error. Its
                // button posts MsgChooseLogin("toBuy"), the same tag startActAfterLogin uses for
                // the purchase page.
                if (!GroupID.getInstance().mCanWork) {
                    String strShouQuan = GroupID.getInstance().mErrorGfShouQuan;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(strShouQuan)
                            .setTitle("获取授权失败，请续费或联系厂家");

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            EventBus.getDefault().post(new MsgChooseLogin("toBuy"));
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.setCancelable( false );
                    dialog.show();
                } else {
                    if (isNotLogined()) {
                        EventBus.getDefault().post(new MsgChooseLogin());
                    } else {
                        // Opens detection only when at least one of the two values is non-zero.
                        // For example, NOT_JUMPDLG 0 with AUDITCODE 1 goes to detection, while
                        // both 0 posts the ask-pay message instead.
                        int iAskPay = GfVars.ins().getInt(GfKeys.NOT_JUMPDLG);
                        int iAuditCode = GfVars.ins().getInt(GfKeys.AUDITCODE);
                        if (iAskPay == 0 && iAuditCode == 0) {
                            GfLog.ins().d("to post MsgDoJumpDlgAskPay");
                            EventBus.getDefault().post(new MsgDoJumpDlgAskPay());
                        } else {
                            // Starts the relay lookup first so FACE_URL can be refreshed while
                            // detection opens.
                            getRelayUrl();
                            startActivity(new Intent(this, DetectActivity.class));
                        }
                    }
                }
            } else if (manageButton == v) {  //管理按钮
                if (isNotLogined()) {
                    EventBus.getDefault().post(new MsgChooseLogin());
                } else {
                    // The item order fixes the index doMenu receives: 0 records, 1 manage faces, 2
                    // relay settings.
                    String[] listItems = new String[]{"刷脸记录", "管理人脸", "设置转发网址接口"};
                    new QMUIDialog.MenuDialogBuilder(this)
                            .addItems(listItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doMenu(which);
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else if (helpButton == v) {
                EventBus.getDefault().post(new MsgVipMenu());
            } else if ( gfshareButton == v ) {
                String url = "https://www.vendor-one.example/blog/?p=850";
                startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, url, "隐私政策", GfKeys.NONE));
            } else if (lishiButton == v) {
                // Items map to doHelpMenu indices 0 and 1.
                String[] listItems = new String[]{"帮助", "使用交流"};
                new QMUIDialog.MenuDialogBuilder(this)
                        .addItems(listItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doHelpMenu(which);
                                dialog.dismiss();
                            }
                        }).create().show();
            } else if (kaoqinButton == v) {
                if (isNotLogined()) {
                    EventBus.getDefault().post(new MsgChooseLogin());
                } else {
                    // Fills the query from GfVars. Only the WeChat nick is URI-encoded, since it
                    // is the one free-text value.
                    String url = String.format(
                            "https://shop.vendor-one.example/vip/xufei-anzhuo-myie.php?jump=fenxiao&phone=%s&apptoken=YOUR_APP_TOKEN&product=androidfacedoor&devid=%s&weixinuid=%s&weixinnick=%s",
                            GfVars.ins().get(GfKeys.PHONE),
                            GfVars.ins().get(GfKeys.DEVID),
                            GfVars.ins().get(GfKeys.WXUNIONID),
                            Uri.encode(GfVars.ins().get(GfKeys.WXNICK))
                    );
                    startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, url, "分销", GfKeys.NONE));
                }
            } else if (zhaoshangButton == v) {
                // Posts the purchase flow without a login check; login choice is left to the
                // MsgChooseLogin handler.
                EventBus.getDefault().post(new MsgChooseLogin("toBuy"));
            } else {
                startActivity(new Intent(MainActivity.this, RtspTestActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "出错了，请重新打开本APP。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Index 0 opens the help page and 1 the exchange forum; any other index does nothing.
     */
    private void doHelpMenu(int which) {
        if (which == 0) {
            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, "https://www.vendor-one.example/blog/?cat=27", "帮助", GfKeys.NONE));
        } else if (1 == which) {
            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, "https://forum-three.example/forum.php?mod=forumdisplay&fid=43&&mobile=2", "使用交流", ""));
        }
    }

    /**
     * Index 0 opens face-scan history for this group id. Index 1 opens face management, with
     * Config.isV3 switching to the partner list, which also carries AppID. Index 2 needs a saved
     * WeChat union id and then re-verifies it through weiXinLogin. Index 3 opens the exchange
     * forum.
     */
    private void doMenu(int which) {
        if (which == 0) {
            String url = "https://www.vendor-two.example/wlwkzhi/jilumember/?version=2&devid=" + GroupID.getInstance().getFaceGroupID();
            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, url, "刷脸历史记录", ""));
        } else if (1 == which) {
            String url = "https://www.vendor-two.example/wlwkzhi/facemember/list.php?devid="
                    + GroupID.getInstance().getFaceGroupID();
            // The V3 URL replaces the default one completely rather than adding to it.
            if (Config.isV3) {
                url = "https://www.vendor-two.example/wlwkzhi/facemember-partner/list.php?devid="
                        + GroupID.getInstance().getFaceGroupID() + "&appid=" + Config.AppID;
            }
            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, url, "管理人脸", ""));
        } else if (2 == which) {
            String strWXUnionIdSaved = GfVars.ins().get(GfKeys.WXUNIONID);
            if (StringUtils.isEmpty(strWXUnionIdSaved)) {
                Toast.makeText(MainActivity.this, "只有用微信登录后才有权设置。请先绑定微信，退出后用微信登录。", Toast.LENGTH_SHORT).show();
            } else {
                weiXinLogin(strWXUnionIdSaved, MainActivity.this, "登录微信");
            }

        } else if (3 == which) {
            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, "https://forum-three.example/forum.php?mod=forumdisplay&fid=43&&mobile=2", "使用交流", ""));
        }

    }

    /**
     * Drops any cached WeChat account and turns SSO off, so each call needs a fresh authorization.
     * showUser then starts login, and the listener compares the returned union id with
     * strExistedWXID. Only a match opens the relay-settings page. Toasts go out as MsgToast
     * events, which the MsgToast handler shows on the main thread.
     */
    private void weiXinLogin(String strExistedWXID, Activity activity, String strWork) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.removeAccount(true);
        wechat.SSOSetting(false);

        wechat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int i, Throwable throwable) {
                // A missing WeChat client is recognised by the exception's class-name text and
                // gets its own short message; every other error shows its message for longer.
                if (throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    MsgToast msgToast = new MsgToast("失败。未安装微信。", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(msgToast);
                    GfLog.ins().event("错误", "未装微信");
                } else {
                    MsgToast msgToast = new MsgToast("失败。错误信息：" + throwable.getMessage(), Toast.LENGTH_LONG);
                    EventBus.getDefault().post(msgToast);
                    throwable.printStackTrace();
                    GfLog.ins().e(throwable);
                }
            }

            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The union id comes from the platform's stored user data after authorization, not
                // from the hashMap argument.
                String unionId = platform.getDb().get("unionid");
                String nick = platform.getDb().getUserName();
                GfLog.ins().d(unionId);
                GfLog.ins().d(nick); //昵称
                // strExistedWXID is checked non-empty in doMenu, so calling equals on it is well
                // defined. A different account, or a missing unionid, is refused.
                if (strExistedWXID.equals(unionId)) {
                    String url = String.format("https://api7.vendor-one.example/wlwkzhi/facemember-partner/set-relay.php?groupid=%s",
                            GroupID.getInstance().getFaceGroupID());
                    Intent intent = GfFragmentActivityFactory.createWebExplorerIntent(MainActivity.this, url, "设置转发接口", GfKeys.NONE);
                    startActivity(intent);
                } else {
                    MsgToast msgToast = new MsgToast("权限校验失败。需用账号绑定的微信登录才能进行本设置。", Toast.LENGTH_LONG);
                    EventBus.getDefault().post(msgToast);
                }
            }

            public void onCancel(Platform platform, int i) {
                GfLog.ins().event("取消微信登录", strWork);

            }
        });

        // The activity must be set before showUser(null) starts the authorization that ends in one
        // of the listener callbacks.
        ShareSDK.setActivity(activity);
        wechat.showUser(null);
    }

    /**
     * Copies the launcher icon to storage under "invite" and shares the title, subtitle and shop
     * link with that image.
     */
    private void shareApp() {
        GfShare.showShare(this, "DemoFace®️刷脸识会员", "替代会员卡，刷脸很时髦", "https://shop.vendor-one.example/index.php?s=/index/goods/index/id/15.html",
                GfShare.copyImgToSD(this, R.drawable.ic_launcher, "invite"));
    }


    /**
     * Turns seek-bar progress into a liveness threshold by dividing by 1,000,000, so progress
     * 500000 gives 0.5. The value is shown and saved on every change, whether or not the user made
     * it, since fromUser is not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.livenessSeekBar) {

            Toast.makeText(this, "1111111", Toast.LENGTH_SHORT).show();
            float fface_liveness = (float) (progress) / 1000000;
            textLiveness.setText("活体检测阈值：" + fface_liveness);
            GfConfig.getInstance().setLivenessYuzhi(getApplicationContext(), fface_liveness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Opens the SMS verification page. On success it stores phone and country code in GfVars,
     * toasts, and continues with startActAfterLogin(strWork). On failure it shows a non-cancelable
     * dialog whose close button posts MsgChooseLogin(strWork), reopening login with the same work
     * tag.
     */
    public void sendCode(Context ctx, final String strWork) {
        GfLog.ins().event(ctx, "进入短信验证", strWork);
        // 打开注册页面
        RegisterPage registerPage = new RegisterPage();
        registerPage.setTempCode(null);
        registerPage.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 解析注册结果，-1 表示验证完成
                if (result == -1) {
                    // The success payload is treated as a map holding "country" and "phone"
                    // strings; both are saved before navigation so the next pages can read them.
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");
                    GfVars.ins().set(GfKeys.PHONE, phone);
                    GfVars.ins().set(GfKeys.COUNTRYCODE, country);

                    GfLog.ins().event(ctx, "国家", country);

                    GfLog.ins().event(ctx, "短信验证成功", strWork);
                    MsgToast msgToast = new MsgToast("手机号登录会员成功", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(msgToast);
                    startActAfterLogin(strWork);
                } else {
                    System.out.println("gf error result:" + result);

                    new AlertDialog.Builder(MainActivity.this).setTitle("发生错误")
                            .setMessage("请重试或联系客服：13800000000")
                            .setCancelable(false)
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    EventBus.getDefault().post(new MsgChooseLogin(strWork));
                                }
                            }).show();
                }
            }
        });
        registerPage.show(ctx);
    }

    /**
     * The tag "toBuy" opens the purchase page built from the saved login and WeChat values. Any
     * other tag opens the VIP list fragment.
     */
    private void startActAfterLogin(String strWork) {
        String strPhone = GfVars.ins().get(GfKeys.PHONE);
        String strCountryCode = GfVars.ins().get(GfKeys.COUNTRYCODE);
        if (strWork.equals("toBuy")) {
            GfLog.ins().event("启动web购买", "从弹框点击");
            // The default locale is passed for the %d version code; the channel is fixed as "hw".
            String url = String.format(
                    Locale.getDefault(),
                    "https://shop.vendor-one.example/vip/buy-anzhuo-myie.php?jump=buy-anzhuo-facedoor&apptoken=YOUR_APP_TOKEN&phone=%s&countrycode=%s&product=androidfacedoor&devid=%s&channel=%s&versioncode=%d&weixinuid=%s&weixinnick=%s",
                    strPhone,
                    strCountryCode,
                    GfVars.ins().get(GfKeys.DEVID),
                    "hw",
                    GfKeys.VERSIONCODE,
                    GfVars.ins().get(GfKeys.WXUNIONID),
                    Uri.encode(GfVars.ins().get(GfKeys.WXNICK))
            );

            startActivity(GfFragmentActivityFactory.createWebExplorerIntent(this, url, "购买DemoFace®刷脸识会员", GfKeys.OPEN_VIP));
        } else {
            Intent intent = GfFragmentActivityFactory.of(this, QDGroupListViewFragment.class);
            startActivity(intent);
            GfLog.ins().event("VIP详情", "从弹框点击");
        }
    }

    /**
     * Posted by the help button. It hands a logged-out user to the member check and a logged-in
     * user to the VIP screen; both messages are handled outside this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgVipMenu msg) {
        if (isNotLogined()) {
            EventBus.getDefault().post(new MsgCheckToShowMember());
        } else {
            EventBus.getDefault().post(new MsgShowVip());
        }
    }

    /**
     * Builds a host-less path with query values from GfVars and the locale. The '#' is removed
     * from Locale.toString(), so a script locale such as zh_CN_#Hans is sent as zh_CN_Hans.
     */
    private String getUrlCheckMember() {
        String strPhone = GfVars.ins().get(GfKeys.PHONE);
        return String.format("/vip/check-anzhuo-3d-v2.php?countrycode=%s&phone=%s&devid=%s&apptoken=YOUR_APP_TOKEN&language=%s&local=%s&product=androidfacedoor&channel=%s&weixinuid=%s&realid=androidfacedoor&showname=DemoFace刷脸识会员",
                GfVars.ins().get(GfKeys.COUNTRYCODE),
                strPhone,
                GfVars.ins().get(GfKeys.DEVID),
                getResources().getConfiguration().locale.getLanguage(),
                Locale.getDefault().toString().replace("#", ""),
                "hw",
                GfVars.ins().get(GfKeys.WXUNIONID)
        );
    }


    /**
     * MAIN_ORDERED queues the toast on the main thread even when posted from it, so posters on any
     * thread, such as the WeChat callbacks, never show UI directly. getKeep() is used as the toast
     * duration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(MsgToast msg) {
        Toast.makeText(this, msg.getMsg(), msg.getKeep()).show();
    }

    /**
     * Shows a popup whose single "exit" button ends the process with System.exit(0). Both the
     * failed custom auth and the failed token request use it to stop the app.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(MsgBoxBlock msg) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        };
        PopupDialog.create(this, msg.getTitle(), msg.getDetail(), "退出",
                listener,
                null,
                null,
                false,
                false,
                false).show();
    }


    /**
     * Subclasses report login state here; true routes most buttons to MsgChooseLogin instead of
     * their page.
     */
    protected abstract boolean isNotLogined();

    /**
     * The message type plays the same role as strWork: "toBuy" selects the purchase page and any
     * other value the VIP list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(MsgStartActAfterLogin msg) {
        startActAfterLogin(msg.getType());
    }

    /**
     * Only shows the press-again hint; exiting is left to onExit().
     */
    public void onRetry() {
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes every activity ExitApplication holds, including this one, which onCreate added.
     */
    public void onExit() {
        ExitApplication.getInstance().exit();
    }

    Timer timer = null;
}
