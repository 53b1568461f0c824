// Stands in for the device licence check on host gfauth.example, as APIService.initGfAuth calls
// it: POST /verymemberface/ with the form kahao, code, mac, groupid, devid. No device is ever
// registered here, so every request is refused with a plain-text reply that is not "ok".
package com.ralroto.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class LicenceService {
    private static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private LicenceService() {
    }

    public static void reset() {
        REQUESTS.clear();
    }

    /** Copies of the forms received (kahao, code, mac, groupid, devid), oldest first. */
    public static List<Map<String, String>> requests() {
        return Http.copy(REQUESTS);
    }

    static void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.send(ex, 405, "text/plain; charset=utf-8", "授权失败：请求方式错误");
            return;
        }
        Map<String, String> form = Http.params(ex);
        REQUESTS.add(form);
        String mac = Http.clean(form.get("mac")), card = Http.clean(form.get("kahao"));
        String reply = mac.isEmpty() ? "授权失败：缺少设备 MAC"
                : card.isEmpty() ? "授权失败：缺少卡号，设备未登记 " + mac
                : "授权失败：设备未登记 " + mac;
        Http.send(ex, 200, "text/plain; charset=utf-8", reply);
    }
}
