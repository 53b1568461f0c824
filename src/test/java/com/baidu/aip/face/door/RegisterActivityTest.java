/*
 * Checks the register screen's order of validation. An empty member number is refused first, then
 * a missing face. Only after both pass is the registration sent to the face API, and a refused tap
 * adds no face to the group.
 */
package com.baidu.aip.face.door;

import android.widget.EditText;

import com.ralroto.door.AppTest;
import com.ralroto.door.R;
import com.ralroto.stubs.servers.FaceApi;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Registering a face. */
public class RegisterActivityTest extends AppTest {

    @Test
    public void sendsTheTrackedFaceWithTheMemberIdAndName() throws Exception {
        FaceApi.reset();
        cameras();
        start();
        waitFor("face API token", () -> APIService.getInstance().getAccessToken() != null);
        RegisterActivity register = launch(RegisterActivity.class);
        EditText id = register.findViewById(R.id.member_id);
        ((EditText) register.findViewById(R.id.member_name)).setText("王五");

        tap(register.findViewById(R.id.reg_button), "录入");
        // The name is set but the id is empty, so the tap is refused before any camera check.
        assertEquals("请填写会员号和姓名。", text(register, R.id.reg_result));
        id.setText("m7");
        tap(register.findViewById(R.id.reg_button), "录入");
        assertEquals("没有检测到人脸，请正视摄像头。", text(register, R.id.reg_result));
        // Neither refused tap reached the face API, because the door group still has no faces.
        assertEquals(0, FaceApi.faceCount("door"));

        // frame 2 puts a face in view, so the third tap can register it.
        showCamera(frame(2, true));
        tap(register.findViewById(R.id.reg_button), "录入");
        waitFor("registration", () -> text(register, R.id.reg_result).equals("录入成功：王五"));
        // Exactly one user, m7 with its name, shows that the two fields were sent together.
        assertEquals(Collections.singletonMap("m7", "王五"), FaceApi.users("door"));
    }
}
