// Stands in for the relay and attendance service on hosts api7.vendor-one.example and
// api7.door-service.example (one shared state), as MainActivity and DetectActivity call it:
//   GET /dueros/facemember-get-relay.php?groupid=X          the relay URL kept for group X
//   GET /wlwkzhi/facemember-partner/set-relay.php?groupid=X[&url=U]  settings page (tiny HTML)
//   GET /dueros/relay-target.php?...                        a relay target that keeps records
//   GET /wlwkzhi/jilumember/insertdaka.php?...              the fixed attendance recorder
// JSON replies use the app's HTTP client format {"code":0,"msg":"ok","data":{...}}.
package com.ralroto.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RelayService {
    static final String[] RECORD_KEYS = {"memberid", "name", "checklive", "devid", "time", "copid"};

    private static final Map<String, String> RELAYS = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> RELAY_RECORDS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> ATTENDANCE = Collections.synchronizedList(new ArrayList<>());

    private RelayService() {
    }

    public static void reset() {
        RELAYS.clear();
        RELAY_RECORDS.clear();
        ATTENDANCE.clear();
    }

    /** Keeps url as the relay of group; null or empty forgets it. */
    public static void setRelay(String group, String url) {
        if (url == null || url.isEmpty()) {
            RELAYS.remove(group);
        } else {
            RELAYS.put(group, url);
        }
    }

    public static String relay(String group) {
        return RELAYS.get(group);
    }

    /** Copies of the records /dueros/relay-target.php got, oldest first. */
    public static List<Map<String, String>> relayRecords() {
        return Http.copy(RELAY_RECORDS);
    }

    /** Copies of the records /wlwkzhi/jilumember/insertdaka.php got, oldest first. */
    public static List<Map<String, String>> attendanceRecords() {
        return Http.copy(ATTENDANCE);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        String group = Http.clean(q.get("groupid"));
        switch (path) {
            case "/dueros/facemember-get-relay.php": {
                if (group.isEmpty()) {
                    Http.json(ex, 200, Http.obj("code", 1, "msg", "参数错误：缺少 groupid", "data", null));
                    return;
                }
                String url = RELAYS.get(group);
                Http.json(ex, 200, Http.obj("code", 0, "msg", "ok",
                        "data", Http.obj("status", url == null ? 0 : 1, "url", url == null ? "" : url)));
                return;
            }
            case "/wlwkzhi/facemember-partner/set-relay.php":
                Http.send(ex, 200, "text/html; charset=utf-8", settingsPage(group, q));
                return;
            case "/dueros/relay-target.php":
                record(ex, "relay-target", q, RELAY_RECORDS);
                return;
            case "/wlwkzhi/jilumember/insertdaka.php":
                record(ex, "insertdaka", q, ATTENDANCE);
                return;
            default:
                Http.json(ex, 404, Http.obj("code", 404, "msg", "接口不存在：" + path, "data", null));
        }
    }

    private static String settingsPage(String group, Map<String, String> q) {
        String head = "<!doctype html><html><head><meta charset=\"utf-8\"><title>设置转发接口</title></head><body>";
        if (group.isEmpty()) {
            return head + "<p>缺少 groupid，无法设置。</p></body></html>";
        }
        String g = Http.html(group);
        if (q.containsKey("url")) {
            String url = Http.clean(q.get("url"));
            if (url.isEmpty()) {
                RELAYS.remove(group);
                return head + "<p>已清除 " + g + " 的转发地址。</p></body></html>";
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return head + "<p>地址须以 http:// 或 https:// 开头：" + Http.html(url) + "</p></body></html>";
            }
            RELAYS.put(group, url);
            return head + "<p>已保存 " + g + " 的转发地址：" + Http.html(url) + "</p></body></html>";
        }
        String now = RELAYS.getOrDefault(group, "");
        return head + "<form method=\"get\" action=\"/wlwkzhi/facemember-partner/set-relay.php\">"
                + "<input type=\"hidden\" name=\"groupid\" value=\"" + g + "\">"
                + "<p>" + g + " 的转发地址：<input type=\"url\" name=\"url\" value=\"" + Http.html(now) + "\"></p>"
                + "<p><button type=\"submit\">保存</button></p></form></body></html>";
    }

    private static void record(HttpExchange ex, String what, Map<String, String> q,
                               List<Map<String, String>> into) throws IOException {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : RECORD_KEYS) {
            if (q.containsKey(k)) {
                r.put(k, q.get(k));
            }
        }
        if (r.isEmpty()) {
            Http.json(ex, 200, Http.obj("code", 1, "msg", "参数错误：没有记录内容", "data", null));
            return;
        }
        into.add(r);
        System.out.println("[stub " + what + " " + Http.host(ex) + "] " + r);
        Http.json(ex, 200, Http.obj("code", 0, "msg", "ok", "data", new LinkedHashMap<>()));
    }
}
