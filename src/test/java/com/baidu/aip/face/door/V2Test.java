/*
 * Runs register, identify and verify with Config.isV3 off, and checks by request path that the v2
 * endpoints are used. Registration goes to faceset user/update, identification goes to identify,
 * and verify returns a liveness score for a picture file. The @After method switches v3 back on,
 * because Config.isV3 is static and the other tests expect it.
 */
package com.baidu.aip.face.door;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.gfpay.GfMainActivity;
import com.baidu.aip.face.door.model.FaceVerifyResult;
import com.baidu.aip.face.door.utils.ImageUtil;
import com.baidu.aip.face.door.utils.OnResultListener;
import com.ralroto.door.AppTest;
import com.ralroto.door.R;
import com.ralroto.stubs.servers.FaceApi;
import com.ralroto.stubs.servers.ServersListener;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The v2 face API: register (user/update), identify and verify. */
public class V2Test extends AppTest {

    @After
    public void v3Again() {
        Config.isV3 = true;
    }

    @Test
    public void registersIdentifiesAndVerifiesThroughTheV2Paths() throws Exception {
        Config.isV3 = false;
        FaceApi.reset();
        cameras();
        GroupID.getInstance().mIsMember = false;
        // The cheat check is on, so the frame that is not live is refused with the zuobi sound.
        GfConfig.getInstance().setZuoBiJianCe(app(), true);
        GfMainActivity main = start();
        waitFor("face API token", () -> APIService.getInstance().getAccessToken() != null);
        DetectActivityTest.register(this, "m2", "赵六", frame(3, true));
        assertTrue(ServersListener.requests().stream().anyMatch(r -> r.endsWith("/rest/2.0/face/v2/faceset/user/update")));

        DetectActivity door = launchNext(main);
        // frame(3, false) is the registered face but not live, which the identify path refuses.
        showCamera(frame(3, false));
        waitFor("a print is refused", () -> text(door, R.id.name_text_view).contains("未通过"));
        waitFor("cheat sound", () -> DetectActivityTest.played(R.raw.zuobi));
        assertTrue(ServersListener.requests().stream().anyMatch(r -> r.endsWith("/rest/2.0/face/v2/identify")));

        File picture = File.createTempFile("face", ".jpg");
        // A 64x64 picture with the upper half skin-coloured and the lower half set to zeroed
        // pixels. resize caps the scale at 1, so at 64x64 it keeps its size.
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.eraseColor(Color.rgb(225, 170, 140));
        skin.setPixels(new int[64 * 32], 0, 64, 0, 32, 64, 32);
        ImageUtil.resize(skin, picture, 64, 64);
        // Holds either the liveness score or the FaceError, so the wait ends on either outcome.
        AtomicReference<Object> verified = new AtomicReference<>();
        APIService.getInstance().verify(new OnResultListener<FaceVerifyResult>() {
            @Override
            public void onResult(FaceVerifyResult result) {
                verified.set(result.getLivenss());
            }

            @Override
            public void onError(FaceError error) {
                verified.set(error);
            }
        }, picture);
        waitFor("verification", () -> verified.get() != null);
        // A FaceError would fail the cast here, so an error is never taken for a score.
        assertEquals(1.0, (Double) verified.get(), 0.0);
    }
}
