/*
 * Keeps one MQTT client for the logged-in user and turns incoming messages into database rows,
 * listener callbacks and screen changes. onStartCommand reads the user and device ids and calls
 * connect. Each completed connection resubscribes the user topic and, if one is set, the current
 * room topic; every successful user-topic subscription is announced by broadcast. Messages arrive
 * on Paho's thread and are posted to the main thread, where onMessage routes them by topic and
 * type. joinRoom and exitRoom change mRoomId, which the next reconnect reuses, and onDestroy
 * closes the client and sets it to null so queued posts are dropped.
 */
package com.eldetix.mqtt;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.eldetix.ChatMessageListener;
import com.eldetix.OfflineActivity;
import com.eldetix.data.DB;
import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 推送服务：用 MQTT 连 tcp://api.auction.example:1883，身份是登录用户 (UserInfoVo.userPid)。
 * <p>
 * 主题
 * <ul>
 * <li>eldetix/user/{userPid}：登录后一直订阅。</li>
 * <li>eldetix/room/{liveRoomId}：进直播间后订阅。服务端在 joinLiveRoom 成功时往用户主题发 joinRoom，
 * exitLiveRoom 时发 exitRoom（liveRoomId 即专场 spId）。</li>
 * </ul>
 * 消息都是 UTF-8 的 JSON 对象，值都是字符串。
 * <p>
 * 用户主题按 type 分：
 * <ul>
 * <li>chat 私信：{"type":"chat","fromUserId","fromUserName","fromUserHeadImg","content",
 * "sendDate":"yyyy-MM-dd HH:mm:ss"}。存进 last_history / chat_history（未读），再交给聊天监听，
 * MyData 第 0 行就是这些键。</li>
 * <li>offline 账号在别处登录：{"type":"offline","clientId":新登录的 clientId}。clientId 不空且等于本机
 * deviceId 时不理，否则打开 OfflineActivity，type "6"。</li>
 * <li>joinRoom / exitRoom：{"type":..,"liveRoomId":..}，订阅 / 退订这个直播间主题。</li>
 * </ul>
 * 直播间主题：整条消息就是一条直播间消息，交给直播间监听，MyData 第 0 行 {content: 这条 JSON 文本}。
 * 键：liveRoomId, createDate, fromUserId, fromUserName（空 = 主持人）, fromUserType（1 店铺）, fromShopId,
 * fromShopLogo, fromUserHeadImg, message, messageType —— 0 主持/系统（以"倒计时"结尾时弹出 10 秒倒计时），
 * 1 聊天，2 出价（另有 currentPrice, bidCount, leadUserId, leadUserName, leadUserType, leadShopId,
 * priceStrategy），3 下一件（另有 joinLiveRoom 的 liveRoomInfo 全部键），8 计时重置（另有 endAuctionTime，
 * 剩余毫秒）。
 * <p>
 * 连上并订阅了用户主题后发广播 com.eldetix.mqtt.connection.established，收到的界面去拉离线消息
 * （getOffLineMessage）。服务端把不在线时的私信留着，用户主题有订阅时才推。
 * <p>
 * 用 startService 启动，stopService 停止；Paho 的回调在它自己的线程，消息都转到主线程处理。
 */
public class PushService extends Service {
	public static final String ACTION_CONNECTED = "com.eldetix.mqtt.connection.established";
	private static final String HOST = "tcp://api.auction.example:1883";
	private static final String USER_TOPIC = "eldetix/user/";
	private static final String ROOM_TOPIC = "eldetix/room/";

	/**
	 * Static, so screens can register before the service exists. Set null to detach; deliver then
	 * skips the message.
	 */
	private static ChatMessageListener sChatListener;
	private static ChatMessageListener sLiveRoomListener;

