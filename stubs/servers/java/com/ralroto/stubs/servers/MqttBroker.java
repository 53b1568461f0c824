// Stands in for the device MQTT broker (tcp://mqtt.door-service.example:1883 in GroupID.HOST)
// that DingYueSSL and FaBuSSL connect to: an in-process moquette broker on 127.0.0.1 that takes
// any user name and password, records every PUBLISH it routes, and lets tests inject messages.
package com.ralroto.stubs.servers;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class MqttBroker {
    /** Client id used for messages injected by publish(). */
    public static final String INJECTOR = "stub-injector";

    private static final List<String[]> PUBLISHED = Collections.synchronizedList(new ArrayList<>());
    private static volatile Server server;

    private MqttBroker() {
    }

    static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("telemetry_enabled", "false");
        Server s = new Server();
        s.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stub-recorder";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    PUBLISHED.add(new String[]{msg.getTopicName(),
                            msg.getPayload().toString(StandardCharsets.UTF_8), msg.getClientID()});
                } finally {
                    super.onPublish(msg); // releases the payload
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                System.err.println("[stub mqtt] session error: " + error);
            }
        }));
        server = s;
    }

    static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    /**
     * Copies of the PUBLISH messages routed so far, oldest first, each {topic, payload (UTF-8),
     * client id}. Recording runs on the broker's interceptor thread, a moment after delivery.
     */
    public static List<String[]> published() {
        synchronized (PUBLISHED) {
            List<String[]> out = new ArrayList<>();
            PUBLISHED.forEach(a -> out.add(a.clone()));
            return out;
        }
    }

    public static void clear() {
        PUBLISHED.clear();
    }

    /** Sends payload on topic to every subscriber (QoS 1, not retained), as client INJECTOR. */
    public static void publish(String topic, String payload) {
        Server s = server;
        if (s == null) {
            throw new IllegalStateException("MQTT broker not started");
        }
        s.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).messageId(1)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), INJECTOR);
    }
}
