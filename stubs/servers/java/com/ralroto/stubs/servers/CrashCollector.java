// Stands in for the backup crash-report collector on host collector-drcn.agc-crash-backup.example,
// as CrashBackend posts to it: POST on any path under /agc/ with a JSON body compressed by
// java.util.zip.Deflater and the header "Content-Encoding: deflater". The body is inflated and
// kept; the reply is 200 {"code":0}.
package com.ralroto.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class CrashCollector {
    private static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());

    private CrashCollector() {
    }

    public static void reset() {
        REPORTS.clear();
    }

    /** Copies of the reports received, oldest first: keys host, path, body (inflated JSON). */
    public static List<Map<String, String>> reports() {
        return Http.copy(REPORTS);
    }

    static void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.json(ex, 405, Http.obj("code", 405, "msg", "POST only"));
            return;
        }
        byte[] raw = Http.body(ex);
        String enc = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding")).toLowerCase(Locale.ROOT);
        String body;
        try {
            body = enc.startsWith("deflate") ? new String(inflate(raw), StandardCharsets.UTF_8)
                    : new String(raw, StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            Http.json(ex, 400, Http.obj("code", 400, "msg", "body is not deflate data: " + e.getMessage()));
            return;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> report = new LinkedHashMap<>();
        report.put("host", Http.host(ex));
        report.put("path", path);
        report.put("body", body);
        REPORTS.add(report);
        System.out.println("[stub crash-collector " + Http.host(ex) + path + "] " + body.length() + " chars");
        Http.json(ex, 200, Http.obj("code", 0));
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated deflate stream");
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            inflater.end();
        }
    }
}
