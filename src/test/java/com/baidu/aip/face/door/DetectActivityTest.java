/*
 * Drives DetectActivity from end to end under Robolectric. A member is registered through
 * RegisterActivity, a camera frame is shown, and the tests wait for the screen text, the MQTT
 * door-open message, the relay records and the sound. The @Before method resets the servers, the
 * messages and the settings the tests touch, so each test starts with no faces and the cheat check
 * off. register and played are static so that V2Test can reuse them.
 */
package com.baidu.aip.face.door;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.gfpay.GfMainActivity;
import com.baidu.aip.face.door.gfpay.GfVars;
import com.baidu.aip.face.door.utils.SoundPlayUtils;
import com.ralroto.door.AppTest;
import com.ralroto.door.R;
import com.ralroto.door.ScreenTextureView;
import com.ralroto.stubs.servers.FaceApi;
import com.ralroto.stubs.servers.MqttBroker;
import com.ralroto.stubs.servers.RelayService;
import com.ralroto.stubs.servers.ServersListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identification at the door: the registered face, the modes and the errors. */
@Config(shadows = ScreenTextureView.class)
public class DetectActivityTest extends AppTest {

    @Before
    public void door() {
        cameras();
        FaceApi.reset();
        MqttBroker.clear();
        RelayService.reset();
        ServersListener.clearRequests();
        // The tests that need the cheat check switch it on themselves.
        GfConfig.getInstance().setZuoBiJianCe(app(), false);
        // Mode 2 is the baseline; numberThatDoesNotFitTheBarcodeIsTold switches to mode 3 to get a
        // refusal.
        GfConfig.getInstance().setBarCodeMode(app(), 2);
        // the door-open throttle of an earlier test's pass is over
        FaBuSSL.getInstance().lastFabuTime = 0;
    }

    /** The member registers through the register screen, as a user does. */
    static void register(AppTest test, String uid, String name, byte[] face) throws Exception {
        RegisterActivity register = test.launch(RegisterActivity.class);
        // The face must be on the camera before the tap, because registration sends the face being
        // tracked.
        showCamera(face);
        ((EditText) register.findViewById(R.id.member_id)).setText(uid);
        ((EditText) register.findViewById(R.id.member_name)).setText(name);
        tap(register.findViewById(R.id.reg_button), "录入");
        // Registration goes through the face API asynchronously, so the result text is polled
        // until it shows success.
        waitFor("registration", () -> text(register, R.id.reg_result).startsWith("录入成功"));
        test.controllerOf(register).pause();
    }

    /** Whether the door played the sound (the device's speaker: SoundPlayUtils' pool). */
    static boolean played(int sound) throws Exception {
        // The pool is private and static, so it is read by reflection. wasResourcePlayed takes the
        // raw resource id, such as R.raw.pass, not the pool's sample id.
        Field pool = SoundPlayUtils.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(sound);
    }

    /**
     * With a uid, registers that member using frame 1 and then launches the door screen directly.
     * With null, it takes the activity the main screen starts next, so errorsAreTold gets a door
     * with no registered face.
     */
    private DetectActivity door(String uid, String name) throws Exception {
        GfMainActivity main = start();
        // Face API calls need the token, so nothing goes ahead until the main screen has fetched
        // it.
        waitFor("face API token", () -> APIService.getInstance().getAccessToken() != null);
        if (uid != null) {
            register(this, uid, name, frame(1, true));
        }
        return uid == null ? launchNext(main) : launch(DetectActivity.class);
    }

    /**
     * Counts requests to the v3 search path, which shows how many times a face was uploaded.
     */
    private static long searches() {
        return ServersListener.requests().stream().filter(r -> r.contains("/face/v3/search")).count();
    }

    @Test
    public void nonMemberDeviceOpensTheDoorForARegisteredFace() throws Exception {
        // In non-member mode the screen shows the name and a match score, as the wait below
        // checks.
        GroupID.getInstance().mIsMember = false;
        GfMainActivity main = start();
        waitFor("face API token", () -> APIService.getInstance().getAccessToken() != null);
        register(this, "m1", "张三", frame(1, true));

        DetectActivity door = launchNext(main);
        showCamera(frame(1, true));
        waitFor("identification", () -> text(door, R.id.name_text_view).contains("张三\n匹配度:"));

        // The topic embeds the device id, so the match also proves the message went out under this
        // device.
        String topic = "facedoor/groupEtc/" + GroupID.getInstance().getFaceDevID() + "/faceok";
        waitFor("door-open message", () -> MqttBroker.published().stream()
                .anyMatch(m -> m[0].equals(topic) && m[1].contains("\"u\":\"m1\"")));
        // The pass sound and the stored success count both come from the same pass; the count
        // reads 1 only if this is the only pass counted.
        waitFor("pass sound and count", () -> played(R.raw.pass) && GfConfig.getInstance().getSuccTimes(door) == 1);
    }

