/*
 * Keeps one shared MQTT connection to the broker at GroupID.HOST for a face-door device,
 * subscribes to the device's wakeup, heart and controlPhone topics, and publishes JSON status
 * messages under facedoor/groupEtc/<device id>/. start() builds a new client, builds the connect
 * options once (credentials, an offline last-will on the status topic and, when mUseGfCert is set,
 * a TLS socket factory that trusts the embedded CA), then connects, subscribes and announces
 * online. A scheduled task calls reconnect() every 12 seconds, and each publish runs on its own
 * thread that calls reconnect() first, so a dropped link is restored on the next tick or send.
 * Incoming payloads are matched by substring to trigger a wakeup, a heartbeat reply or a
 * screen-state report. init(context) must run before anything that reads the screen state or wakes
 * the device, because those calls use mContext.
 */
package com.baidu.aip.face.door;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.aip.face.door.utils.GfDateUtils;
import com.baidu.aip.face.door.utils.GfPowerSleep;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Subscribes to the device topics and publishes status messages over MQTT.
 */
public class DingYueSSL implements MqttCallback {
    private static final String TAG = "gff DingYueSSL";
    // CA certificate trusted when mUseGfCert is set
    private static final String CER_ralroto = "-----BEGIN CERTIFICATE-----\n" +
            "MIIC6jCCAdKgAwIBAgIBATANBgkqhkiG9w0BAQsFADATMREwDwYDVQQDDAhNeVRl\n" +
            "c3RDQTAeFw0xNzExMDIxMzQyNDhaFw0xOTExMDIxMzQyNDhaMC0xGjAYBgNVBAMT\n" +
            "EU1hY0Jvb2stQWlyLmxvY2FsMQ8wDQYDVQQKEwZzZXJ2ZXIwggEiMA0GCSqGSIb3\n" +
            "DQEBAQUAA4IBDwAwggEKAoIBAQDUO/kL3ar3WsopPF12qAf+cwDHklGJIxJsjdoZ\n" +
            "XgI1lPEe1W1QXwb/G/tyf6Fj2J8CD5bfsRjDxAemFIBVrFwlunCk+Gs6xR7vzz4O\n" +
            "Fonoj4pmleruLQrNY/bHa2WN97OdISyXzhOgDwSaqobnF0n/f0Mx+9sdHO3p8LNB\n" +
            "3JXUyBpwDNr/TTfAb4pbQEu3LF4p7uyd1eLhKzUxSiWzKtjB1EYObA87fZu0tBJZ\n" +
            "iGujuFiI7tf4qWKeuAoRa/cXkgVZhk0utYauDoa7qBZ5O6ZdEko9ov0+i5+1JGU/\n" +
            "w5wrSPNAnM2lYVUn0kJmcV2gwa4RZFjdqp+/Fx+HnKbnhZEnAgMBAAGjLzAtMAkG\n" +
            "A1UdEwQCMAAwCwYDVR0PBAQDAgUgMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA0GCSqG\n" +
            "SIb3DQEBCwUAA4IBAQByWhNxX/L5QYBiMY4JM1RRciV4uI3F2vsc0yMFDSrZza+5\n" +
            "tNJQS86hjQsCRZh9VshezvT7k1yVsAC4pnu2pzob8H3KG4vYBafMdl2Ghgv3RMix\n" +
            "J3NrBhcoYYhXEoZHost+htxEi7P3QBo/qDkk48/d30+aDPbms6kQd8Fj8+C5tD3b\n" +
            "aznO5Qlni72uTaM7fNA8exoc/YZc83lsqv7v+UzNQR595jnYSIAZcgil1qqygOan\n" +
            "Zx/RsMGUz6EYI9lPpoyyVtw13SoQshfgwvUlvBMiekSuI/pp6N7QPK6C8DLO0tVv\n" +
            "gXJjDgioqHc3hcgG4cskLbfVnohiwdhQTFayrLEk\n" +
            "-----END CERTIFICATE-----";

    /**
     * Both values are copied from GroupID when this class is initialised.
     */
    private static final String HOST = GroupID.HOST;
    private static final boolean mUseGfCert = GroupID.mUseGfCert;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object;
     * close() sets it back to null so the next getInstance builds a new one.
     */
    private static volatile DingYueSSL instance;
    /**
     * Null until the first start(); each start() releases the old client and replaces it.
     */
    private MqttClient client = null;
    /**
     * Built once by initMqttOptions and reused by every reconnect and by publishAlone; nothing
     * resets it.
     */
    private MqttConnectOptions options = null;
    private static String clientid = null;

    private final String userName = GroupID.userName;
    private final String passWord = GroupID.passWord;

