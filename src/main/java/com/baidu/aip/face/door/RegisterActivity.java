/*
 * Registers a face from the live camera. onResume builds a camera source that feeds
 * FaceDetectManager, whose track callback both draws the face box on the overlay TextureView and
 * keeps the latest crop that meets the criteria in faceBitmap. The register button reads the id
 * and name fields, writes that crop as a 200×200 JPEG to a temp file and hands it to
 * APIService.reg, whose callbacks post the result text on the UI thread. onPause stops detection,
 * and each onResume starts it again with a new camera source.
 */
package com.baidu.aip.face.door;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.baidu.aip.GfConfig;
import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.CameraImageSource;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FaceFilter;
import com.baidu.aip.face.PreviewView;
import com.baidu.aip.face.camera.PermissionCallback;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.gfpay.StringUtils;
import com.baidu.aip.face.door.utils.ImageUtil;
import com.baidu.aip.face.door.utils.OnResultListener;
import com.baidu.idl.facesdk.FaceInfo;
import com.ralroto.door.R;

import java.io.File;
import java.util.UUID;

/**
 * Registers a member's face: the face tracked in the camera preview is sent with the member id
 * and name to the face API (APIService.reg).
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * One manager lives as long as the activity; only its image source is replaced on each resume.
     */
    private final FaceDetectManager faceDetectManager = new FaceDetectManager();
    private final Paint paint = new Paint();
    /**
     * Reused for every frame's box instead of a new rectangle per frame.
     */
    private final RectF rectF = new RectF();

    private PreviewView previewView;
    private TextureView textureView;
    private EditText memberIdText;
    private EditText memberNameText;
    private TextView resultView;
    /** The last face that met the criteria, null while none is in view. */
    private volatile Bitmap faceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        previewView = findViewById(R.id.preview_view);
        textureView = findViewById(R.id.texture_view);
        // Transparent so the camera preview underneath stays visible; showFrame draws only the
        // face box on it.
        textureView.setOpaque(false);
        memberIdText = findViewById(R.id.member_id);
        memberNameText = findViewById(R.id.member_name);
        resultView = findViewById(R.id.reg_result);
        // Stroke style draws the box as an outline over the face rather than a filled block.
        paint.setStyle(Paint.Style.STROKE);
        findViewById(R.id.reg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        faceDetectManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {
            @Override
            public void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame imageFrame) {
                // A detection with no faces clears the overlay; frames with faces are drawn by the
                // track listener instead.
                if (infos == null) {
                    showFrame(null);
                }
            }
        });
        faceDetectManager.setOnTrackListener(new FaceFilter.OnTrackListener() {
            @Override
            public void onTrack(FaceFilter.TrackedModel model) {
                showFrame(model);
                // Leaving drops the kept crop so register can't use a face that is gone; a frame
                // that misses the criteria leaves the previous crop in place.
                if (model.getEvent() == FaceFilter.Event.OnLeave) {
                    faceBitmap = null;
                } else if (model.meetCriteria()) {
                    faceBitmap = model.cropFace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraImageSource cameraImageSource = new CameraImageSource(this, GfConfig.getInstance().getCameraFace(this));
        cameraImageSource.getCameraControl().setPreferredPreviewSize(640, 480);
        cameraImageSource.getCameraControl().setPermissionCallback(new PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
                return true;
            }
        });
        cameraImageSource.setPreviewView(previewView);
        // The new source replaces the one from the last resume before detection starts.
        faceDetectManager.setImageSource(cameraImageSource);
        faceDetectManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detection stops while the screen is hidden; onResume starts it again.
        faceDetectManager.stop();
    }

    private void register() {
        String uid = memberIdText.getText().toString().trim();
        final String name = memberNameText.getText().toString().trim();
        // Read once into a local, because the track callback may set the volatile field to null
        // between the check below and the upload.
        Bitmap face = faceBitmap;
        // Both fields were trimmed, so input of only spaces counts as missing.
        if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(name)) {
            resultView.setText("请填写会员号和姓名。");
            return;
        }
        if (face == null) {
            resultView.setText("没有检测到人脸，请正视摄像头。");
            return;
        }
        try {
            File file = File.createTempFile(UUID.randomUUID().toString(), ".jpg");
            // The crop is scaled to 200×200 and written into the temp file that reg uploads.
            ImageUtil.resize(face, file, 200, 200);
            resultView.setText("录入中…");
            // Both callbacks go through showResult, which posts to the UI thread, so they work on
            // whatever thread reg calls them.
            APIService.getInstance().reg(new OnResultListener() {
                @Override
                public void onResult(Object result) {
                    showResult("录入成功：" + name);
                }

                @Override
                public void onError(FaceError error) {
                    showResult("录入失败：" + error.getMessage());
                }
            }, file, uid, name);
            file.delete(); // reg has read the picture by the time it returns
        } catch (Exception e) {
            resultView.setText("录入失败：" + e.getMessage());
        }
    }

    private void showResult(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultView.setText(text);
            }
        });
    }

    private void showFrame(FaceFilter.TrackedModel model) {
        Canvas canvas = textureView.lockCanvas();
        // lockCanvas gives null while the surface isn't ready; that frame is skipped rather than
        // drawn.
        if (canvas == null) {
            return;
        }
        // The old box is wiped first, so with no model or an OnLeave event the overlay ends up
        // empty.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (model != null && model.getEvent() != FaceFilter.Event.OnLeave) {
            rectF.set(model.getFaceRect());
            // Converts the face rectangle from camera-frame coordinates to the preview's screen
            // coordinates so the box lies over the face.
            previewView.mapFromOriginalRect(rectF);
            // Green marks a face good enough to register, yellow one that isn't yet.
            paint.setColor(model.meetCriteria() ? Color.GREEN : Color.YELLOW);
            canvas.drawRect(rectF, paint);
        }
        // The canvas must be posted back for the box to appear and for the next lockCanvas to
        // succeed.
        textureView.unlockCanvasAndPost(canvas);
    }
}
