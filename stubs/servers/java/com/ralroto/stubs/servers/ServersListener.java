// Stands in for the outside network of the app during test runs: a JUnit RunListener that starts,
// outside the Robolectric sandbox, one HTTPS server on 127.0.0.1:443 for every replaced host
// (FaceApi, MemberService, RelayService, LicenceService, CrashCollector) and the MQTT broker on
// 127.0.0.1:1883 (MqttBroker). Names reach 127.0.0.1 through the hosts file and the certificate
// is trusted through the trust store that make-network.sh writes to target/network.
//
// System properties (all optional):
//   stubs.network.dir  folder holding server.p12 (default: the folder of javax.net.ssl.trustStore
//                      when server.p12 is there, else target/network under the working dir)
//   stubs.https.port   default 443;  stubs.mqtt.port  default 1883
package com.ralroto.stubs.servers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServersListener extends RunListener {
    static final char[] PASSWORD = "changeit".toCharArray();
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer https;
    private static SSLContext tls;
    private static ExecutorService pool;
    private static boolean started;

    @Override
    public void testRunStarted(Description description) {
        startAll();
    }

    @Override
    public void testStarted(Description description) {
        startAll(); // no-op once started; covers runners that do not report the run start
    }

    @Override
    public void testRunFinished(Result result) {
        stopAll();
    }

    /** Starts the HTTPS server and the MQTT broker once; later calls do nothing. */
    public static synchronized void startAll() {
        if (started) {
            return;
        }
        try {
            int httpsPort = Integer.getInteger("stubs.https.port", 443);
            int mqttPort = Integer.getInteger("stubs.mqtt.port", 1883);
            startHttps(httpsPort);
            MqttBroker.start(mqttPort);
            started = true;
            System.out.println("[stub servers] HTTPS on 127.0.0.1:" + httpsPort + ", MQTT on 127.0.0.1:" + mqttPort);
        } catch (Exception e) {
            stopAll();
            throw new IllegalStateException("stub servers failed to start: " + e, e);
        }
    }

    public static synchronized void stopAll() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        MqttBroker.stop();
        started = false;
    }

    /** Every HTTPS request served, oldest first, as "METHOD host path". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    /**
     * Made once per JVM and kept across restarts: later, inside a test, other security providers
     * (Robolectric puts Conscrypt first) can break reading the PKCS12 file and the TLS set-up.
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(serverKeyStore())) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine(); // initialises the TLS classes now, not inside the first handshake
            tls = ctx;
        }
        return tls;
    }

    private static void startHttps(int port) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        s.setHttpsConfigurator(new HttpsConfigurator(tls()));
        Set<String> face = hosts(FaceApi.HOST);
        Set<String> shop = hosts("shop.app-vendor.example", "shop.vendor.example");
        Set<String> relay = hosts("api7.vendor-one.example", "api7.door-service.example");
        route(s, "/oauth/2.0/token", face, FaceApi::handle);
        route(s, "/rest/2.0/face/", face, FaceApi::handle);
        route(s, "/vip/", shop, MemberService::handle);
        route(s, "/dueros/", relay, RelayService::handle);
        route(s, "/wlwkzhi/", relay, RelayService::handle);
        route(s, "/verymemberface/", hosts("gfauth.example"), LicenceService::handle);
        route(s, "/agc/", hosts("collector-drcn.agc-crash-backup.example"), CrashCollector::handle);
        route(s, "/", Collections.emptySet(), null);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-https");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        https = s;
    }

    /** A context for a path prefix that only answers the given hosts (404 for any other). */
    private static void route(HttpsServer s, String prefix, Set<String> hosts, HttpHandler h) {
        s.createContext(prefix, ex -> {
            String host = Http.host(ex);
            REQUESTS.add(ex.getRequestMethod() + " " + host + " " + ex.getRequestURI().getPath());
            try {
                if (h == null || !hosts.contains(host)) {
                    Http.json(ex, 404, Http.obj("code", 404, "msg", "no stand-in for " + host + ex.getRequestURI().getPath()));
                } else {
                    h.handle(ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Http.json(ex, 500, Http.obj("code", 500, "msg", String.valueOf(e)));
                } catch (Exception ignored) {
                    // reply already started
                }
            } finally {
                ex.close();
            }
        });
    }

    private static Set<String> hosts(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static File serverKeyStore() {
        String dir = System.getProperty("stubs.network.dir");
        if (dir != null) {
            return new File(dir, "server.p12");
        }
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (trust != null) {
            File f = new File(new File(trust).getAbsoluteFile().getParentFile(), "server.p12");
            if (f.isFile()) {
                return f;
            }
        }
        return new File(System.getProperty("user.dir"), "target/network/server.p12");
    }
}
