/*
 * Runs a full-screen camera preview that detects and tracks faces, outlines each tracked face on a
 * transparent overlay, and sends a cropped face image for one-to-N identification when the tracked
 * face meets the filter's criteria. A shouldUpload flag gates identification: upload clears it
 * before sending, and it is set again on a leave event, when no face is detected, on a network
 * error, or when the result scores below 80 or fails the liveness threshold. Results are shown as
 * text and optionally as a bar code, and member results are posted as MsgDoRelay events to an
 * async EventBus handler that sends record requests over HTTP. onResume builds the views and
 * camera source and starts detection, onPause stops it, and an optional HiAI head-pose check and a
 * screen wake lock sit around this flow.
 */
package com.baidu.aip.face.door;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.baidu.aip.FaceDetector;
import com.baidu.aip.GfConfig;
import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.CameraImageSource;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FaceFilter;
import com.baidu.aip.face.PreviewView;
import com.baidu.aip.face.camera.PermissionCallback;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.gfpay.GfKeys;
import com.baidu.aip.face.door.gfpay.GfLog;
import com.baidu.aip.face.door.gfpay.GfVars;
import com.baidu.aip.face.door.gfpay.StringUtils;
import com.baidu.aip.face.door.gfpay.TipRequestCallBack;
import com.baidu.aip.face.door.model.FaceModel;
import com.baidu.aip.face.door.utils.BarCoder;
import com.baidu.aip.face.door.utils.ImageUtil;
import com.baidu.aip.face.door.utils.OnResultListener;
import com.baidu.idl.facesdk.FaceInfo;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.face.HeadposeDetector;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.ralroto.door.R;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.exception.ApiException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DetectActivity extends AppCompatActivity {
    private static final String TAG = "gfgf DetectActivity";
    /**
     * Shared by gfCreate, which wires the image source and listeners, and by onResume and onPause,
     * which start and stop it.
     */
    private final FaceDetectManager faceDetectManager = new FaceDetectManager();
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; showBarCode and printMsgInScreen use it to touch views from callback threads.
     */
    private final Handler handler = new Handler();

    private ImageView testView;
    private TextView nameTextView;
    private TextureView textureView;
    private PreviewView previewView;
    /**
     * Shared by every showFrame call; its colour and style are switched while drawing the label
     * and set back before the outline is drawn.
     */
    private final Paint paint;
    /**
     * Reused for every frame so the face rectangle can be mapped into view coordinates without
     * allocating.
     */
    RectF rectF;

    private static final long MAX_MSG_KEEP_SHOWN = 1000;
    private final long mTmShowMsg = 0;
    private final String mLastMsg = "";

    public DetectActivity() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        // Size 30 also sets the size of the label text drawn above a face in showFrame.
        paint.setTextSize(30);
        rectF = new RectF();
    }

    /**
     * Only registers for events and starts the vision service here; all view and camera setup
     * happens in gfCreate, which onResume calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onMessageEvent receives MsgDoRelay posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        try {
            // Connects to the HiAI vision service that HeadposeDetector in hasFace depends on; a
            // failure is only printed and startup continues.
            VisionBase.init(this, new ConnectionCallback() {
                @Override
                public void onServiceConnect() {
                    Log.d(TAG, "onServiceConnect hiai");
                }

                @Override
                public void onServiceDisconnect() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from every onResume, so the layout, camera source and listeners are built again each
     * time the activity returns to the foreground.
     */
    protected void gfCreate() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detected);

        testView = findViewById(R.id.test_view);
        // Mode 0 hides the bar code view; showBarCode also returns early in mode 0, so nothing is
        // drawn into it.
        if (GfConfig.getInstance().getBarCodeMode() == 0) {
            testView.setVisibility(View.INVISIBLE);
        } else {
            testView.setVisibility(View.VISIBLE);
        }
        previewView = findViewById(R.id.preview_view);
        textureView = findViewById(R.id.texture_view);


        CameraImageSource cameraImageSource = new CameraImageSource(this, GfConfig.getInstance().getCameraFace(this));
        // 摄像头预览尺寸
        cameraImageSource.getCameraControl().setPreferredPreviewSize(640, 480);
        // 设置最小人脸
        FaceDetector.getInstance().setMinFaceSize(200);
        // 设置人脸检测线程数
        FaceDetector.getInstance().setNumberOfThreads(2);
        cameraImageSource.setPreviewView(previewView);

        faceDetectManager.setImageSource(cameraImageSource);
        faceDetectManager.getFaceFilter().setAngle(20);
        faceDetectManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {
            @Override
            public void onDetectFace(final int retCode, FaceInfo[] infos, ImageFrame imageFrame) {
                try {
                    // 未检测到人脸
                    if (infos == null) {
                        showFrame(null);
                        shouldUpload = true;
                    }
                    // With smart sleep on, the wake lock is released once GfReTry reports the
                    // sleep condition, letting the display turn off.
                    if (GfConfig.getInstance().isSmartSleep()) {
                        if (GfReTry.getInstance().isNeedSleepForNoYanZheng()) {
                            // 灭屏，
                            gfkeepScreenOn(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // 对检测到的人脸进行跟踪回调
        faceDetectManager.setOnTrackListener(new FaceFilter.OnTrackListener() {
            @Override
            public void onTrack(final FaceFilter.TrackedModel model) {
                try {

                    showFrame(model);
                    if (model.meetCriteria()) { // 满足识别角度&质量
                        if (GroupID.getInstance().mCanWork) {
                            upload(model);
                        } else {
                            String strMsg = "厂家授权错误，\n请联系厂家。\n错误信息:\n" + GroupID.getInstance().mErrorGfShouQuan;
                            showMsgFuc(strMsg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // 设置权限申请回调
        cameraImageSource.getCameraControl().setPermissionCallback(new PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                ActivityCompat.requestPermissions(DetectActivity.this, new String[]{Manifest.permission.CAMERA},
                        100);
                return true;
            }
        });

        nameTextView = findViewById(R.id.name_text_view);
        // A non-opaque overlay lets the camera preview show through everywhere showFrame does not
        // draw.
        textureView.setOpaque(false);

        // Smart sleep keeps the screen on through the wake lock and records the start time with
        // GfReTry; otherwise the view's keep-screen-on flag holds the display on while it is
        // visible.
        if (GfConfig.getInstance().isSmartSleep()) {
            gfkeepScreenOn(true);
            GfReTry.getInstance().setYanZhengTime();
        } else {
            textureView.setKeepScreenOn(true);
        }

        // Portrait uses FIT_WIDTH with display orientation 0; landscape uses FIT_HEIGHT with
        // orientation 90.
        boolean isVerticalScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isVerticalScreen) {
            previewView.setScaleType(PreviewView.ScaleType.FIT_WIDTH);
            cameraImageSource.getCameraControl().setDisplayOrientation(0);
        } else {
            previewView.setScaleType(PreviewView.ScaleType.FIT_HEIGHT);
            cameraImageSource.getCameraControl().setDisplayOrientation(90);
        }

        if (GroupID.getInstance().mIs8080T) {
            // A Y scale of -1 flips the preview upside down on devices flagged mIs8080T.
            previewView.getTextureView().setScaleY(-1.0f); //垂直镜像
        }
    }

    private PowerManager.WakeLock wklkScreenOn;

    /**
     * The lock is not reference counted, so one release() undoes any number of acquire() calls on
     * it. Each call with true lets the previous lock go, then creates and acquires a new lock. If
     * none was ever created, the field is null and the exception from release() is caught.
     */
    private void gfkeepScreenOn(boolean isOn) {
        if (isOn) {
            if (wklkScreenOn != null) {
                wklkScreenOn.release();
            }
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the bright lock turn the screen on if it was
            // off.
            wklkScreenOn = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "fmyfacemember:bright");
            wklkScreenOn.setReferenceCounted(false);
            wklkScreenOn.acquire();
        } else {
            try {
                wklkScreenOn.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * gfCreate must run before start, since start uses the image source and listeners that
     * gfCreate sets on the manager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            gfCreate();
            faceDetectManager.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the detection started in onResume; a thrown exception is only printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            faceDetectManager.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters from events and frees the head-pose detector and vision service set up in
     * onCreate and hasFace.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (headposeDetector != null) {
                headposeDetector.release();
                headposeDetector = null;
            }
            VisionBase.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HeadposeDetector headposeDetector = null;
    private int hiaiFaceDirection = -1; // -1:未初始化，0:不支持，1:支持
    /**
     * Read and written by the detection, tracking and identification callbacks; true means the
     * next qualifying face may be uploaded.
     */
    private boolean shouldUpload = true;


    /**
     * Returns false only when HiAI reports a head pose of exactly 0; every other outcome
     * (unsupported device, init failure, exception, null result) returns true, so this check can
     * block an upload but never requires one.
     */
    private boolean hasFace(Bitmap bitmap) {
        if (hiaiFaceDirection == 0) {
            return true;
        }
        if (headposeDetector == null) {
            try {
                // Set to 0 before trying, so a throwing constructor or a non-zero prepare leaves
                // it at 0 and later calls return at the first check without trying again.
                hiaiFaceDirection = 0;
                Log.d(TAG, "init hiai");
                headposeDetector = new HeadposeDetector(this);
                Log.d(TAG, "init hiai result:" + headposeDetector);
                int ret = headposeDetector.prepare();
                if (ret == 0) { // 支持华为face检测方向
                    hiaiFaceDirection = 1;
                    Log.d(TAG, "support hiai face direction");
                } else {
                    Log.d(TAG, "not support hiai face direction");
                }
            } catch (Exception e) {
                e.printStackTrace();
                headposeDetector = null;
                Log.d(TAG, "init hiai result is null");
            }
        }
        // Covers both a failed construction and a device where prepare did not return 0.
        if (headposeDetector == null || hiaiFaceDirection == 0) {
            Log.d(TAG, "hiai headposeDetector is null");
            return true;
        }
        try {
            Log.d(TAG, "do hiai");
            // The crop goes through a 640x480 JPEG temp file and is decoded back; the file is
            // deleted as soon as it is decoded.
            File temphiaiFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg");
            ImageUtil.resizeHuawei(bitmap, temphiaiFile, 640, 480);

            Bitmap bmRet = BitmapFactory.decodeFile(temphiaiFile.getAbsolutePath());
            temphiaiFile.delete();
            Frame frame = new Frame();
            frame.setBitmap(bmRet);
            JSONObject ret = headposeDetector.detect(frame, null);
            HeadPoseResult headPoseResult = headposeDetector.convertResult(ret);
            // The decoded copy is no longer needed once the result is converted; the caller's crop
            // is left untouched.
            bmRet.recycle();
            if (headPoseResult != null) {
                Log.i(TAG, String.format("hiai HeadPoseResult:%d", (int)headPoseResult.getHeadpose()));
            }
            if (headPoseResult != null && headPoseResult.getHeadpose() == 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "hiai headposeDetector Exception");
        }
        return true;
    }


    /**
     * Template whose %-placeholders upJilu replaces with member id, group id, URI-encoded name,
     * check flag, device id and time.
     */
    public static final String URL_INSERT_KAO_QIN = "https://api7.door-service.example/wlwkzhi/jilumember/insertdaka.php?memberid=%memberid&copid=%copid&name=%name&checklive=%checklive&devid=%devid&time=%time";

    /**
     * Returns without output for a null model or while GfReTry is in sleep. When isCheckZuoBi is
     * on, error code 110 shows the nowifi text; otherwise a result passes only with score at least
     * 80 and liveness at least the configured threshold, so score 79.5 fails whatever the
     * liveness. Member mode replaces the text with name, member number and score, relays passing
     * results with flag 1, and shows the bar code.
     */
    private void showUserInfo(FaceModel model) {
        if (model == null) {
            return;
        }
        if (GfReTry.getInstance().isInSleep()) {
            return;
        }
        String strShow = "";

        if (GfConfig.getInstance().isCheckZuoBi()) {
            if (model.getErrorCode() == 110L) {
                strShow = getString(R.string.nowifi);
            } else {
                strShow = String.format(Locale.ENGLISH, getString(R.string.fail), model.getUserInfo(), model.getScore(), model.getLivenss());
                if (model.getScore() >= 80.0 && model.getLivenss() >= GfConfig.getInstance().getLivenessYuzhi(getApplicationContext())) {
                    strShow = String.format(Locale.ENGLISH, getString(R.string.passWithDetail), model.getUserInfo(), "", model.getLivenss());
                }

                if (GroupID.getInstance().isMember()) {

                    // %.2f%% prints a score of 85 as 85.00%.
                    strShow = String.format(Locale.ENGLISH, "\n\n\n\n%s\n会员号:\n%s\n作弊检测:%.2f\n匹配度:%.2f%%", model.getUserInfo(), model.getUid(), model.getLivenss(), model.getScore());

                    if (model.getScore() >= 80.0 && model.getLivenss() >= GfConfig.getInstance().getLivenessYuzhi(getApplicationContext())) {
                        strShow = String.format(Locale.ENGLISH, "\n\n\n\n%s\n会员号:\n%s\n作弊检测:未作弊\n匹配度:%.2f%%", model.getUserInfo(), model.getUid(), model.getScore());
                        doRelay(model.getUid(), model.getUserInfo(), 1);
                    }
                    // A bar code failure only appends a note, so the identification text is still
                    // shown.
                    try {
                        showBarCode(model.getUid());
                    } catch (Exception e) {
                        strShow += "\n会员号不符合条码格式";
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        } else {
            // Without isCheckZuoBi, member mode relays every result it shows with flag 0, whatever
            // the score, and the bar code is tried in member and non-member mode alike.
            strShow = String.format(Locale.ENGLISH, getString(R.string.userInfo), model.getUserInfo(), "", model.getScore());
            // 会员模式下显示会员号并上报记录
            if (GroupID.getInstance().isMember()) {
                strShow = String.format(Locale.ENGLISH, "\n\n\n\n%s\n会员号:\n%s\n匹配度:%.2f%%", model.getUserInfo(), model.getUid(), model.getScore());
                doRelay(model.getUid(), model.getUserInfo(), 0);
            }
            try {
                showBarCode(model.getUid());
            } catch (Exception e) {
                strShow += "\n会员号不符合条码格式";
                Log.e(TAG, e.getMessage());
            }
        }

        showMsgFuc(strShow);

    }



    /**
     * Empty member ids are dropped; the network work is handed to the EventBus handler instead of
     * running on the caller's thread.
     */
    private void doRelay(String uid, String strName, int isCheckLive) {
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        MsgDoRelay msg = new MsgDoRelay();
        msg.setCheckLive(isCheckLive);
        msg.setUid(uid);
        msg.setName(strName);
        EventBus.getDefault().post(msg);
    }


    /**
     * ASYNC mode runs this on an EventBus background thread. Two records are sent: one to the
     * configured FACE_URL, skipped by upJilu when empty, and one to the fixed template.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(MsgDoRelay msg) {

        final String strUid = msg.getUid();
        final String strName = msg.getName();
        final int isCheckLive = msg.getCheckLive();

        String GfUrl = GfVars.ins().get(GfKeys.FACE_URL);
        GfLog.ins().d(GfUrl);
        upJilu(strUid, strName, isCheckLive, GfUrl);
        upJilu(strUid, strName, isCheckLive, URL_INSERT_KAO_QIN);
    }

    /**
     * A URL containing %memberid is treated as a template and every placeholder is replaced; any
     * other URL gets the values appended as a query string starting with ?memberid=. Only the name
     * is URI-encoded; uid and device id go in as they are. The time has minute resolution,
     * formatted yyyy-MM-dd-HH-mm.
     */
    private void upJilu(String strUid, String strName, final int isCheckLive, String strUrlTemp) {
        if (StringUtils.isEmpty(strUrlTemp)) {
            return;
        }

        String strUrl = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        String strTm = sdf1.format(new Date());
        if (strUrlTemp.contains("%memberid")) {
            strUrl = strUrlTemp.replace("%memberid", strUid).replace("%name", Uri.encode(strName)).replace("%copid", GroupID.getInstance().getFaceGroupID()).replace("%checklive", String.valueOf(isCheckLive)).replace("%devid", GfVars.ins().get(GfKeys.DEVID)).replace("%time", strTm);

        } else {
            strUrl = strUrlTemp + "?memberid=" + strUid + "&checklive=" + String.valueOf(isCheckLive)
                    + "&devid=" + GfVars.ins().get(GfKeys.DEVID) + "&time=" + strTm + "&name=" + Uri.encode(strName);
        }


        GfLog.ins().d("gfgf", strUrl);
        // Each request waits up to 3000 ms, retries up to 3 times and delivers its callback off
        // the main thread; the outcome is only logged.
        XHttp.get(strUrl)
                .timeOut(3000)
                .retryCount(3)
                .timeStamp(true)
                .onMainThread(false)
                .execute(new TipRequestCallBack<DataNull>() {
                    @Override
                    public void onSuccess(DataNull response) {
                        GfLog.ins().d("send replay ok.");
                    }

                    @Override
                    public void onError(ApiException e) {
                        GfLog.ins().e(e);
                    }
                });
    }


    /**
     * Mode 0 or a blank code draws nothing. The mode is passed to the generator with a 105 by 50
     * size, and any exception it throws reaches the caller.
     */
    private void showBarCode(String strCode) {
        if (GfConfig.getInstance().getBarCodeMode() == 0) {
            return;
        }
        if (StringUtils.isEmptyTrim(strCode)) {
            return;
        }
        Log.e(TAG, String.format("gf strCode[%s]", strCode));

        BarCoder barCoder = new BarCoder();
        final Bitmap bmCode = barCoder.generateBitmap(strCode, GfConfig.getInstance().getBarCodeMode(), 105, 50);
        // Posted because callers may be on a callback thread while the image view must be set on
        // the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                testView.setImageBitmap(bmCode);
            }
        });
    }


    /**
     * 上传人脸进行1：N识别
     *
     * @param trackedModel 人脸附加信息类
     */
    private void upload(final FaceFilter.TrackedModel trackedModel) {
        // A leave event only re-arms the gate; nothing is sent for it.
        if (trackedModel.getEvent() == FaceFilter.Event.OnLeave) {
            shouldUpload = true;
            return;
        }
        if (!shouldUpload) {
            return;
        }
        if (GfReTry.getInstance().isInSleep()) {
            return;
        }
        // Cleared before any work so tracking frames that arrive during identification are dropped
        // instead of starting another request.
        shouldUpload = false;

        final Bitmap sourceBmp = trackedModel.cropFace();

        try {
            // Records the attempt time with GfReTry, the same call gfCreate makes when smart sleep
            // starts.
            GfReTry.getInstance().setYanZhengTime();
            printMsgInScreen(getString(R.string.yanZhengZhong));
            // On this early return the gate stays closed, so no new upload starts until a leave
            // event or a frame with no face re-arms it.
            if (!hasFace(sourceBmp)) {
                Log.d(TAG, "no face by hiai");
                return;
            }
            // 临时 图片存储路径
            final File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg");

            // 低低 压缩图片，让 网络 加速。
            if (GfConfig.getInstance().isCheckZuoBi()) {
                // The crop is written at 240x320 when isCheckZuoBi is on and 200x200 otherwise.
                ImageUtil.resize(sourceBmp, tempFile, 240, 320);
            } else {
                ImageUtil.resize(sourceBmp, tempFile, 200, 200);
            }

            APIService.getInstance().identify(new OnResultListener<FaceModel>() {
                @Override
                public void onResult(FaceModel faceModel) {
                    // A null result returns without re-arming the gate.
                    if (faceModel == null) {
                        return;
                    }
                    try {
                        // 匹配分数 ，low
                        if (faceModel.getScore() < 80) {
                            shouldUpload = true;
                        }

                        showUserInfo(faceModel);
                        // Same pass rule as showUserInfo: score at least 80 and liveness at least
                        // the configured threshold record a pass, play the pass tip and count a
                        // success.
                        if (faceModel.getScore() >= 80  && faceModel.getLivenss() >= GfConfig.getInstance().getLivenessYuzhi(getApplicationContext())) {
                            // 匹配分数达标且作弊检测通过
                            GfReTry.getInstance().setPass();
                            GfSpeekTip.getInstance().pass(faceModel.getUid());
                            GfConfig.getInstance().addSuccTimes(getApplicationContext());
                        } else {
                            if (faceModel.getScore() < 80) {
                                // do noting ,
                            } else if (faceModel.getScore() >= 80 && faceModel.getLivenss() < GfConfig.getInstance().getLivenessYuzhi(getApplicationContext())) {
                                // 作币检测不合格,
                                shouldUpload = true;
                                // Score at least 80 with liveness below the threshold re-arms the
                                // gate and records the case with GfReTry and a spoken tip.
                                GfReTry.getInstance().setZuobi();
                                GfSpeekTip.getInstance().zuobi(faceModel.getUid());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());

                    }
                }


                @Override
                public void onError(FaceError error) {
                    error.printStackTrace();
                    Log.e(TAG, error.toString());

                    // Network failure shows a fallback message and re-arms the gate so the next
                    // tracked frame retries.
                    printMsgInScreen("网络有问题。\n暂时不能刷脸。\n请用手机开门,\n可向管理员索取。");
                    shouldUpload = true;
                }
            }, tempFile);
            // identify has read the picture by the time it returns.
            tempFile.delete();

        } catch (IOException e) {
            // A temp file or resize failure is only logged and leaves the gate closed.
            e.printStackTrace();
            Log.e(TAG, e.toString());

        }
    }

    /**
     * Posts through the handler so the text view is updated on the UI thread whatever thread calls
     * this.
     */
    private void printMsgInScreen(final String strTips) {
        Log.i(TAG, strTips);

        handler.post(new Runnable() {
            @Override
            public void run() {
                showMsgFuc(strTips);
            }
        });
    }

    /**
     * Sets the text directly, so it must run on the UI thread; while GfReTry reports sleep the
     * message is only logged.
     */
    private void showMsgFuc(String str) {
        Log.i(TAG, str);
        if (GfReTry.getInstance().isInSleep()) {
            return;
        }
        nameTextView.setText(str);
    }

    /**
     * The overlay is cleared on every call; a null model leaves it empty, and a null canvas
     * (surface not ready) skips the frame.
     */
    private void showFrame(FaceFilter.TrackedModel trackedModel) {
        Canvas canvas = textureView.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (trackedModel != null) {
            ImageFrame imageFrame = trackedModel.getImageFrame();
            imageFrame.retain();

            rectF.set(trackedModel.getFaceRect());
            // Converts the face rectangle from camera image coordinates to preview view
            // coordinates so the outline lines up with the face on screen.
            previewView.mapFromOriginalRect(rectF);

            // A face that meets the criteria gets a green outline; otherwise a red label is drawn
            // above the face and the outline stays yellow.
            if (trackedModel.meetCriteria()) {
                paint.setColor(Color.GREEN);
            } else {

                paint.setColor(Color.YELLOW);
                String strShen = getString(R.string.ZhenShiScreen);
                int textPadding = 50;
                // Width of the text plus 50 px. Drawing at x1 + 25 centres the text on the face:
                // with a text width of 200 and centerX 320, x1 is 195 and the text starts at 220,
                // which is 320 - 100. The text sits 20 px above the face rectangle. The text size
                // stays 30 from the constructor.
                float textWidth = paint.measureText(strShen) + textPadding;
                float x1 = rectF.centerX() - textWidth / 2;
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(strShen, x1 + textPadding / 2, rectF.top - 20, paint);
                paint.setColor(Color.YELLOW);
            }
            // Restores STROKE because the label switched the shared paint to FILL; without this
            // the rectangle would be drawn filled.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rectF, paint);

        }
        // Posting the canvas shows the frame and releases the lock taken at the top.
        textureView.unlockCanvasAndPost(canvas);
    }

}
