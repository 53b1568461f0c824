/*
 * Reads the liveness score from the first entry of the response's "result" array. If the field is
 * missing, the value is NaN. Bad JSON, a missing array or an empty array becomes a FaceError with
 * no detail.
 */
package com.baidu.aip.face.door.utils;

import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.model.FaceVerifyResult;

import org.json.JSONObject;

public class FaceVerifyParser implements Parser<FaceVerifyResult> {
    @Override
    public FaceVerifyResult parse(String result) throws FaceError {
        try {
            JSONObject jo = new JSONObject(result);
            jo = jo.getJSONArray("result").getJSONObject(0);

            FaceVerifyResult fvr = new FaceVerifyResult();
            fvr.setLivenss(jo.optDouble("faceliveness"));
            return fvr;
        } catch (Exception e) {
            e.printStackTrace();
            throw new FaceError() ;
        }
    }

}