	private MqttAsyncClient mClient;
	private Handler mHandler;
	private String mUserPid;
	private String mDeviceId;
	/** 当前订阅的直播间 */
	private String mRoomId;

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, PushService.class));
	}

	public static void setOnChatMessageListener(ChatMessageListener listener) {
		sChatListener = listener;
	}

	public static void setOnLiveRoomListener(ChatMessageListener listener) {
		sLiveRoomListener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A client already exists, so this is a repeated start: the existing connection is kept
		// and no second client is made.
		if (mClient != null) {
			return START_STICKY;
		}
		UserInfoVo vo = UserInfoVo.getInstance(this);
		if (TextUtils.isEmpty(vo.userPid)) {
			// Without a logged-in user there is nothing to subscribe to. START_NOT_STICKY keeps
			// the system from recreating the service.
			stopSelf();
			return START_NOT_STICKY;
		}
		mUserPid = vo.userPid;
		mDeviceId = vo.deviceId;
		connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mClient != null) {
			try {
				// Quiesce time is 0 and the disconnect wait is 1000 ms, so shutdown does not block
				// long. close then releases the client.
				mClient.disconnectForcibly(0, 1000);
				mClient.close();
			} catch (MqttException e) {
				Log.e("push disconnect: " + e);
			}
			// Setting null makes onMessage ignore message runnables still queued on the main
			// thread.
			mClient = null;
		}
		super.onDestroy();
	}

	private void connect() {
		try {
			// The client id joins the user id and the current time in milliseconds, so each
			// connection gets its own id.
			mClient = new MqttAsyncClient(HOST, "eldetix_" + mUserPid + "_" + System.currentTimeMillis(),
					new MemoryPersistence());
			mClient.setCallback(new MqttCallbackExtended() {
				@Override
				public void connectComplete(boolean reconnect, String serverURI) {
					// 首次连上和断线重连后都要重新订阅
					subscribe(USER_TOPIC + mUserPid, true);
					if (mRoomId != null) {
						subscribe(ROOM_TOPIC + mRoomId, false);
					}
				}

				@Override
				public void connectionLost(Throwable cause) {
					Log.e("push lost: " + cause);
				}

				@Override
				public void messageArrived(final String topic, MqttMessage message) {
					// The payload is decoded here on Paho's thread. Parsing and all side effects
					// happen on the main thread through mHandler.
					final String payload = new String(message.getPayload(), Charset.forName("UTF-8"));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onMessage(topic, payload);
						}
					});
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session the broker keeps no subscriptions between connections, which is
			// why connectComplete subscribes again each time.
			options.setCleanSession(true);
			// On automatic reconnect, connectComplete is called again with reconnect true.
			options.setAutomaticReconnect(true);
			options.setKeepAliveInterval(60);
			// The call is asynchronous: connectComplete reports success, not the return of this
			// call.
			mClient.connect(options);
		} catch (MqttException e) {
			Log.e("push connect: " + e);
		}
	}

	private void subscribe(String topic, final boolean announce) {
		try {
			// Subscribes with QoS 1. Only the user topic passes announce true, so the broadcast
			// follows each subscription of that topic and never a room topic.
			mClient.subscribe(topic, 1, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					if (announce) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								sendBroadcast(new Intent(ACTION_CONNECTED));
							}
						});
					}
				}

				@Override
				public void onFailure(IMqttToken token, Throwable e) {
					Log.e("push subscribe: " + e);
				}
			});
		} catch (MqttException e) {
			Log.e("push subscribe: " + e);
		}
	}

	private void unsubscribe(String topic) {
		try {
			mClient.unsubscribe(topic);
		} catch (MqttException e) {
			Log.e("push unsubscribe: " + e);
		}
	}

	/** 主线程 */
	private void onMessage(String topic, String payload) {
		if (mClient == null) {
			return;
		}
		if (topic.startsWith(ROOM_TOPIC)) {
			// Room payloads are passed on unparsed as the content value.
			MyRow row = new MyRow();
			row.put("content", payload);
			deliver(sLiveRoomListener, row);
			return;
		}
		try {
			JSONObject json = new JSONObject(payload);
			String type = json.optString("type");
			if ("chat".equals(type)) {
				MyRow row = new MyRow();
				// optString gives an empty string for a missing key, so the row always holds all
				// five keys.
				for (String key : new String[] { "fromUserId", "fromUserName", "fromUserHeadImg", "content", "sendDate" }) {
					row.put(key, json.optString(key));
				}
				// 存成未读
				DB.getInstance(this);
				ContentValues cv = new ContentValues();
				cv.put("user_id", row.getString("fromUserId"));
				cv.put("my_id", mUserPid);
				cv.put("user_name", row.getString("fromUserName"));
				cv.put("user_icon", row.getString("fromUserHeadImg"));
				cv.put("content", row.getString("content"));
				cv.put("date", row.getString("sendDate"));
				cv.put("is_read", "false");
				cv.put("is_me", "false");
				Operator.replaceLastHis(cv);
				deliver(sChatListener, row);
			} else if ("offline".equals(type)) {
				String clientId = json.optString("clientId");
				// An empty clientId is never matched against this device, so it opens the offline
				// screen.
				if (!TextUtils.isEmpty(clientId) && clientId.equals(mDeviceId)) {
					return;
				}
				Intent intent = new Intent(this, OfflineActivity.class);
				intent.putExtra("type", "6");
				// Needed because the activity is started from a Service rather than from an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if ("joinRoom".equals(type)) {
				String roomId = json.optString("liveRoomId");
				// Joining a different room drops the old room first, so the service follows one
				// room at a time. Rejoining the same room just subscribes again.
				if (mRoomId != null && !mRoomId.equals(roomId)) {
					unsubscribe(ROOM_TOPIC + mRoomId);
				}
				mRoomId = roomId;
				subscribe(ROOM_TOPIC + mRoomId, false);
			} else if ("exitRoom".equals(type)) {
				String roomId = json.optString("liveRoomId");
				// Unsubscribes the named room even when it is not the current one. mRoomId is
				// cleared only on a match: with current room 7, exitRoom 8 leaves 7 subscribed.
				unsubscribe(ROOM_TOPIC + roomId);
				if (roomId.equals(mRoomId)) {
					mRoomId = null;
				}
			}
		} catch (JSONException e) {
			Log.e("push message: " + e);
		}
	}

	private static void deliver(ChatMessageListener listener, MyRow row) {
		if (listener != null) {
			// Each delivery gets a fresh MyData whose only row, row 0, is this message.
			MyData data = new MyData();
			data.add(row);
			listener.onMessageReceived(data);
		}
	}
}
