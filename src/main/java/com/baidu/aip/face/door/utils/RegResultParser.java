/*
 * Parses the JSON reply of a user add or update into a RegResult. A non-zero error_code becomes a
 * thrown FaceError carrying that code and error_msg, and text that is not JSON becomes FaceError
 * 11000.
 */
package com.baidu.aip.face.door.utils;

import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.model.RegResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a user add (v3) or update (v2). An error reply becomes a FaceError.
 */
public class RegResultParser implements Parser<RegResult> {
    @Override
    public RegResult parse(String json) throws FaceError {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when error_code is absent, so a reply without the field counts as a
            // success.
            int errorCode = jsonObject.optInt("error_code");
            if (errorCode != 0) {
                throw new FaceError(errorCode, jsonObject.optString("error_msg"), null);
            }
            RegResult result = new RegResult();
            result.setErrorCode(errorCode);
            result.setErrorMessage(jsonObject.optString("error_msg"));
            result.setLogId(jsonObject.optLong("log_id"));
            return result;
        } catch (JSONException e) {
            throw new FaceError(11000, "Json parse error", e);
        }
    }
}
