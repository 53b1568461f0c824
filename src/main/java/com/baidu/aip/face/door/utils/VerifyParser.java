/*
 * Turns the JSON reply of a face search into a FaceModel, reading one of two reply layouts chosen
 * by Config.isV3. In both layouts the first user entry gives the score and group ID, and user info
 * and user ID are copied only when the score reaches 80. A reply that signals failure goes to
 * doError, which stores the error code and a display text. Any JSONException, from parse or from
 * doError, surfaces as FaceError 11000.
 */
package com.baidu.aip.face.door.utils;

import android.util.Log;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.Config;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.model.FaceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyParser implements Parser<FaceModel> {
    private static final String TAG = "gff VerifyParser";

    @Override
    public FaceModel parse(String result) throws FaceError {
        FaceModel model = new FaceModel();
        try {
            Log.d(TAG, "gf VerifyPars:" + result);
            JSONObject json = new JSONObject(result);
            // In this layout success is signalled by error_code 0 and users sit under
            // result.user_list; in the other branch a missing result array is what means failure.
            if (Config.isV3) {
                long error_code = json.getLong("error_code");
                if (0 == error_code) {
                    JSONArray userlist = json.getJSONObject("result").optJSONArray("user_list");
                    JSONObject user0 = userlist.getJSONObject(0);
                    model.setScore(user0.getDouble("score"));
                    model.setGroupID(user0.getString("group_id"));
                    // A score of 79.9 keeps only score and group ID, while 80.0 also fills user
                    // info and user ID.
                    if (model.getScore() >= 80) {
                        model.setUserInfo(user0.getString("user_info"));
                        model.setUid(user0.getString("user_id"));
                    }
                } else {
                    // The liveness value is set before doError, so the model carries it alongside
                    // the error fields for this code.
                    if (GfConfig.getInstance().isCheckZuoBi() && 223120 == error_code) {
                        model.setLivenss(0.7);
                    }
                    doError(model, json);
                }

            } else {
                JSONArray object = json.optJSONArray("result");
                if (object != null) {
                    JSONObject user = object.getJSONObject(0);
                    JSONArray scores = user.optJSONArray("scores");
                    // When scores is absent, the score keeps FaceModel's default and is compared
                    // with 80 as is.
                    if (scores != null) {
                        model.setScore(scores.getDouble(0));
                    }
                    model.setGroupID(user.getString("group_id"));
                    if (model.getScore() >= 80) {
                        model.setUserInfo(user.getString("user_info"));
                        model.setUid(user.getString("uid"));
                    }
                    if (GfConfig.getInstance().isCheckZuoBi()) {
                        // With isCheckZuoBi on, ext_info is required and its absence throws,
                        // ending in FaceError; optDouble gives NaN when faceliveness itself is
                        // missing.
                        JSONObject ext_info = json.getJSONObject("ext_info");
                        double faceliveness = ext_info.optDouble("faceliveness");
                        model.setLivenss(faceliveness);
                    }
                } else {
                    doError(model, json);
                }
            }
        } catch (JSONException e) {
            // A reply without the expected keys is an error, not a partial result.
            e.printStackTrace();
            throw new FaceError(11000, "Json parse error", e);
        }
        return model;
    }

    /**
     * Both error_code and error_msg must be present, or the JSONException reaches parse's catch.
     * Listed codes get a fixed text starting with a newline; any other code gets the server
     * message, a newline, a label and the number, so code 5 with message x yields x, a newline,
     * the label and 5.
     */
    private void doError(FaceModel model, JSONObject jsonObject) throws JSONException {
        long error_code = jsonObject.getLong("error_code");
        String error_msg = jsonObject.getString("error_msg");
        model.setErrorCode(error_code);

        if (216618 == error_code) {
            model.setErrorInfo("\n请先录入人脸");
        } else if (216402 == error_code) {
            model.setErrorInfo("\n图中无脸");
        } else if (18 == error_code) {
            model.setErrorInfo("\n并发数超限额");
        } else if (223115 == error_code) {
            model.setErrorInfo("\n光照不好");
        } else if (223116 == error_code) {
            model.setErrorInfo("\n人脸不完整");
        } else if (223114 == error_code) {
            model.setErrorInfo("\n人脸模糊");
        } else if (223113 == error_code) {
            model.setErrorInfo("\n人脸有被遮挡");
        } else if (222202 == error_code) {
            model.setErrorInfo("\n图片中没有人脸");
        } else if (222207 == error_code) {
            model.setErrorInfo("\n您不在我的记忆库中");
        } else if (223120 == error_code) {
            model.setErrorInfo("\n活体检测不过关");
        } else if (111 == error_code) {
            model.setErrorInfo("\n需重启设备。token 30天已过期");
        } else {
            model.setErrorInfo(String.format("%s\n错误码：%d", error_msg, error_code));
        }

    }
}
