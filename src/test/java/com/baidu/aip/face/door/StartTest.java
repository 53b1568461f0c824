/*
 * Checks what the main screen does on start when it cannot work. With no face API token it shows a
 * blocking dialog. A custom build that the licence server refuses has detection switched off. The
 * @After method restores the flags the second test changes, since GroupID is a shared singleton.
 */
package com.baidu.aip.face.door;

import com.baidu.aip.face.door.gfpay.GfMainActivity;
import com.ralroto.door.AppTest;
import com.ralroto.door.R;
import com.ralroto.stubs.servers.LicenceService;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the main screen checks at its start: the face API token and a custom build's licence. */
public class StartTest extends AppTest {

    @After
    public void standardBuild() {
        GroupID.getInstance()._isDingZhi = false;
        GroupID.getInstance().mCanWork = true;
    }

    @Test
    public void withoutAFaceApiTokenABlockingBoxAsksToRestart() throws Exception {
        String key = Config.apiKey;
        // With an empty API key no token can be issued; the finally block restores the key for
        // later tests.
        Config.apiKey = "";
        try {
            start();
            waitFor("blocking box", () -> dialog() != null && texts(dialog()).contains("请检查网络后重启"));
            assertTrue(texts(dialog()).contains("退出"));
        } finally {
            Config.apiKey = key;
        }
    }

    @Test
    public void customBuildIsRefusedByTheLicenceServer() throws Exception {
        LicenceService.reset();
        cameras();
        GroupID.getInstance()._isDingZhi = true;
        // A fixed MAC is set so that the licence request can be checked for it.
        GroupID.getInstance().mMacID = "02:00:00:00:00:09";
        GfMainActivity main = start();
        waitFor("refusal", () -> dialog() != null && texts(dialog()).contains("请联系厂家"));
        assertFalse(GroupID.getInstance().mCanWork);
        // The server's refusal text is kept, and it must appear in the dialog and on the door
        // screen.
        String reply = GroupID.getInstance().mErrorGfShouQuan;
        assertTrue(texts(dialog()).contains(reply));
        // The licence request carries the device's MAC and its face device id.
        Map<String, String> request = LicenceService.requests().get(0);
        assertEquals("02:00:00:00:00:09", request.get("mac"));
        assertEquals(GroupID.getInstance().getFaceDevID(), request.get("devid"));

        // With mCanWork false, the detect button gives a refusal dialog instead of opening the
        // door screen.
        main.findViewById(R.id.detect_button).performClick();
        assertTrue(texts(dialog()).contains("获取授权失败，请续费或联系厂家"));

        DetectActivity door = launch(DetectActivity.class);
        showCamera(frame(1, true));
        // Even when opened directly, the door screen refuses a face and shows the licence error.
        assertTrue(text(door, R.id.name_text_view).startsWith("厂家授权错误"));
        assertTrue(text(door, R.id.name_text_view).contains(reply));
    }
}
