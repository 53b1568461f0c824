// Stand-in for AppGallery Connect's AGConnectOptions (library not served by any registry).
package com.huawei.agconnect;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

/** The settings in the app's assets/agconnect-services.json; empty when it is missing. */
public class AGConnectOptions {
    private final JsonObject json;

    AGConnectOptions(Context context) {
        JsonObject parsed = new JsonObject();
        try (Reader reader = new InputStreamReader(
                context.getAssets().open("agconnect-services.json"), "UTF-8")) {
            parsed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            Log.w("AGConnectOptions", "no usable agconnect-services.json: " + e);
        }
        json = parsed;
    }

    /** From the top-level "region": CN, RU, DE or SG; anything else is UNKNOWN. */
    public AGCRoutePolicy getRoutePolicy() {
        String region = getString("region");
        region = region == null ? "" : region.toUpperCase(Locale.ROOT);
        switch (region) {
            case "CN":
                return AGCRoutePolicy.CHINA;
            case "RU":
                return AGCRoutePolicy.RUSSIA;
            case "DE":
                return AGCRoutePolicy.GERMANY;
            case "SG":
                return AGCRoutePolicy.SINGAPORE;
            default:
                return AGCRoutePolicy.UNKNOWN;
        }
    }

    /** The value at a '/'-separated path, e.g. "client/app_id"; null when absent. */
    public String getString(String path) {
        JsonElement node = json;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
            if (node == null) {
                return null;
            }
        }
        return node.isJsonPrimitive() ? node.getAsString() : null;
    }
}