    /**
     * Created by startAutoReconnect and shut down by close().
     */
    private ScheduledExecutorService scheduler;
    // initial delay of the auto reconnect task, in milliseconds
    public static final int AUTO_CONNECT_DELAY = 1;
    public static final int KEEP_ALIVE_INTERVAL = 60;

    /**
     * Full topics are TOPIC_PRE + device id + tail, for example facedoor/groupEtc/<id>/status.
     */
    private static final String TOPIC_PRE = "facedoor/groupEtc/";
    private static final String TOPIC_STATUS_TAIL = "/status";
    private static final String TOPIC_WAKEUP_TAIL = "/wakeup";
    private static final String TOPIC_BLE_RENTI = "/blerenti";
    Context mContext;

    /**
     * Sent at QoS 1 on the status topic after each start() and in reply to a heart message; it is
     * the counterpart of the offline will set in initMqttOptions.
     */
    public static final String MSG_ON_LINE = "{\"dt\":\"online\",\"msg\":\"online phone msg service\"}";

    public static DingYueSSL getInstance() {
        if (instance == null) {
            synchronized (DingYueSSL.class) {
                if (instance == null) {
                    instance = new DingYueSSL();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before getScreenStatus, wakeup or any method that reaches them, since they
     * read mContext.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Each call creates a new single-thread scheduler. The first run comes 1 ms after the call and
     * later runs follow every 12000 ms. Exceptions are caught inside run() because an uncaught
     * exception would stop scheduleAtFixedRate from running the task again.
     */
    public void startAutoReconnect() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    DingYueSSL.this.reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AUTO_CONNECT_DELAY, 12000, TimeUnit.MILLISECONDS);
    }

    /**
     * Set for the length of one reconnect pass and cleared in finally, so an exception cannot
     * leave it set and block every later pass.
     */
    boolean mIsReconnecting = false;

    /**
     * With no client it falls back to start(). With a client that has dropped, it reconnects that
     * same client and resubscribes, then posts a QoS 1 "reconnected" notice on the status topic.
     * Any exception falls back to start(), which replaces the client. It shares this object's
     * monitor with start() and connectAndSub(), so the scheduler thread and publish threads
     * reconnect one at a time.
     */
    private synchronized void reconnect() {
        try {
            if (!mIsReconnecting) {
                mIsReconnecting = true;

                if (client == null) {
                    start();
                } else {
                    if (!client.isConnected()) {
                        if (options == null)
                            initMqttOptions();

                        connectAndSub();

                        Log.i(TAG, "reconnected.");
                        MqttMessage message = new MqttMessage("reconnected phone msg service".getBytes());
                        message.setQos(1);
                        String topic = TOPIC_PRE + GroupID.getInstance().getFaceDevID() + TOPIC_STATUS_TAIL;
                        // The notice goes through publish(), which starts a thread that calls
                        // reconnect() again. That thread waits for this monitor and then finds the
                        // client connected.
                        if (client.isConnected()) {
                            publish(topic, message);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "gf Exception in reconnected.");
            e.printStackTrace();
            // A client that failed to reconnect is released and replaced with a new one.
            start();
        } finally {
            mIsReconnecting = false;
        }
    }

    /**
     * Exceptions are only logged, so a failed start can leave a client that is created but not
     * connected. The next reconnect() pass retries it.
     */
    public synchronized void start() {
        try {

            // A new MqttClient with in-memory persistence on every call, so unsent QoS 1 messages
            // of the old client are not carried over. The old client is released first.
            clientid = GroupID.getInstance().getClientID();

            // Disconnects and closes the previous client before its reference is overwritten.
            release(client);

            client = new MqttClient(HOST, clientid, new MemoryPersistence());

            // Must come after the client is assigned, because initMqttOptions reads the will topic
            // from client.
            if (options == null)
                initMqttOptions();

            connectAndSub();

            // Runs on a separate thread through publish(), so start() returns without waiting for
            // the send.
            publishPhoneOnLine();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "gf error in start");
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Disconnects the client when it is still connected, then closes it and its threads. A null
     * client is left alone.
     */
    private static void release(MqttClient c) throws MqttException {
        if (c == null) {
            return;
        }
        if (c.isConnected()) {
            c.disconnect();
        }
        c.close();
    }

    /**
     * The callback is set before connect so that messages arriving right after the subscribe are
     * delivered. All three device topics are subscribed in one call at QoS 0. The options use a
     * clean session, so the broker forgets subscriptions on disconnect and they are renewed on
     * every connect.
     */
    private synchronized void connectAndSub() throws MqttException {
        client.setCallback(this.getInstance());
        client.connect(options);
        int[] Qos = {0, 0, 0};
        String topic1 = TOPIC_PRE + GroupID.getInstance().getFaceDevID() + TOPIC_WAKEUP_TAIL;
        String topic2 = TOPIC_PRE + GroupID.getInstance().getFaceDevID() + "/heart";
        String topic3 = TOPIC_PRE + GroupID.getInstance().getFaceDevID() + "/controlPhone";
        String[] topic1s = {topic1, topic2, topic3};
        client.subscribe(topic1s, Qos);
    }

    /**
     * Requires client to be non-null because the will is bound to a topic object from it. The will
     * tells the broker to publish the offline JSON at QoS 1, not retained, on the status topic if
     * this connection drops without a normal disconnect.
     */
    private synchronized void initMqttOptions() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException {
        options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(userName);
        options.setPassword(passWord.toCharArray());

        {
            String topicStatus = TOPIC_PRE + GroupID.getInstance().getFaceDevID() + TOPIC_STATUS_TAIL;
            MqttTopic topic = client.getTopic(topicStatus);
            //setWill方法，如果项目中需要知道客户端是否掉线可以调用该方法。设置最终端口的通知消息
            options.setWill(topic, "{\"dt\":\"offline\",\"msg\":\"offline phone msg service\"}".getBytes(), 1, false);
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
        // The key store holds only the embedded CA, so with this flag on, the broker's certificate
        // must chain to that CA for the TLS handshake to succeed.
        if (mUseGfCert) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new ByteArrayInputStream(CER_ralroto.getBytes(StandardCharsets.UTF_8));

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.i(TAG, "ca=" + ((X509Certificate) ca).getSubjectDN());
                Log.i(TAG, "key=" + ca.getPublicKey());
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore caKeyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store. The store has to be loaded before
            // setCertificateEntry will accept the CA.
            caKeyStore.load(null, null);
            caKeyStore.setCertificateEntry("ca", ca);

            trustManagerFactory.init(caKeyStore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented. Null randomness
            // means the default SecureRandom is used.
            sslContext.init(null, trustManagers, null);
            options.setSocketFactory(sslContext.getSocketFactory());
        } else {
            // No socket factory is set on options in this branch, so Paho picks its default socket
            // for the scheme of HOST.
            trustManagerFactory.init((KeyStore) null);
        }

    }

    private void publishPhoneOnLine() {
        String topic = TOPIC_PRE + GroupID.getInstance().getFaceDevID() + TOPIC_STATUS_TAIL;
        publish(topic, MSG_ON_LINE, 1);
    }

    /**
     * The scheduler is stopped first so that no reconnect task rebuilds the client while it is
     * being released. Clearing instance makes the next getInstance start from a new object.
     */
    public void close() {
        try {
            scheduler.shutdownNow();
            release(client);
            mContext = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // the auto reconnect task restores the connection
        Log.i(TAG, "mqtt Connection lost, wait for auto reconnect!");
    }

    /**
     * Matching is by substring on the raw payload, so one message can trigger several branches.
     * For example, a payload that holds both the wakeup prefix and the word heart causes a wakeup
     * and an online reply. Replies go through publish(), which starts its own thread, so this
     * callback does not wait on the network.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.i(TAG, "gf Message arrived on topic:" + topic);
        Log.i(TAG, "Message arrived on QoS:" + message.getQos());
        // Decoded with the platform default charset.
        String msgstr = new String(message.getPayload());
        Log.i(TAG, "Message arrived on content:" + msgstr);
        if (msgstr.contains("{\"tp\":\"dt\",\"yr\":1")) {
            getInstance().wakeup();
        }
        if (msgstr.contains("heart")) {
            try {
                getInstance().publishPhoneOnLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (msgstr.contains("{\"tp\":\"askscreen\"")) {
            try {
                getInstance().publishScreenStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns 1 for screen on and 0 for off. mContext must have been set by init.
     */
    private synchronized int getScreenStatus() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
//false 灭屏 ，true 亮屏
        return pm.isScreenOn()? 1 : 0;
    }

    /**
     * With the screen on, the status topic receives {"tp":"screen","dt":"phone","v":1}.
     */
    private void publishScreenStatus() {
        int status = getScreenStatus();
        publishStatus("{\"tp\":\"screen\",\"dt\":\"phone\",\"v\":" + status + "}");
    }

    private synchronized void wakeup() {
        try {
            GfPowerSleep.wakeUpAndUnlock(mContext);
            Log.i(TAG, "wakeup");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to QoS 0.
     */
    public void publish(String topicName, String msgContent) {
        publish(topicName, msgContent, 0);
    }

    public void publish(String topicName, String msgContent, int qos) {
        MqttMessage message = new MqttMessage(msgContent.getBytes());
        message.setQos(qos);
        publish(topicName, message);
    }

    /**
     * Each call starts a new thread, so concurrent publishes have no guaranteed order. The thread
     * reconnects first. If either step throws, start() builds a new client and the send is tried
     * once more; a second failure is only logged.
     */
    public void publish(final String topic, final MqttMessage message) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    long bt = GfDateUtils.getTime();
                    //Connect to the MQTT Server
                    DingYueSSL.this.reconnect();
                    client.publish(topic, message);

                    // Logs the time taken in milliseconds, including any reconnect.
                    Log.i(TAG, "gf used time:" + (GfDateUtils.getTime() - bt));
                } catch (Exception e) {
                    Log.e(TAG, "gf qg publish msg failed");
                    e.printStackTrace();
                    DingYueSSL.this.start();
                    try {
                        client.publish(topic, message);
                    } catch (MqttException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        Thread newthread = new Thread(task);
        newthread.setName("publis mqtt gf");
        newthread.start();

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        //Do nothing
    }

    /**
     * Uses a throwaway client with its own id (device id + "facePhoneFabu" + current millis). The
     * id must differ from the shared client's, because the broker drops an existing session when a
     * second client connects with the same id. It reuses the shared options, which initMqttOptions
     * builds from the shared client field, so start() should have run first. It blocks the caller
     * until the publish finishes.
     */
    public void publishAlone(String topic, MqttMessage message) {
        MemoryPersistence persistence = new MemoryPersistence();
        MqttClient client = null;
        try {
            String clientid = GroupID.getInstance().getFaceDevID() + "facePhoneFabu" + Calendar.getInstance().getTimeInMillis();
            client = new MqttClient(HOST, clientid, persistence);
            if (options == null) {
                initMqttOptions();
            }
            client.connect(options);
            Log.i(TAG, "Connected");

            client.publish(topic, message);
            Log.i(TAG, "Message published:" + message.toString());
            // disconnect the client
            release(client);
        } catch (Exception e) {
            Log.i(TAG, "gfqg msg " + e.getMessage());
            Log.i(TAG, "loc " + e.getLocalizedMessage());
            Log.i(TAG, "cause " + e.getCause());
            Log.i(TAG, "excep " + e);
            e.printStackTrace();
            try {
                release(client);
            } catch (MqttException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void publishBleConnected() {
        publishStatus("{\"tp\":\"info\", \"dt\":\"renTiBle\", \"v\":\"Connected\"}");
    }

    /**
     * Clearing the flag lets the next loss of the sensor be reported again.
     */
    public void publishBleOK() {
        publishStatus("{\"tp\":\"sys\", \"dt\":\"renTiBle\", \"v\":\"online\"}");
        m_bLogOffLineBle = false;
    }

    /**
     * Makes each outage report offline only once. The calls offline, offline, OK, offline send
     * offline, online, offline.
     */
    private boolean m_bLogOffLineBle = false;

    public void publishOffLineBle() {
        if (!m_bLogOffLineBle) {
            m_bLogOffLineBle = true;
            publishStatus("{\"tp\":\"sys\", \"dt\":\"renTiBle\", \"v\":\"offline\"}");
        }
    }

    /**
     * With the screen on and device id D, it sends
     * {"tp":"dt","yr":1,"dt":"fcdrtBLE","screen":1,"id":"D"} at QoS 0 on the blerenti topic.
     */
    public void publishToBleRenti() {
        int status = getScreenStatus();
        String msgContent = "{\"tp\":\"dt\",\"yr\":1,\"dt\":\"fcdrtBLE\",\"screen\":" + status + ",\"id\":\"" + GroupID.getInstance().getFaceDevID() + "\"}";
        MqttMessage message = new MqttMessage(msgContent.getBytes());
        message.setQos(0);
        publish(TOPIC_PRE + GroupID.getInstance().getFaceDevID() + TOPIC_BLE_RENTI, message);
    }

    /**
     * Sends at QoS 0 through the default publish overload.
     */
    public void publishStatus(String msgContent) {
        publish(TOPIC_PRE + GroupID.getInstance().getFaceDevID() + TOPIC_STATUS_TAIL, msgContent);
    }

    private void showMsg(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The wake attempt comes first, so the screen value read by publishToBleRenti is taken after
     * it.
     */
    public void gotWakeup() {
        wakeup();
        publishToBleRenti();
        Log.d(TAG, "gotWakeup");
    }

    public static void main(String[] args) throws MqttException {
    }

}
