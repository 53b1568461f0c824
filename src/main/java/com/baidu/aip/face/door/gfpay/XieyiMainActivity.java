/*
 * Gates the app behind a privacy-policy consent dialog and, once consent is given, starts the
 * network, third-party and statistics SDKs before opening GfMainActivity. onCreate reads a stored
 * flag: 0 shows the dialog, any other value runs agreeXieYi at once. Declining opens a second
 * popup whose retry button posts MsgXieYi on EventBus, and onMessageEvent receives it on the main
 * thread to show the dialog again. Its exit button ends the process. The EventBus registration in
 * onCreate must stay paired with the unregister in onDestroy.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.smssdk.gui.PopupDialog;

import com.baidu.mobstat.StatService;
import com.mob.MobSDK;
import com.xuexiang.xhttp2.XHttpSDK;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XieyiMainActivity extends Activity {
    protected static final String TAG = "gfgf" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets the retry button's MsgXieYi reach onMessageEvent while the
        // consent popups are open.
        EventBus.getDefault().register(this);

        ExitApplication.getInstance().addActivity(this);     // 这1行行必须放在super.oncreate之后

        doXieYiDlg() ;
    }

    @Override
    protected void onResume() {
        AntiHijackingUtils.getinstance().onResume(); // 反信任劫持
        super.onResume();
    }
    @Override
    protected void onPause() {
        AntiHijackingUtils.getinstance().onPause(this); // 反信任劫持
        super.onPause();
    }

    public void doXieYiDlg() {
        // 判断是否需要弹出协议，比较简单的
        int jumpXieYi = GfVars.ins().getInt(GfKeys.JUMPEDXIEYI) ;

        // The flag only becomes 1 once agreeXieYi has run, so the dialog appears on every launch
        // until the user has agreed.
        if (jumpXieYi==0) {
            xieyi() ;
        } else {
            agreeXieYi() ;
        }
    }

    protected void xieyi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
        builder.setTitle("隐私政策") ;
        builder.setMessage("欢迎使用本软件，在使用前，请阅读隐私政策及组件提供商MobTech等的隐私政策协议，根据国家法规，需您同意后才能开始我们的服务。后续会请求您同意相机及存储权限，以便建模。") ;
        // With cancel disabled, the back key and outside touches cannot dismiss the dialog, so the
        // user has to press one of its three buttons.
        builder.setCancelable(false) ;
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                agreeXieYi() ;
            }
        });
        // The decline choice sits on the neutral button, so it is laid out apart from the accept
        // and read buttons.
        builder.setNeutralButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                disagreed() ;
            }
        }) ;
        builder.setNegativeButton("阅读隐私政策", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = GfFragmentActivityFactory.createWebExplorerIntent(XieyiMainActivity.this,
                        "https://www.app-vendor.example/blog/?p=850", "用户协议及隐私协议",
                        GfKeys.JUMPXIEYI);
                startActivity(intent);
            }
        }) ;
        AlertDialog dialog = builder.create() ;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                GfLog.ins().d(TAG , "对话框显示了") ;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel is treated as acceptance.
                agreeXieYi() ;
            }
        }) ;
        dialog.show() ;
    }

    // 如果不同意
    private void disagreed() {
        PopupDialog.create(this, "不同意协议可退出本软件",
                "根据国家相关法律规定，需您阅读并同意协议后才能为您提供服务。如果您不同意本协议，可退出本软件。",
                "重新选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing in this popup reopens the dialog directly; the event goes
                        // through EventBus to onMessageEvent, which calls xieyi on the main
                        // thread.
                        EventBus.getDefault().post(new MsgXieYi()) ;
                    }
                }, "退出软件", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exiting here leaves the stored flag at 0, so the next launch asks for
                        // consent again.
                        System.exit(0) ;
                    }
                }, false, false, false)
                .show();
    }
    /** 真正同意协议并开始.
     **/
    private void agreeXieYi() {


        // The flag is saved before anything else, so later launches skip the dialog.
        GfVars.ins().set(GfKeys.JUMPEDXIEYI, 1) ;
        // The HTTP client and the other SDKs are set up only in this method, so none of them
        // starts before the user has agreed.
        XHttpSDK.init(getApplication());
        XHttpSDK.setBaseUrl("https://shop.app-vendor.example");
        MobSDK.submitPolicyGrantResult(true, null);
        StatService.setAuthorizedState(this, true);
        StatService.enableDeviceMac(this, false);
        StatService.browseMode(false);
        StatService.start(this);

        StatService.setOn(XieyiMainActivity.this, 16);

        getDevId();

        // The order matters: the device ID and the optional fetch run before the main screen is
        // started.
        this.doFetchDelay() ;

        Toast.makeText(this, "欢迎使用 - V22", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, GfMainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing GfMainActivity instead of
        // adding another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        GfLog.ins().d("start GfMainActivity") ;
    }

    /**
     * This is an empty hook that subclasses can override to fetch data right before the main
     * screen opens.
     */
    protected void doFetchDelay() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from being delivered to an activity that has already been
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This runs on the main thread, which the dialog needs, even when the event is posted from
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgXieYi event) {
        xieyi() ;
    }

    /** 获取设备ID并保存，首次获取时记录开始时间
      **/
    private void getDevId() {
        StatService.setOn(this, 16);
        StatService.setAppChannel(this, "hw", true);
        StatService.setAuthorizedState(this, true);
        StatService.start(this);

        String devid = GfVars.ins().get(GfKeys.DEVID) ;
        // The device ID and start time are written only on the first run. After that the stored ID
        // is reused and STARTIME keeps the millisecond count from that first run as a decimal
        // string.
        if (StringUtils.isEmpty(devid)) {
            devid = StatService.getTestDeviceId(this) ;
            GfVars.ins().set(GfKeys.DEVID, devid) ;
            Date now = new Date() ;
            GfVars.ins().set(GfKeys.STARTIME, String.format(Locale.getDefault(), "%d", now.getTime())) ;
        }
        GfLog.ins().d(TAG, "devid: " + devid) ;
    }
}
