/*
 * Shows the member-account screen: it fetches the current user from a URL built from values in the
 * GfVars store, then fills a grouped list with the user's details and action rows. Row clicks do
 * not act directly; they post EventBus messages that this same fragment's onMessageEvent overloads
 * receive, and those handlers open web pages, log out, delete the account, or start phone or
 * WeChat binding. GfVars is the shared state: every request reads phone, device id, union id and
 * nickname from it, and successful binds, logout and deletion write or remove keys there.
 * Account-changing paths close the hosting activity and post MsgChooseLogin or MsgShowVip for
 * other subscribers, while onDestroyView posts MsgCheckMember unless a web-page handler cleared
 * the flag first.
 */
package com.baidu.aip.face.door.gfpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.baidu.aip.face.door.APIService;
import com.baidu.aip.face.door.GroupID;
import com.ralroto.door.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.exception.ApiException;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QDGroupListViewFragment extends BaseFragment {
    /**
     * These labels are both the visible row titles and the keys the click listener compares
     * against, so editing one changes display and dispatch together; the WeChat row is created
     * from a literal equal to S_BINDWEIXIN, and dispatch for it only works while the two stay
     * identical.
     */
    private static final String S_DEVID = "设备号";
    private static final String S_PINLUN = "评论";
    private static final String S_XUFEI = "购买/续费";
    private static final String S_FENXIAO = "分销";
    private static final String S_EXIT = "退出账号";
    private static final String S_DELUSER = "删除账号";
    private static final String S_BINDPHONE = "手机号";
    private static final String S_BINDWEIXIN = "微信";
    private static final String S_XIEYI = "协议与隐私政策";

    /**
     * Filled by ButterKnife.bind in onCreateView; it stays null until then, so initTopBar must run
     * after binding.
     */
    @BindView(R.id.topbar)
    public
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    public
    QMUIGroupListView mGroupListView;
    
    /**
     * Starts true so closing the screen triggers a membership check; each handler that launches a
     * web page sets it false just before popBackStack, which makes onDestroyView skip that check.
     */
    private boolean mCheckVipWhenStop = true;

    /**
     * -1 means no user has loaded yet; initGroupListView sets it from the fetched user,
     * clearAccountCache resets it, and both bind requests send it, so a bind started before the
     * fetch succeeds sends -1.
     */
    private Integer _userid = -1;

    
    @Override
    protected View onCreateView() {
        // Inflated without a parent and bound before initTopBar, because initTopBar uses mTopBar.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pay_member_layout, null);
        ButterKnife.bind(this, root);
        initTopBar();
        // The fetch is asynchronous, so the list stays empty until onSuccess builds the rows.
        fetchData();
        return root;
    }

    protected void fetchData() {
        // Placeholders are filled in order: phone, device id, union id, nickname, start time; only
        // the nickname goes through Uri.encode before insertion.
        String req = String.format(GfKeys.URL_DETAIL_USER, GfVars.ins().get(GfKeys.PHONE),  GfVars.ins().get(GfKeys.DEVID),  GfVars.ins().get(GfKeys.WXUNIONID),  Uri.encode(GfVars.ins().get(GfKeys.WXNICK)),  GfVars.ins().get(GfKeys.STARTIME));
        // Three-second timeout with two retries; onMainThread(true) delivers callbacks on the UI
        // thread, which the toasts and view building in them require.
        XHttp.get(req)
                .timeOut(3 * 1000)              //超时时间3秒
                .retryCount(2)                  //超时重试的次数2
                .onMainThread(true)
                .execute(new TipRequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // Rows are created only on success; on error the user sees just the top
                        // bar and a long toast with the error's display message.
                        initGroupListView(user);
                    }
                    @Override
                    public void onError(ApiException e) {
                        Log.e("gfgf", e.toString());
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "网络错误， 请重试或联系客服. "+e.getDisplayMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    @Override
    public boolean useEventBus() {return true;}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down; the membership check is skipped whenever a web-page
        // handler cleared mCheckVipWhenStop on the way out.
        if (mCheckVipWhenStop) EventBus.getDefault().post(new MsgCheckMember());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToPinLun msg) {
        // Same parameters as the detail request except that no start time is appended.
        String url = String.format(GfKeys.URL_PINLUN, GfVars.ins().get(GfKeys.PHONE),  GfVars.ins().get(GfKeys.DEVID),  GfVars.ins().get(GfKeys.WXUNIONID),  Uri.encode(GfVars.ins().get(GfKeys.WXNICK)));
        Intent i = GfFragmentActivityFactory.createWebExplorerIntent(getActivity(), url, "", GfKeys.OPEN_VIP);
        startActivity(i);
        // Must be cleared before popBackStack, because popping destroys the view and onDestroyView
        // reads this flag.
        mCheckVipWhenStop = false;
        popBackStack();
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToXuFei msg) {
        String url = String.format(GfKeys.URL_XUFEI, GfVars.ins().get(GfKeys.PHONE),  GfVars.ins().get(GfKeys.DEVID),  GfVars.ins().get(GfKeys.WXUNIONID),  Uri.encode(GfVars.ins().get(GfKeys.WXNICK)), GfVars.ins().get(GfKeys.STARTIME));
        Intent i = GfFragmentActivityFactory.createWebExplorerIntent(getActivity(), url, "", GfKeys.OPEN_VIP);
        startActivity(i);
        mCheckVipWhenStop = false;
        GfLog.ins().event("启动web购买", "从续费点击");
        popBackStack();
        
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToFenXiao msg) {
        String url = String.format(GfKeys.URL_FENXIAO, GfVars.ins().get(GfKeys.PHONE),  GfVars.ins().get(GfKeys.DEVID),  GfVars.ins().get(GfKeys.WXUNIONID),  Uri.encode(GfVars.ins().get(GfKeys.WXNICK)), GfVars.ins().get(GfKeys.STARTIME));
        // Unlike the comment and renewal pages, this page is opened with GfKeys.NONE rather than
        // GfKeys.OPEN_VIP.
        Intent i = GfFragmentActivityFactory.createWebExplorerIntent(getActivity(), url, "", GfKeys.NONE);
        startActivity(i);
        mCheckVipWhenStop = false;
        GfLog.ins().event("分销", "会员中心");
        popBackStack();
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToExitUser msg) {
        // Logout: local account keys are removed, the face group id is set to "deleted" and pushed
        // into APIService, MsgChooseLogin is posted, then the fragment pops and the activity
        // finishes.
        clearAccountCache();
        Toast.makeText(getActivity(), "已退出会员", Toast.LENGTH_SHORT).show();

        GfVars.ins().set(GfKeys.FACE_GROUP_ID, "deleted");
        // The same set-then-push pair appears after deletion and in initGroupListView, where the
        // value becomes "fm" plus the user id.
        APIService.getInstance().setGroupId(GroupID.getInstance().getFaceGroupID());
        
        EventBus.getDefault().post(new MsgChooseLogin());
        popBackStack();
        getActivity().finish();
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToDelUser msg) {
        // Only the positive button posts MsgDoDelUser; the negative button just dismisses, so
        // nothing is deleted without confirmation.
        new AlertDialog.Builder(getActivity())
                .setTitle("是否确定删除")
                .setMessage("确定要删除本账号吗？不可恢复，本会员已购买的所有产品都会失效！如蚂蚁浏览器及本软件会员。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("删除",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(getActivity(), "正在删除...", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MsgDoDelUser());
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgShowDevId msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle("设备号")
                .setMessage(GfVars.ins().get(GfKeys.DEVID))
                .setPositiveButton("知道了",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
        
    }
    
    
    /**
     * Delivered on a background thread, but the request's callbacks come back on the main thread,
     * so the toasts and close() inside them run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(MsgDoDelUser msg) {
        String req = String.format(GfKeys.URL_DEL_USER, GfVars.ins().get(GfKeys.PHONE),  GfVars.ins().get(GfKeys.DEVID),  GfVars.ins().get(GfKeys.WXUNIONID));
        XHttp.get(req)
                .timeOut(3 * 1000)              //超时时间3秒
                .retryCount(2)                  //超时重试的次数2
                .onMainThread(true)
                .execute(new TipRequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // Local data is cleared only after the server confirms deletion; on
                        // failure the cache, user id and face group stay as they were.
                        clearAccountCache();
                        Toast.makeText(getActivity(), "删除会员成功", Toast.LENGTH_SHORT).show();
                        
                        GfVars.ins().set(GfKeys.FACE_GROUP_ID, "deleted");
                        APIService.getInstance().setGroupId(GroupID.getInstance().getFaceGroupID());
                        
                        // Here close() runs before MsgChooseLogin is posted, whereas logout posts
                        // first and then pops.
                        close();
                        EventBus.getDefault().post(new MsgChooseLogin());
                    }
                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(getActivity(), "删除失败. 联系客服删除。\n"+e.getDisplayMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        
    }

    /**
     * Removes phone, country code, union id, nickname, gender and audit code, and resets _userid;
     * device id, start time and face group id are kept, so callers set the face group themselves.
     */
    private void clearAccountCache() {
        GfVars.ins().remove(GfKeys.PHONE);
        GfVars.ins().remove(GfKeys.COUNTRYCODE);
        GfVars.ins().remove(GfKeys.WXUNIONID);
        GfVars.ins().remove(GfKeys.WXNICK);
        GfVars.ins().remove(GfKeys.WXGENDER);
        
        Platform p = ShareSDK.getPlatform(Wechat.NAME);
        // Logging the WeChat platform out means the next bind has to authorize again rather than
        // reuse a stored account.
        p.removeAccount(true);
        
        _userid = -1;
        GfVars.ins().remove(GfKeys.AUDITCODE);
    }


    /**
     * Pops this fragment and finishes the host activity; used after deletion and after successful
     * binds.
     */
    protected void close() {
        popBackStack();

        getActivity().finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true reports the back key as handled, so the top bar's close button and the
        // account actions are the ways out of this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTopBar() {
        // The close button leaves with mCheckVipWhenStop still true, so onDestroyView posts the
        // membership check.
        mTopBar.addLeftTextButton("关闭", R.id.topbar_left_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        popBackStack();
                        getActivity().finish();
                    }
                });
        mTopBar.setTitle("我的会员-刷脸APP");
    }

    private void initGroupListView(User auser) {
        // Stored so later bind requests can send the server-side user id.
        _userid = auser.getUserId();
        //数据
        QMUICommonListItemView userId = mGroupListView.createItemView("会员号");
        userId.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        userId.setDetailText(String.format(Locale.getDefault(), "%d", auser.getUserId()));

        // For example, user id 1234 gives the group id "fm1234", which is stored and then pushed
        // into APIService.
        String grup = String.format(Locale.getDefault(), "fm%d", auser.getUserId());
        GfVars.ins().set(GfKeys.FACE_GROUP_ID, grup);
        APIService.getInstance().setGroupId(GroupID.getInstance().getFaceGroupID());
        
        QMUICommonListItemView weixinUid = mGroupListView.createItemView("微信");
        weixinUid.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // An empty union id shows a bind prompt; otherwise the nickname is displayed and the store
        // is overwritten with the server's union id and nickname.
        if (StringUtils.isEmpty(auser.getWeixinuid())) {
            weixinUid.setDetailText("去绑定");
        } else {
            weixinUid.setDetailText("已绑定："+auser.getWeixinnick());

            GfVars.ins().set(GfKeys.WXUNIONID, auser.getWeixinuid());
            GfVars.ins().set(GfKeys.WXNICK, auser.getWeixinnick());
        }
        QMUICommonListItemView phone = mGroupListView.createItemView(S_BINDPHONE);
        phone.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // The phone row shows the server's phone when bound; unlike the WeChat branch, the phone
        // is not copied into the store here.
        if (StringUtils.isEmpty(auser.getPhone())) {
            phone.setDetailText("去绑定");
        } else {
            phone.setDetailText("已绑定："+auser.getPhone());
        }
        QMUICommonListItemView expired = mGroupListView.createItemView("到期日");
        expired.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        expired.setDetailText(auser.getExpireTime());
        QMUICommonListItemView type = mGroupListView.createItemView("授权类型");
        type.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        type.setDetailText(auser.getType());
        QMUICommonListItemView devId = mGroupListView.createItemView(S_DEVID);
        devId.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        devId.setDetailText("不卸载不会变");
        QMUICommonListItemView pinlun = mGroupListView.createItemView(S_PINLUN);
        pinlun.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        pinlun.setDetailText("收货后可评论");
        QMUICommonListItemView fenxiao = mGroupListView.createItemView(S_FENXIAO);
        fenxiao.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        fenxiao.setDetailText("推广以获利");
        QMUICommonListItemView xufei = mGroupListView.createItemView(S_XUFEI);
        xufei.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        xufei.setDetailText("每次需手动续费");

        QMUICommonListItemView exituser = mGroupListView.createItemView(S_EXIT);
        exituser.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);

        QMUICommonListItemView xieyi = mGroupListView.createItemView(S_XIEYI);
        xieyi.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        QMUICommonListItemView deluser = mGroupListView.createItemView(S_DELUSER);
        deluser.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        
        
        //点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the text cast from running on a view that is not a list item
                // row.
                if (v instanceof QMUICommonListItemView) {
                    CharSequence text = ((QMUICommonListItemView) v).getText();
                    if (S_DEVID.equals(text)) {
                        EventBus.getDefault().post(new MsgShowDevId());
                    } else if (S_PINLUN.equals(text)) {
                        EventBus.getDefault().post(new MsgToPinLun());
                    } else if (S_XUFEI.equals(text)) {
                        EventBus.getDefault().post(new MsgToXuFei());
                    } else if (S_EXIT.equals(text)) {
                        EventBus.getDefault().post(new MsgToExitUser());
                    }
                    else if (S_DELUSER.equals(text)) {
                        EventBus.getDefault().post(new MsgToDelUser());
                    } else if (S_BINDPHONE.equals(text)) {
                        EventBus.getDefault().post(new MsgToBindPhone());
                    } else if (S_BINDWEIXIN.equals(text)) {
                        // Binding is started only when the user has no union id, so tapping an
                        // already bound WeChat row does nothing.
                        if (StringUtils.isEmpty(auser.getWeixinuid())) {
                            EventBus.getDefault().post(new MsgToBindWeixin());
                        }
                    } else if (S_FENXIAO.equals(text)) {
                        EventBus.getDefault().post(new MsgToFenXiao());
                    }
                    else if (S_XIEYI.equals(text)) {
                        // The agreement page is opened directly without clearing mCheckVipWhenStop
                        // or popping, so this fragment stays underneath.
                        String url = GfKeys.URL_AGREEMENT;
                        Intent i = GfFragmentActivityFactory.createWebExplorerIntent(getActivity(), url, "隐私政策", GfKeys.NONE);
                        startActivity(i);
                    }
                }
            }
        };

        // 20dp converted to pixels, used as the left icon width of the account section.
        int size = QMUIDisplayHelper.dp2px(getContext(), 20);

        // Sections appear in the order added: expiry and type, renewal/distribution/comment,
        // account ids, delete and agreement, then logout.
        QMUIGroupListView.Section sectionComment1 = QMUIGroupListView.newSection(getContext())
                .setTitle("");
        sectionComment1.addItemView(expired, null);
        sectionComment1.addItemView(type, null);
        sectionComment1.addTo(mGroupListView);
        QMUIGroupListView.Section sectionComment2 = QMUIGroupListView.newSection(getContext())
                .setTitle("");
        sectionComment2
                .addItemView(xufei, onClickListener)
                .addItemView(fenxiao, onClickListener)
                .addItemView(pinlun, onClickListener)
                ;
        sectionComment2.addTo(mGroupListView);

        QMUIGroupListView.Section section = QMUIGroupListView.newSection(getContext())
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        section.addItemView(userId, null); 
        section
                .addItemView(weixinUid, onClickListener)
                .addItemView(phone, onClickListener)
                .addItemView(devId, onClickListener); 
        section.addTo(mGroupListView);
        
        QMUIGroupListView.Section section4 = QMUIGroupListView.newSection(getContext())
                .setTitle("");
        section4
                .addItemView(deluser, onClickListener).
                        addItemView(xieyi, onClickListener)
        ;
        section4.addTo(mGroupListView);
        
        QMUIGroupListView.Section sectionComment = QMUIGroupListView.newSection(getContext())
                .setTitle("");
        sectionComment
                .addItemView(exituser, onClickListener)
        ;
        sectionComment.addTo(mGroupListView);

        // An analytics event carrying the spec code is logged only when getExpired() returns
        // exactly 1.
        if (auser.getExpired() == 1) {
            GfLog.ins().event(getActivity(), "VIP页未过期", auser.getSpecCode());
        }
    
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToBindPhone msg) {
        // Opens the SMS verification page; binding itself happens in that page's callback.
        sendCode(this.getContext(), "短信绑定");
        GfLog.ins().event(this.getContext(), "短信绑定", "短信绑定");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToBindWeixin msg) {
        weiXinBind(getActivity(), "去绑定微信");
        GfLog.ins().event(this.getContext(), "去绑定微信", "去绑定微信");
    }

    /**
     * Runs on a background thread; doBindWeixinApi's request still returns its callbacks on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(MsgBindApiWeixin msg) {
        
        doBindWeixinApi(msg.getUnionid(), msg.getNickname());
    }
    
    
    /** 使用实现了EventHandler的RegisterPage类来处理接口返回 */
    public void sendCode(final Context context, final String strWork) {

        GfLog.ins().event(context, "进入短信验证", strWork);
        // The callback below receives the verification result; setTempCode(null) is applied before
        // the page is shown.
        RegisterPage registerPage = new RegisterPage();
        // 注册回调监听接口
        registerPage.setTempCode(null);
        registerPage.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 解析注册结果
                if (result == SMSSDK.RESULT_COMPLETE) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");

                    String registerRawData = country + phone;
                    System.out.println("gf :" + registerRawData);

                    // Only the bare phone is compared with the stored phone, without the country
                    // code; a match posts a MsgToast for another subscriber to show instead of
                    // sending a request.
                    if (phone.equals(GfVars.ins().get(GfKeys.PHONE))) {
                        MsgToast msg = new MsgToast("已经绑定在当前账号了", Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(msg);
                        return;
                    } else {
                        doBindPhone(country, phone, context, strWork);
                    }

                } else {
                    // Any result other than RESULT_COMPLETE shows a cancelable error dialog and
                    // binds nothing.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("发生错误")
                            .setMessage("请重试或联系客服：13800000000")
                            .setCancelable(true)
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        // 显示注册界面
        registerPage.show(context);

    }

    private void doBindPhone(final String country, final String phone, final Context context, final String strWork) {
        // Placeholders in order: new phone, device id, union id, encoded nickname, _userid; the
        // country code is not part of the request.
        String req = String.format(Locale.getDefault(), GfKeys.URL_BIND_PHONE,
                phone, GfVars.ins().get(GfKeys.DEVID), GfVars.ins().get(GfKeys.WXUNIONID), Uri.encode(GfVars.ins().get(GfKeys.WXNICK)),
                this._userid
                );
        XHttp.get(req)
                .timeOut(3 * 1000)              //超时时间3秒
                .retryCount(2)                  //超时重试的次数2
                .onMainThread(true)
                .execute(new TipRequestCallBack<DataBind>() {
                    @Override
                    public void onSuccess(DataBind msg) {
                        // Phone and country code are written to the store only after the server
                        // accepts the bind.
                        GfVars.ins().set(GfKeys.PHONE, phone);
                        GfVars.ins().set(GfKeys.COUNTRYCODE, country);

                        Toast.makeText(getActivity(), "绑定成功. 正在刷新...", Toast.LENGTH_LONG).show();
                        // The screen closes and MsgShowVip is posted so the member view can be
                        // shown again with the new binding.
                        close();
                        GfLog.ins().event(context, "国家", country);
                        GfLog.ins().event(context, "短信验证成功", strWork);
                        EventBus.getDefault().post(new MsgShowVip());
                    }
                    @Override
                    public void onError(ApiException e) {
                        Log.e("gfgf", e.toString());
                        e.printStackTrace();
                        // A failed bind leaves the store unchanged and shows the server's display
                        // message in a dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("绑定失败")
                                .setMessage(e.getDisplayMessage())
                                .setCancelable(true)
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
    }


    private void weiXinBind(final Activity activity, final String type) {
        Platform p = ShareSDK.getPlatform(Wechat.NAME);
        
        // Removing the stored account and turning SSO off before showUser makes every bind go
        // through a fresh authorization.
        p.removeAccount(true);
        p.SSOSetting(false);
        p.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                // The missing-client case is recognized only when the exception's toString equals
                // that class name exactly; any other text takes the generic branch.
                if (throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    MsgToast msg = new MsgToast("失败。未安装微信。", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(msg);
                    GfLog.ins().event("错误", "未装微信");
                } else {
                    MsgToast msg = new MsgToast("失败。错误信息：" + throwable.getMessage(), Toast.LENGTH_LONG);
                    EventBus.getDefault().post(msg);
                    throwable.printStackTrace();
                    GfLog.ins().e(throwable);
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The union id is read from the platform's local database and handed off as
                // MsgBindApiWeixin, whose background subscriber calls doBindWeixinApi.
                String unionid = platform.getDb().get("unionid");
                String nickname = platform.getDb().getUserName();
                GfLog.ins().d(unionid);
                GfLog.ins().d(nickname);

                EventBus.getDefault().post(new MsgBindApiWeixin(unionid, nickname));

                GfLog.ins().event("微信登录成功", type);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                GfLog.ins().event("取消微信登录", type);
                // Cancelling posts MsgChooseLogin carrying the type string passed into weiXinBind.
                EventBus.getDefault().post(new MsgChooseLogin(type));
            }
        });
        // The activity is set before showUser so the authorization flow has an activity to start
        // from.
        ShareSDK.setActivity(activity);

        // Starts authorization; the outcome arrives only through the listener above.
        p.showUser(null);
    }

    private void doBindWeixinApi(final String unionid, final String nickname) {
        // Placeholders in order: stored phone, device id, new union id, encoded new nickname,
        // _userid.
        String req = String.format(Locale.getDefault(), GfKeys.URL_BIND_WEIXIN,
                GfVars.ins().get(GfKeys.PHONE),  GfVars.ins().get(GfKeys.DEVID), unionid, Uri.encode(nickname), this._userid);
        XHttp.get(req)
                .timeOut(3 * 1000)              //超时时间3秒
                .retryCount(2)                  //超时重试的次数2
                .onMainThread(true)
                .execute(new TipRequestCallBack<DataBind>() {
                    @Override
                    public void onSuccess(DataBind msg) {
                        // Union id and nickname are stored only after the server confirms the
                        // bind, then the screen closes and MsgShowVip is posted.
                        GfVars.ins().set(GfKeys.WXUNIONID, unionid);
                        GfVars.ins().set(GfKeys.WXNICK, nickname);
                        Toast.makeText(getActivity(), "绑定微信成功. 正在刷新...", Toast.LENGTH_SHORT).show();
                        close();
                        GfLog.ins().event("微信绑定成功", "bindWeixin");
                        EventBus.getDefault().post(new MsgShowVip());
                    }
                    @Override
                    public void onError(ApiException e) {
                        GfLog.ins().e(e);
                        // On failure the store keeps its previous WeChat values and the server's
                        // display message is shown in a dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("绑定微信失败")
                                .setMessage(e.getDisplayMessage())
                                .setCancelable(true)
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
    }
}