    @Test
    public void drawsTheBoxUploadsOncePerFaceAndClearsForABlankFrame() throws Exception {
        DetectActivity door = door("m1", "张三");
        // The temp directory is listed before the upload, so the check afterwards can prove the
        // upload left no new file there.
        File temp = new File(System.getProperty("java.io.tmpdir"));
        List<String> pictures = Arrays.asList(temp.list());
        showCamera(frame(1, true));
        // The box is drawn as soon as the frame is shown, so it is checked without waiting; it is
        // green and wider than 100 pixels.
        assertEquals(1, ScreenTextureView.shown.boxes.size());
        assertEquals(Color.GREEN, (int) ScreenTextureView.shown.colours.get(0));
        assertTrue(ScreenTextureView.shown.boxes.get(0).width() > 100);
        waitFor("identification", () -> text(door, R.id.name_text_view).contains("张三"));
        assertTrue("the uploaded picture is not left behind", pictures.containsAll(Arrays.asList(temp.list())));

        // The same face shown again while it stays adds no search, so the count remains 1.
        showCamera(frame(1, true));
        assertEquals("the face that passed is not sent again while it stays", 1, searches());

        // frame(-1, ...) holds no face, so the boxes clear and still no search is sent.
        showCamera(frame(-1, true));
        assertTrue(ScreenTextureView.shown.boxes.isEmpty());
        assertEquals(1, searches());
    }

    @Test
    public void memberModeShowsTheNumberAndBarcodeAndRelaysTheRecord() throws Exception {
        String target = "https://api7.vendor-one.example/dueros/relay-target.php";
        // Maps the device's group to the target. getRelayUrl then fetches it into GfVars under
        // FACE_URL, which the wait below checks.
        RelayService.setRelay(GroupID.getInstance().getFaceGroupID(), target);
        DetectActivity door = door("m1001", "李四");
        ((MainActivity) launch(GfMainActivity.class)).getRelayUrl();
        waitFor("relay URL", () -> target.equals(GfVars.ins().get("FACE_URL")));

        showCamera(frame(1, true));
        // Member mode shows the member number instead of the name and score.
        waitFor("identification", () -> text(door, R.id.name_text_view).contains("会员号:\nm1001"));
        // The barcode of the member number is drawn into test_view as a bitmap.
        assertTrue(((ImageView) door.findViewById(R.id.test_view)).getDrawable() instanceof BitmapDrawable);

        // One identification gives one relay record and one attendance record, and the loop checks
        // both with the same fields.
        waitFor("records", () -> RelayService.relayRecords().size() == 1 && RelayService.attendanceRecords().size() == 1);
        for (Map<String, String> record : new Map[]{RelayService.relayRecords().get(0), RelayService.attendanceRecords().get(0)}) {
            assertEquals("m1001", record.get("memberid"));
            assertEquals("李四", record.get("name"));
            // checklive is "0" because setup switched the cheat check off.
            assertEquals("0", record.get("checklive"));
            assertEquals(GfVars.ins().get("DEVID"), record.get("devid"));
            // time is a four-digit year followed by two-digit month, day, hour and minute, all
            // joined by hyphens.
            assertTrue(record.get("time").matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
        }
    }

    @Test
    public void numberThatDoesNotFitTheBarcodeIsTold() throws Exception {
        // Mode 3 refuses m1001, so the screen reports the mismatch instead of drawing a barcode.
        GfConfig.getInstance().setBarCodeMode(app(), 3);
        DetectActivity door = door("m1001", "李四");
        showCamera(frame(1, true));
        waitFor("identification", () -> text(door, R.id.name_text_view).contains("会员号不符合条码格式"));
    }

    @Test
    public void cheatCheckRefusesAPrintAndPassesALiveFace() throws Exception {
        GroupID.getInstance().mIsMember = false;
        DetectActivity door = door("m1", "张三");
        // Switched on after registering, so only the identification frames face the check.
        GfConfig.getInstance().setZuoBiJianCe(app(), true);

        // The second argument false gives the same face as a picture that is not live, which the
        // check refuses.
        showCamera(frame(1, false));
        waitFor("refusal", () -> text(door, R.id.name_text_view).contains("活体检测不过关"));
        assertTrue(text(door, R.id.name_text_view).contains("未通过"));

        showCamera(frame(1, true));
        waitFor("pass", () -> text(door, R.id.name_text_view).startsWith("欢迎 张三"));
    }

    @Test
    public void errorsAreTold() throws Exception {
        GroupID.getInstance().mIsMember = false;
        // No member is registered, so the search finds no match.
        DetectActivity door = door(null, null);
        showCamera(frame(1, true));
        waitFor("not registered", () -> text(door, R.id.name_text_view).contains("请先录入人脸"));

        GfConfig.getInstance().setZuoBiJianCe(app(), true);
        // A token the API did not issue makes the call fail, and the screen shows the nowifi
        // string.
        APIService.getInstance().setAccessToken("not-issued");
        showCamera(frame(1, true));
        waitFor("bad token", () -> text(door, R.id.name_text_view).equals(door.getString(R.string.nowifi)));

        // Stopping the servers makes the call fail at the network. The finally block restarts them
        // so that later tests have servers.
        ServersListener.stopAll();
        try {
            showCamera(frame(1, true));
            waitFor("network error", () -> text(door, R.id.name_text_view).startsWith("网络有问题"));
        } finally {
            ServersListener.startAll();
        }
        // None of these errors leaves GfReTry in its sleeping state.
        assertFalse(GfReTry.getInstance().isInSleep());
    }
}
