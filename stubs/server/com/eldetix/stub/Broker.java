/*
 * Starts an in-memory Moquette broker and tracks each client's topic filters through its intercept
 * callbacks, so online() can tell whether a user topic has a subscriber. It also publishes the
 * stub's messages at QoS 0, unretained.
 */
package com.eldetix.stub;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * 后台替身的一部分：进程内的 MQTT broker (Moquette)，127.0.0.1:1883。主题与消息格式见 com.eldetix.mqtt.PushService 顶部注释。
 */
final class Broker {
	static final String USER_TOPIC = "eldetix/user/";
	static final String ROOM_TOPIC = "eldetix/room/";

	private final Server server = new Server();
	/** clientId -> 订阅的主题 */
	private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
	/** 有客户端订阅了用户主题时调用，参数是 userPid */
	volatile Consumer<String> userOnline = userPid -> {
	};

	void start() throws IOException {
		Properties p = new Properties();
		// Binds to the address the name resolves to at start, and with persistence off nothing
		// survives a restart.
		p.setProperty("host", java.net.InetAddress.getByName("api.auction.example").getHostAddress());
		p.setProperty("port", "1883");
		p.setProperty("websocket_port", "disabled");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		p.setProperty("netty.mqtt.message_size", "65536");
		server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "stub";
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage msg) {
				subscriptions.computeIfAbsent(msg.getClientID(), k -> ConcurrentHashMap.newKeySet())
						.add(msg.getTopicFilter());
				if (msg.getTopicFilter().startsWith(USER_TOPIC))
					userOnline.accept(msg.getTopicFilter().substring(USER_TOPIC.length()));
			}

			@Override
			public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
				Set<String> topics = subscriptions.get(msg.getClientID());
				if (topics != null)
					topics.remove(msg.getTopicFilter());
			}

			@Override
			public void onDisconnect(InterceptDisconnectMessage msg) {
				subscriptions.remove(msg.getClientID());
			}

			@Override
			public void onConnectionLost(InterceptConnectionLostMessage msg) {
				subscriptions.remove(msg.getClientID());
			}

			@Override
			public void onSessionLoopError(Throwable error) {
				error.printStackTrace();
			}
		}));
	}

	/** 有客户端订阅了这个用户的主题 */
	boolean online(String userPid) {
		String topic = USER_TOPIC + userPid;
		for (Set<String> topics : subscriptions.values())
			if (topics.contains(topic))
				return true;
		return false;
	}

	void publish(String topic, String payload) {
		server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
				.qos(MqttQoS.AT_MOST_ONCE)
				.payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "stub-server");
	}
}
