/*
 * Feeds canned face-API JSON replies to the parsers and checks the FaceModel, access token or log
 * id they return, or that they throw FaceError. VerifyParser's reading depends on two static
 * settings: Config.isV3, which picks the reply format, and the setting that setZuoBiJianCe
 * switches, which decides whether a failed liveness lowers the result. Tests change both, so
 * defaults() puts them back after each one.
 */
package com.baidu.aip.face.door.utils;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.Config;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.model.FaceModel;
import com.ralroto.door.AppTest;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The face API replies as the parsers read them. */
public class ParsersTest extends AppTest {

    /**
     * Config.isV3 and the GfConfig instance keep their values from test to test, so leaving either
     * changed would alter the next test's parse.
     */
    @After
    public void defaults() {
        Config.isV3 = true;
        GfConfig.getInstance().setZuoBiJianCe(app(), false);
    }

    /**
     * A fresh parser for each reply; the format it reads follows Config.isV3 as it stands when
     * parse runs.
     */
    private static FaceModel verify(String json) throws FaceError {
        return new VerifyParser().parse(json);
    }

    @Test
    public void v3MatchGivesTheUserOnlyFromScore80() throws Exception {
        // V3 format: 92.5 is at least 80, so the first user's id and info are copied. The reply
        // has no liveness field, and getLivenss gives 1.0.
        FaceModel match = verify("{\"error_code\":0,\"result\":{\"user_list\":[{\"group_id\":\"door\",\"user_id\":\"m1\",\"user_info\":\"张三\",\"score\":92.5}]}}");
        assertEquals(92.5, match.getScore(), 0);
        assertEquals("m1", match.getUid());
        assertEquals("张三", match.getUserInfo());
        assertEquals("an unmeasured liveness passes", 1.0, match.getLivenss(), 0);

        // 79.9 falls just under 80: there is no uid and the user info is the empty string.
        FaceModel low = verify("{\"error_code\":0,\"result\":{\"user_list\":[{\"group_id\":\"door\",\"user_id\":\"m1\",\"user_info\":\"张三\",\"score\":79.9}]}}");
        assertNull(low.getUid());
        assertEquals("", low.getUserInfo());
    }

    @Test
    public void v3ErrorsAreToldAndAFailedLivenessCountsOnlyWithTheCheckOn() throws Exception {
        // Each pair is an error code and the exact user info it yields. Listed codes give a fixed
        // message that begins with a newline. Code 5 is not listed, so its user info is error_msg,
        // a newline and the code.
        String[][] errors = {{"216618", "\n请先录入人脸"}, {"222207", "\n您不在我的记忆库中"}, {"222202", "\n图片中没有人脸"},
                {"111", "\n需重启设备。token 30天已过期"}, {"5", "busy\n错误码：5"}};
        for (String[] error : errors) {
            FaceModel model = verify("{\"error_code\":" + error[0] + ",\"error_msg\":\"busy\"}");
            assertEquals(Long.parseLong(error[0]), model.getErrorCode());
            assertEquals(error[1], model.getUserInfo());
        }
        // Code 223120 with the liveness check off leaves liveness at 1.0. With the check on, it
        // gives 0.7 and a fixed message.
        String liveness = "{\"error_code\":223120,\"error_msg\":\"liveness check fail\"}";
        assertEquals(1.0, verify(liveness).getLivenss(), 0);
        GfConfig.getInstance().setZuoBiJianCe(app(), true);
        assertEquals(0.7, verify(liveness).getLivenss(), 0);
        assertEquals("\n活体检测不过关", verify(liveness).getUserInfo());
    }

    @Test
    public void v2ReadsScoresLivenessAndErrors() throws Exception {
        // V2 format: result is an array, the score comes from "scores", and liveness comes from
        // ext_info.faceliveness, here 0.3 because the check is on.
        Config.isV3 = false;
        GfConfig.getInstance().setZuoBiJianCe(app(), true);
        FaceModel match = verify("{\"result\":[{\"uid\":\"m2\",\"group_id\":\"door\",\"user_info\":\"赵六\",\"scores\":[88.0]}],\"ext_info\":{\"faceliveness\":0.3}}");
        assertEquals("m2", match.getUid());
        assertEquals(88.0, match.getScore(), 0);
        assertEquals(0.3, match.getLivenss(), 0);
        FaceModel error = verify("{\"error_code\":216402,\"error_msg\":\"face not found\"}");
        assertEquals("\n图中无脸", error.getUserInfo());
        // Text that is not JSON must end in FaceError, not a JSON library exception.
        parse(new VerifyParser(), "not json");
    }

    @Test
    public void tokenLivenessAndRegistrationReplies() throws Exception {
        assertEquals("t-1", new AccessTokenParser().parse("{\"access_token\":\"t-1\",\"expires_in\":2592000}").getAccessToken());
        assertEquals(0.98, new FaceVerifyParser().parse("{\"result\":[{\"faceliveness\":0.98}]}").getLivenss(), 0);
        assertEquals(7L, new RegResultParser().parse("{\"log_id\":7}").getLogId());
        // Each bad reply runs through parse(), which catches FaceError itself, so a plain Runnable
        // can hold it.
        for (Runnable bad : new Runnable[]{
                () -> parse(new AccessTokenParser(), "<html>"),
                () -> parse(new FaceVerifyParser(), "{\"error_code\":222202}"),
                () -> parse(new RegResultParser(), "{\"error_code\":222202,\"error_msg\":\"pic not has face\"}")}) {
            bad.run();
        }
    }

    /**
     * Fails the test unless parse throws FaceError. A text led by the bare "FaceError" differs
     * from Throwable's default toString, which begins with the package-qualified class name.
     */
    private static void parse(Parser<?> parser, String json) {
        try {
            parser.parse(json);
            fail("accepted " + json);
        } catch (FaceError expected) {
            assertTrue(expected.toString().startsWith("FaceError"));
        }
    }
}
