package com.eldetix.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 后台替身的一部分：内存数据和每个 action 的处理。所有方法在 this 上同步。
 * 状态码：000000 成功，000001 失败（resultMsg 说原因）。
 */
final class Store {
	static final String BASE = "http://api.auction.example:8081/";

	/** 一行数据，值都是字符串 */
	static final class Row extends LinkedHashMap<String, Object> {
		/**
		 * Getters read a missing key as an empty string and a number that doesn't parse as 0, so i
		 * on an absent sequence gives 0.
		 */
		String s(String k) {
			Object v = get(k);
			return v == null ? "" : v.toString();
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * Values are stored through toString, so ints put here come back as strings in the JSON.
		 */
		Row with(String k, Object v) {
			put(k, v == null ? "" : v.toString());
			return this;
		}
	}

	/** 请求参数：查询串或 multipart 的文字部分，外加上传的文件 */
	static final class Params {
		final Map<String, List<String>> values = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();

		String get(String k) {
			List<String> l = values.get(k);
			return l == null || l.isEmpty() ? "" : l.get(0);
		}

		List<String> all(String k) {
			List<String> l = values.get(k);
			return l == null ? new ArrayList<>() : l;
		}

		void add(String k, String v) {
			values.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	/** 答复：信封外层的 resultCode、resultMsg、data 和 top（如 totalCount） */
	static final class Reply {
		String code = "000000";
		String msg = "";
		final Map<String, Object> data = new LinkedHashMap<>();
		final Map<String, Object> top = new LinkedHashMap<>();

		Reply put(String k, Object v) {
			data.put(k, v);
			return this;
		}

		String json() {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("resultCode", code);
			m.put("resultMsg", msg);
			m.put("data", data);
			// Entries in top sit beside resultCode in the envelope, such as the totalCount that
			// lotList adds.
			m.putAll(top);
			return Json.write(m);
		}
	}

	static Reply ok(String msg) {
		Reply r = new Reply();
		r.msg = msg;
		return r;
	}

	static Reply fail(String msg) {
		Reply r = new Reply();
		r.code = "000001";
		r.msg = msg;
		return r;
	}

	/** 每个 action 的路径中段，和 Connect 里各方法请求的一样 */
	static final Map<String, String> MIDDLE = new HashMap<>();
	static {
		for (String a : "findSpecialPerformanceAll findSPRemindList delRemindInfo findAuctionAll findAuctionByName findAuctionInfo findAuctionAllBySpId addRemindInfo createSpecialPerformanceInfo addAuctionInfo updateSpInfo updateAuctionInfo findAuctionType findAuctionByType addSpAcountInfo".split(" "))
			MIDDLE.put(a, "hall/hall/");
		for (String a : "registerCollectInfo pageInformationInfo findAllByBelong findShopInfoByAddressId findShopInfoAndAuctionByshopId findinformationInfoById fandConllectInfo delCollect".split(" "))
			MIDDLE.put(a, "found/found/");
		for (String a : "getOffLineMessage updatePassowrd validateCode sendFriendsMessage registerUserInfo loginUserInfo exitUser".split(" "))
			MIDDLE.put(a, "mem/userInfo/");
		for (String a : "sendSMS checkCaptcha".split(" "))
			MIDDLE.put(a, "sms/smsCode/");
		for (String a : "joinLiveRoom liveRoomSendMessage exitLiveRoom".split(" "))
			MIDDLE.put(a, "smack/smack/");
		for (String a : "checkLogisticMethod saveLogisticMethod getLogisticProcessMethod".split(" "))
			MIDDLE.put(a, "logistics/logistics/");
		for (String a : ("registerFans findFansAll fandFansByUserIdAndTargetUserId findUserInfoByUserPid updUserInfoByUserPid updAddressDefault findSeeCountByUserId findDynamicInfoByUserPid updDynamicByPid findCollectInfoByType findOrderInfoByUserAndType findOrderInfoByOrderId registerOrderAdderss updOrderState findAuctionByUserId findAuctionInfoById delAuctionInfo findSPAndAuctionByUserId registerUserVIP registerShopInfo updAuctionSequence auctionUpOrDown updateShopInfo findUpOrDownAuction findUserAddressInfoByUserPid delAddress registerAddressInfo updUserAddress delFans"
				+ " walletPay withdrawals findUserWallet addPayPassword existPayPassword bindingBankAccount findBankAccountById findBankAccount findUserName findAlipayAccount bindingAlipayAccount transactionDetailsList findTransactionDetails findCollectionBill findRefundPrice applyRefund findShopInfoAuthentication").split(" "))
			MIDDLE.put(a, "my/my/");
	}

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final Broker broker;
	private final Random random = new Random();
	/**
	 * Shared counter behind next(), so the first id it hands out is 1001.
	 */
	private int seq = 1000;
	private int serial = 0;
	private int lotSeconds = 300;
	private List<Object> priceStrategy = new ArrayList<>();
	Row update = new Row();
	/** 更新说明点名的文件（update 的 name）；没发布过新版本为 null */
	private byte[] updateFile;

	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, List<String>> lotImages = new HashMap<>();
	private final Map<String, Row> users = new LinkedHashMap<>();
	private final Map<String, Row> shops = new LinkedHashMap<>();
	private final List<Row> types = new ArrayList<>();
	private final Map<String, Row> sessions = new LinkedHashMap<>();
	private final Map<String, Row> lots = new LinkedHashMap<>();
	private final List<Row> reminders = new ArrayList<>();
	private final List<Row> collects = new ArrayList<>();
	private final List<Row> fans = new ArrayList<>();
	private final Map<String, Row> news = new LinkedHashMap<>();
	private final List<Row> banners = new ArrayList<>();
	private final Map<String, Row> orders = new LinkedHashMap<>();
	private final Map<String, List<Row>> logistics = new HashMap<>();
	private final Map<String, Row> addresses = new LinkedHashMap<>();
	private final List<Row> dynamics = new ArrayList<>();
	/** 读过的动态，按读者记：{动态 pid}_{读者 userPid}，即这个读者的动态列表里的 pid */
	private final Set<String> dynamicsRead = new HashSet<>();
	private final Map<String, Row> trades = new LinkedHashMap<>();
	private final Map<String, Row> bankCards = new LinkedHashMap<>();
	private final Map<String, Row> alipays = new LinkedHashMap<>();
	/** 用户/type -> 订单列表上次请求的 state（打开的标签） */
	private final Map<String, String> orderTabs = new HashMap<>();
	/** 登录中的用户 -> clientId */
	private final Map<String, String> logins = new HashMap<>();
	/** 不在线时收到的私信，推送客户端订阅用户主题时（handOver）再推 */
	private final Map<String, List<String>> offline = new HashMap<>();
	/** mobile/type -> 短信验证码；通过校验的 mobile/type */
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	/** 直播间，按 spId */
	private final Map<String, Room> rooms = new LinkedHashMap<>();

	static final class Room {
		String spId;
		List<String> lotIds = new ArrayList<>();
		int index;
		int price;
		String leaderId = "";
		int bidCount;
		int dealCount;
		long endAt;
		boolean countDownSent;
		final Set<String> members = new LinkedHashSet<>();
	}

	Store(Broker broker) {
		this.broker = broker;
		// Lets the broker call handOver, so private messages queued while a user had no subscriber
		// are pushed once a client subscribes to that user's topic.
		broker.userOnline = this::handOver;
	}

	/** 把不在线时收到的私信推给这个用户 */
	synchronized void handOver(String userPid) {
		List<String> queued = offline.remove(userPid);
		if (queued != null)
			for (String m : queued)
				broker.publish(Broker.USER_TOPIC + userPid, m);
	}

	private String next() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	static String time(long millis) {
		return new SimpleDateFormat(TIME).format(new Date(millis));
	}

	static long millis(String time) {
		try {
			return new SimpleDateFormat(TIME).parse(time).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	String fileUrl(String fileId) {
		return fileId == null || fileId.isEmpty() ? "" : BASE + "img/f/" + fileId + "/";
	}

	String lotUrl(String lotId) {
		return BASE + "img/a/" + lotId + "/";
	}

	/** 存上传的文件，回给文件号；值不是文件时原样回（如旧图的地址） */
	String saveFile(byte[] bytes) {
		String id = "u" + next();
		files.put(id, bytes);
		return id;
	}

	// ------------------------------------------------------------------ 种子数据

	@SuppressWarnings("unchecked")
	synchronized void load(Map<String, Object> seed, Map<String, byte[]> seedImages) {
		files.putAll(seedImages);
		lotSeconds = Integer.parseInt((String) seed.get("lotSeconds"));
		priceStrategy = (List<Object>) seed.get("priceStrategy");
		update = row((Map<String, Object>) seed.get("update"));
		for (Object o : (List<Object>) seed.get("users")) {
			Row u = row((Map<String, Object>) o);
			u.with("wallet", "0").with("payPassword", "").with("shopPid", "");
			users.put(u.s("id"), u);
		}
		for (Object o : (List<Object>) seed.get("shops")) {
			Row s = row((Map<String, Object>) o);
			shops.put(s.s("shopId"), s);
			users.get(s.s("userId")).with("shopPid", s.s("shopId"));
		}
		for (Object o : (List<Object>) seed.get("fans")) {
			List<Object> pair = (List<Object>) o;
			fans.add(new Row().with("userId", pair.get(0)).with("targetUserId", pair.get(1)));
		}
		for (Object o : (List<Object>) seed.get("auctionTypes"))
			types.add(row((Map<String, Object>) o));
		for (Object o : (List<Object>) seed.get("lots"))
			seedLot((Map<String, Object>) o, "");
		for (Object o : (List<Object>) seed.get("addresses")) {
			Row a = row((Map<String, Object>) o);
			addresses.put(a.with("id", next()).s("id"), a);
		}
		List<String> spIds = new ArrayList<>();
		for (Object o : (List<Object>) seed.get("sessions")) {
			Map<String, Object> m = (Map<String, Object>) o;
			String spId = next();
			spIds.add(spId);
			// startMinutes counts from load time, so a session whose start is not in the future is
			// opened by the tick at the end of load, unless its seed status is 2.
			long start = System.currentTimeMillis() + Long.parseLong((String) m.get("startMinutes")) * 60000L;
			Row sp = new Row().with("spId", spId).with("serialNumber", ++serial).with("userId", m.get("userId"))
					.with("spName", m.get("spName")).with("spIntroduce", m.get("spIntroduce"))
					.with("auctionStartTime", time(start)).with("spStatus", "0").with("auditingStatus", "1")
					.with("auditingOpinion", "").with("createTime", time(Math.min(start, System.currentTimeMillis()) - 86400000L));
			sessions.put(spId, sp);
			String status = (String) m.get("status");
			for (Object l : (List<Object>) m.get("lots")) {
				Map<String, Object> lm = (Map<String, Object>) l;
				Row lot = seedLot(lm, spId);
				lot.with("userId", m.get("userId")).with("auctionStatus", "1");
				// Status 2 seeds a finished session: a lot with a dealUserId is sold and gets an
				// order at its seeded state, and the other lots are unsold.
				if ("2".equals(status)) {
					if (lm.get("dealUserId") != null) {
						lot.with("auctionStatus", "4").with("dealPrice", lm.get("dealPrice"));
						Row order = createOrder(lot, (String) lm.get("dealUserId"), Integer.parseInt((String) lm.get("dealPrice")));
						seedOrderState(order, (String) lm.get("orderState"));
					} else {
						lot.with("auctionStatus", "3");
					}
				}
			}
			if ("2".equals(status))
				sp.with("spStatus", "2");
			dynamics.add(new Row().with("pid", next()).with("userId", sp.s("userId")).with("spId", spId)
					.with("time", sp.s("createTime")));
		}
		for (Object o : (List<Object>) seed.get("news")) {
			Row n = row((Map<String, Object>) o);
			news.put(n.s("id"), n);
		}
		for (Object o : (List<Object>) seed.get("banners")) {
			Row b = row((Map<String, Object>) o);
			if (!b.s("spIndex").isEmpty())
				b.with("spId", spIds.get(b.i("spIndex")));
			banners.add(b);
		}
		for (Object o : (List<Object>) seed.get("reminders")) {
			Row r = row((Map<String, Object>) o);
			reminders.add(new Row().with("userId", r.s("userId")).with("spId", spIds.get(r.i("spIndex"))));
		}
		tick();
	}

	@SuppressWarnings("unchecked")
	private Row seedLot(Map<String, Object> m, String spId) {
		Row lot = new Row();
		for (Map.Entry<String, Object> e : m.entrySet())
			if (!(e.getValue() instanceof List))
				lot.with(e.getKey(), e.getValue());
		String id = next();
		lot.with("id", id).with("spId", spId).with("auctionStatus", "0").with("sequence", id)
				.with("createTime", now());
		if (!lot.containsKey("upOrDown"))
			lot.with("upOrDown", "0");
		lots.put(id, lot);
		lotImages.put(id, new ArrayList<>((List<String>) (List<?>) m.get("images")));
		return lot;
	}

	/**
	 * Replays the order steps up to the seeded state: 2 and above sets the buyer's address and a
	 * pay time, 3 and above ships with a random SF number, and 5 adds a signed entry; wallets are
	 * never touched, because walletPaid is not set.
	 */
	private void seedOrderState(Row order, String state) {
		int s = Integer.parseInt(state);
		Row buyer = users.get(order.s("buyerId"));
		if (s >= 2) {
			for (Row a : addresses.values())
				if (a.s("userPid").equals(buyer.s("id")))
					order.with("addressId", a.s("id"));
			order.with("payTime", now());
		}
		if (s >= 3)
			ship(order, "shunfeng", "SF" + (1000000000L + random.nextInt(900000000)));
		if (s >= 5)
			logistics.get(order.s("orderNumber")).add(new Row().with("time", now()).with("context", "已签收"));
		order.with("state", state);
	}

	private static Row row(Map<String, Object> m) {
		Row r = new Row();
		for (Map.Entry<String, Object> e : m.entrySet())
			r.with(e.getKey(), e.getValue());
		return r;
	}

	// ------------------------------------------------------------------ 供测试的静态调用

	synchronized String smsCode(String mobile, String type) {
		// No SMS is sent by sendSMS here; it only stores the six-digit code, and tests read it
		// back by mobile and type.
		return smsCodes.get(mobile + "/" + type);
	}

	synchronized boolean dynamicRead(String pid) {
		return dynamicsRead.contains(pid);
	}

	/**
	 * Test top-up: money() keeps two decimals, e.g. a balance of 0 credited 12.5 is stored as
	 * "12.50", and a type-1 trade is logged.
	 */
	synchronized void credit(String userPid, double amount) {
		Row u = users.get(userPid);
		u.with("wallet", money(u.d("wallet") + amount));
		trade(userPid, "1", amount, "充值", "", "余额");
	}

	synchronized String wallet(String userPid) {
		return money(users.get(userPid).d("wallet"));
	}

	/**
	 * Only version and descrip change; updateFile serves the file solely for the name already in
	 * the seeded update row.
	 */
	synchronized void publishUpdate(String version, String descrip, byte[] file) {
		update.with("version", version).with("descrip", descrip);
		updateFile = file;
	}

	synchronized byte[] updateFile(String name) {
		return name.equals(update.s("name")) ? updateFile : null;
	}

	/**
	 * Pushes an offline notice with an empty clientId and drops the login, so that user's next
	 * getOffLineMessage fails until they log in again.
	 */
	synchronized void kick(String userPid) {
		publishUser(userPid, map("type", "offline", "clientId", ""));
		logins.remove(userPid);
	}

	/** 审核：待审的专场（auditingStatus 2）和店铺（authentication 2）都通过 */
	synchronized void passReview() {
		for (Row sp : sessions.values())
			if (sp.s("auditingStatus").equals("2"))
				sp.with("auditingStatus", "1").with("auditingOpinion", "审核通过");
		for (Row shop : shops.values())
			if (shop.s("authentication").equals("2"))
				shop.with("authentication", "1").with("remarks", "审核通过");
	}

	/**
	 * Test hook that hammers the current lot at once, as if its timer had run out.
	 */
	synchronized void moveOn(String spId) {
		Room room = rooms.get(spId);
		if (room != null)
			closeLot(room);
	}

	/**
	 * Cuts the current lot to ten seconds and pushes the new timer. The tick that follows finds at
	 * most 10000 ms left with countDownSent cleared, so the last-ten-seconds notice goes out
	 * straight away.
	 */
	synchronized void countDown(String spId) {
		Room room = rooms.get(spId);
		if (room != null) {
			room.endAt = System.currentTimeMillis() + 10000;
			room.countDownSent = false;
			timer(room);
			tick();
		}
	}

	// ------------------------------------------------------------------ 时间推进

	/** 到点的预展专场开拍；直播间倒计时、落槌、下一件 */
	synchronized void tick() {
		long now = System.currentTimeMillis();
		for (Row sp : sessions.values())
			if (sp.s("auditingStatus").equals("1") && sp.s("spStatus").equals("0") && millis(sp.s("auctionStartTime")) <= now)
				openRoom(sp);
		// Iterates over a copy because closeLot removes the room when its last lot ends.
		for (Room room : new ArrayList<>(rooms.values())) {
			long left = room.endAt - now;
			// With 25 s left nothing happens; at 9 s the countdown notice goes out once, guarded
			// by countDownSent; at 0 or less the lot is hammered.
			if (left <= 0) {
				closeLot(room);
			} else if (left <= 10000 && !room.countDownSent) {
				room.countDownSent = true;
				hostSays(room, "最后10秒，倒计时");
			}
		}
	}

	private void openRoom(Row sp) {
		Room room = new Room();
		room.spId = sp.s("spId");
		for (Row lot : lots.values())
			if (lot.s("spId").equals(room.spId))
				room.lotIds.add(lot.s("id"));
		// Lots run in sequence order: addSpAcountInfo numbers them 1, 2, 3 and so on, while seeded
		// lots use their id.
		room.lotIds.sort(Comparator.comparingInt(id -> lots.get(id).i("sequence")));
		// A session without lots ends at once with status 2 and never gets a room.
		if (room.lotIds.isEmpty()) {
			sp.with("spStatus", "2");
			return;
		}
		sp.with("spStatus", "1");
		rooms.put(room.spId, room);
		startLot(room);
	}

	private void startLot(Room room) {
		Row lot = lots.get(room.lotIds.get(room.index));
		lot.with("auctionStatus", "2");
		room.price = lot.i("startPrice");
		room.leaderId = "";
		room.bidCount = 0;
		// lotSeconds applies per lot, e.g. 300 gives each lot five minutes unless late bids extend
		// it.
		room.endAt = System.currentTimeMillis() + lotSeconds * 1000L;
		room.countDownSent = false;
	}

	private void closeLot(Room room) {
		Row lot = lots.get(room.lotIds.get(room.index));
		// A lot sells only if someone bid; the order goes to the last bidder at the last price.
		if (room.bidCount > 0) {
			lot.with("auctionStatus", "4").with("dealPrice", room.price);
			createOrder(lot, room.leaderId, room.price);
			room.dealCount++;
			hostSays(room, "恭喜" + users.get(room.leaderId).s("userName") + "以¥" + room.price + "拍得" + lot.s("auctionName"));
		} else {
			lot.with("auctionStatus", "3");
			hostSays(room, lot.s("auctionName") + "流拍");
		}
		room.index++;
		if (room.index < room.lotIds.size()) {
			startLot(room);
			// The next-lot push carries the full roomInfo, so clients get the new lot, price and
			// counts in one message.
			Map<String, Object> m = roomMessage(room, "3", "下一件拍品：" + lots.get(room.lotIds.get(room.index)).s("auctionName"));
			m.putAll(roomInfo(room));
			publishRoom(room, m);
			timer(room);
		} else {
			sessions.get(room.spId).with("spStatus", "2");
			rooms.remove(room.spId);
			hostSays(room, "本场拍卖已结束");
		}
	}

	// ------------------------------------------------------------------ 推送

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put(kv[k].toString(), kv[k + 1] == null ? "" : kv[k + 1].toString());
		return m;
	}

	private void publishUser(String userPid, Map<String, Object> m) {
		broker.publish(Broker.USER_TOPIC + userPid, Json.write(m));
	}

	private void publishRoom(Room room, Map<String, Object> m) {
		broker.publish(Broker.ROOM_TOPIC + room.spId, Json.write(m));
	}

	private Map<String, Object> roomMessage(Room room, String type, String message) {
		return map("liveRoomId", room.spId, "createDate", now(), "fromUserId", "", "fromUserName", "",
				"fromUserType", "0", "fromShopId", "", "fromShopLogo", "", "fromUserHeadImg", "",
				"message", message, "messageType", type);
	}

	private void hostSays(Room room, String text) {
		publishRoom(room, roomMessage(room, "0", text));
	}

	private void timer(Room room) {
		Map<String, Object> m = roomMessage(room, "8", "");
		m.put("endAuctionTime", String.valueOf(Math.max(0, room.endAt - System.currentTimeMillis())));
		publishRoom(room, m);
	}

	/** 说话人的字段：开了店（审核通过）的用户按店铺 */
	private void from(Map<String, Object> m, String prefix, String userPid) {
		Row u = users.get(userPid);
		Row shop = shops.get(u.s("shopPid"));
		boolean isShop = shop != null && shop.s("authentication").equals("1");
		m.put(prefix + "UserId", userPid);
		m.put(prefix + "UserName", u.s("userName"));
		m.put(prefix + "UserType", isShop ? "1" : "0");
		m.put(prefix + "ShopId", isShop ? shop.s("shopId") : "");
		if (prefix.equals("from")) {
			m.put("fromShopLogo", isShop ? fileUrl(shop.s("shopLogo")) : "");
			m.put("fromUserHeadImg", fileUrl(u.s("headImg")));
		}
	}

	/** 出价加价幅度，和 LiveRoomActivity.getPriceStrategy 同一算法 */
	@SuppressWarnings("unchecked")
	private int increment(int price) {
		// Example strategy [{min 0, max 100, value 10}, {min 100, max "+", value 50}]: a price of
		// 80 or 100 gets 10 from the first range and stops, while 300 misses that range and takes
		// 50 from the open-ended entry; a price of 0 always takes the first entry's value.
		int ret = 0;
		for (Object o : priceStrategy) {
			Map<String, Object> r = (Map<String, Object>) o;
			if ("+".equals(r.get("max"))) {
				ret = Integer.parseInt((String) r.get("value"));
			} else if (price > Integer.parseInt((String) r.get("min")) && price <= Integer.parseInt((String) r.get("max"))) {
				ret = Integer.parseInt((String) r.get("value"));
				break;
			}
		}
		if (price == 0)
			ret = Integer.parseInt((String) ((Map<String, Object>) priceStrategy.get(0)).get("value"));
		return ret;
	}

	/** joinLiveRoom 的 liveRoomInfo，也是下一件（messageType 3）推送的内容 */
	private Map<String, Object> roomInfo(Room room) {
		Row sp = sessions.get(room.spId);
		Row lot = lots.get(room.lotIds.get(room.index));
		Row host = users.get(sp.s("userId"));
		Row shop = shops.get(host.s("shopPid"));
		Map<String, Object> m = map("liveRoomId", room.spId, "liveRoomName", sp.s("spName"),
				"liveRoomAuctionId", lot.s("id"), "currentAuctionId", lot.s("id"),
				"currentAuctionIndex", room.index + 1, "dealCount", room.dealCount, "totalCount", room.lotIds.size(),
				"waitAuctionCount", room.lotIds.size() - room.index - 1,
				"currentPrice", room.price, "startPrice", lot.s("startPrice"), "auctionName", lot.s("auctionName"),
				"auctionImgPath", lotUrl(lot.s("id")), "sellUserId", lot.s("userId"),
				"hostUserName", host.s("userName"), "hostUserType", shop != null ? "1" : "0",
				"hostShopName", shop != null ? shop.s("shopName") : "",
				"bidCount", room.bidCount, "priceStrategy", Json.write(priceStrategy),
				"endAuctionTime", Math.max(0, room.endAt - System.currentTimeMillis()));
		if (room.leaderId.isEmpty()) {
			m.putAll(map("leadUserId", "", "leadUserName", "", "leadUserType", "0", "leadShopId", ""));
		} else {
			from(m, "lead", room.leaderId);
		}
		return m;
	}

	// ------------------------------------------------------------------ 各 action

	synchronized Reply handle(String action, Params p) {
		tick();
		switch (action) {
		// ---------------------------------------------------------------- 账号
		case "sendSMS": {
			String mobile = p.get("mobile"), type = p.get("type");
			if (!mobile.matches("1[3-9]\\d{9}"))
				return fail("手机号码不正确");
			Row u = userByMobile(mobile);
			if (type.equals("1") && u != null)
				return fail("该手机号已注册");
			if (!type.equals("1") && u == null)
				return fail("该手机号未注册");
			smsCodes.put(mobile + "/" + type, String.format("%06d", random.nextInt(1000000)));
			verified.remove(mobile + "/" + type);
			return ok("验证码已发送");
		}
		case "checkCaptcha": {
			String key = p.get("mobile") + "/" + p.get("type");
			String code = smsCodes.get(key);
			if (code == null || !code.equals(p.get("messageCode")))
				return fail("验证码不正确");
			verified.add(key);
			return ok("");
		}
		case "validateCode": {
			if (userByMobile(p.get("mobile")) != null)
				return fail("该手机号已注册");
			return ok("").put("validateCode", "1");
		}
		case "registerUserInfo": {
			String mobile = p.get("mobile"), password = p.get("password");
			if (userByMobile(mobile) != null)
				return fail("该手机号已注册");
			// remove both checks and spends the checkCaptcha pass, so one verification allows at
			// most one registration.
			if (!verified.remove(mobile + "/1"))
				return fail("请先验证手机号");
			if (password.length() < 6)
				return fail("密码不少于6位");
			smsCodes.remove(mobile + "/1");
			String id = next();
			// The public userId is the internal id plus 100000, e.g. id 1005 gives 100005; the
			// default name ends with the last four digits of the mobile.
			users.put(id, new Row().with("id", id).with("userId", String.valueOf(100000 + Integer.parseInt(id)))
					.with("userName", "用户" + mobile.substring(7)).with("mobile", mobile).with("password", password)
					.with("headImg", "").with("userImg", "").with("userSex", "").with("userCity", "")
					.with("userAddress", "").with("userSignature", "").with("authentication", "0")
					.with("statusType", "普通会员").with("wallet", "0").with("payPassword", "").with("shopPid", ""));
			return ok("注册成功");
		}
		case "updatePassowrd": {
			Row u = userByMobile(p.get("mobile"));
			if (u == null)
				return fail("该手机号未注册");
			if (!verified.remove(p.get("mobile") + "/2"))
				return fail("请先验证手机号");
			if (p.get("password").length() < 6)
				return fail("密码不少于6位");
			smsCodes.remove(p.get("mobile") + "/2");
			u.with("password", p.get("password"));
			return ok("密码已重置");
		}
		case "loginUserInfo": {
			Row u = userByMobile(p.get("mobile"));
			if (u == null || !u.s("password").equals(p.get("password")))
				return fail("手机号或密码错误");
			// The literal text null counts as no client id.
			String clientId = p.get("clientId").equals("null") ? "" : p.get("clientId");
			String old = logins.get(u.s("id"));
			// A login from a different device that has a client id pushes an offline notice
			// carrying the new clientId to the user topic.
			if (old != null && !old.isEmpty() && !clientId.isEmpty() && !old.equals(clientId))
				publishUser(u.s("id"), map("type", "offline", "clientId", clientId));
			logins.put(u.s("id"), clientId);
			return ok("登录成功").put("user", new Row().with("id", u.s("id")).with("userId", u.s("userId"))
					.with("userName", u.s("userName")).with("headImg", fileUrl(u.s("headImg")))
					.with("clientId", clientId).with("mobile", u.s("mobile")));
		}
		case "exitUser": {
			if (!users.containsKey(p.get("userId")))
				return fail("用户不存在");
			// 只结束这台设备的登录；被别处登录挤下线的设备退出时不影响新的登录
			String clientId = p.get("clientId").equals("null") ? "" : p.get("clientId");
			if (clientId.equals(logins.get(p.get("userId")))) {
				logins.remove(p.get("userId"));
				for (Room room : rooms.values())
					room.members.remove(p.get("userId"));
			}
			return ok("退出成功");
		}
		case "getOffLineMessage": {
			String me = p.get("userId");
			if (!logins.containsKey(me))
				return fail("请重新登录");
			// 推送客户端没连上时留着，连上（订阅用户主题）时由 handOver 推
			if (broker.online(me))
				handOver(me);
			return ok("");
		}
		case "sendFriendsMessage": {
			String me = p.get("userId"), to = p.get("targetUserId"), content = p.get("content");
			if (!users.containsKey(me) || !users.containsKey(to))
				return fail("用户不存在");
			if (content.trim().isEmpty())
				return fail("消息不能为空");
			Row u = users.get(me);
			String date = now();
			String payload = Json.write(map("type", "chat", "fromUserId", me, "fromUserName", u.s("userName"),
					"fromUserHeadImg", fileUrl(u.s("headImg")), "content", content, "sendDate", date));
			if (broker.online(to))
				broker.publish(Broker.USER_TOPIC + to, payload);
			else
				offline.computeIfAbsent(to, k -> new ArrayList<>()).add(payload);
			return ok("").put("messages", new Row().with("fromUserId", me).with("targetUserId", to)
					.with("content", content).with("sendDate", date));
		}

		// ---------------------------------------------------------------- 大厅、专场
		case "findSpecialPerformanceAll": {
			List<Row> list = new ArrayList<>();
			for (Row sp : sessions.values())
				if (sp.s("auditingStatus").equals("1") && (p.get("spStatus").isEmpty() || sp.s("spStatus").equals(p.get("spStatus"))))
					list.add(sp);
			// Running sessions (1) come first, then upcoming (0) by nearest start, then finished
			// (2) newest first; the position in "102" gives the rank, and finished start times are
			// negated to reverse them.
			list.sort(Comparator.comparingInt((Row sp) -> "102".indexOf(sp.s("spStatus")))
					.thenComparingLong(sp -> sp.s("spStatus").equals("2") ? -millis(sp.s("auctionStartTime")) : millis(sp.s("auctionStartTime"))));
			List<Object> out = new ArrayList<>();
			for (Row sp : page(list, p))
				out.add(spRow(sp));
			return ok("").put("spList", out);
		}
		case "findSPRemindList": {
			List<Row> list = new ArrayList<>();
			for (Row r : reminders)
				if (r.s("userId").equals(p.get("userId")))
					list.add(sessions.get(r.s("spId")));
			List<Object> out = new ArrayList<>();
			for (Row sp : page(list, p)) {
				// 提醒列表的 spImg 是一张图：AttentionAdapter 在后面接尺寸
				Row r = spRow(sp);
				out.add(r.with("spImg", r.s("spAuctionImg")));
			}
			return ok("").put("spList", out);
		}
		case "addRemindInfo": {
			Row sp = sessions.get(p.get("spId"));
			if (sp == null || !users.containsKey(p.get("userId")))
				return fail("专场不存在");
			if (!sp.s("spStatus").equals("0"))
				return fail("专场已开拍，无需提醒");
			for (Row r : reminders)
				if (r.s("userId").equals(p.get("userId")) && r.s("spId").equals(sp.s("spId")))
					return fail("已添加过提醒");
			reminders.add(new Row().with("userId", p.get("userId")).with("spId", sp.s("spId")));
			return ok("添加提醒成功");
		}
		case "delRemindInfo": {
			for (Iterator<Row> it = reminders.iterator(); it.hasNext();) {
				Row r = it.next();
				if (r.s("userId").equals(p.get("userId")) && r.s("spId").equals(p.get("spId"))) {
					it.remove();
					return ok("已删除提醒");
				}
			}
			return fail("没有这条提醒");
		}
		case "findAuctionAllBySpId": {
			Row sp = sessions.get(p.get("spId"));
			if (sp == null)
				return fail("专场不存在");
			Row owner = users.get(sp.s("userId"));
			List<Object> out = new ArrayList<>();
			for (Row lot : page(lotsOf(sp.s("spId")), p))
				out.add(lotRow(lot));
			return ok("").put("auctionList", out).put("spVO", spRow(sp)).put("userInfoVO", new Row()
					.with("id", owner.s("id")).with("userName", owner.s("userName")).with("headImg", fileUrl(owner.s("headImg"))));
		}
		case "findSPAndAuctionByUserId": {
			List<Row> list = new ArrayList<>();
			String audit = p.get("auditingStatus"), status = p.get("spStatus");
			for (Row sp : sessions.values()) {
				if (!sp.s("userId").equals(p.get("userId")))
					continue;
				// auditingStatus=9：还没通过的（0 未提交、2 审核中、3 已驳回）
				if (audit.equals("9") ? sp.s("auditingStatus").equals("1") : !audit.isEmpty() && !sp.s("auditingStatus").equals(audit))
					continue;
				if (!status.isEmpty() && !(sp.s("auditingStatus").equals("1") && sp.s("spStatus").equals(status)))
					continue;
				list.add(sp);
			}
			Collections.reverse(list);
			List<Object> out = new ArrayList<>();
			for (Row sp : page(list, p))
				out.add(spRow(sp));
			return ok("").put("SpList", out);
		}
		case "createSpecialPerformanceInfo":
		case "updateSpInfo": {
			Row sp;
			if (action.equals("updateSpInfo")) {
				sp = sessions.get(p.get("spId"));
				if (sp == null || !sp.s("userId").equals(p.get("userId")))
					return fail("专场不存在");
				if (sp.s("auditingStatus").equals("1") || sp.s("auditingStatus").equals("2"))
					return fail("专场审核中或已通过，不能修改");
			} else {
				if (!users.containsKey(p.get("userId")))
					return fail("用户不存在");
				sp = new Row().with("spId", next()).with("serialNumber", ++serial).with("userId", p.get("userId"))
						.with("spStatus", "0").with("auditingStatus", "0").with("auditingOpinion", "").with("createTime", now());
			}
			if (p.get("spName").trim().isEmpty())
				return fail("请填写专场名称");
			if (millis(p.get("auctionStartTime")) < System.currentTimeMillis())
				return fail("开拍时间须晚于现在");
			sp.with("spName", p.get("spName")).with("spIntroduce", p.get("spIntroduce"))
					.with("auctionStartTime", p.get("auctionStartTime"));
			sessions.put(sp.s("spId"), sp);
			return ok("保存成功").put("spVO", spRow(sp));
		}
		case "addSpAcountInfo": {
			Row sp = sessions.get(p.get("spId"));
			if (sp == null || !sp.s("userId").equals(p.get("userId")))
				return fail("专场不存在");
			if (sp.s("auditingStatus").equals("1") || sp.s("auditingStatus").equals("2"))
				return fail("专场审核中或已通过，不能修改");
			// Duplicate ids are dropped before the count, so six distinct lots are needed. Lots
			// already in this session are released first, and the chosen ones then get sequence
			// 1..n in request order.
			List<String> ids = new ArrayList<>(new LinkedHashSet<>(p.all("acutionId")));
			if (ids.size() < 6)
				return fail("每个专场至少6件拍品");
			for (String id : ids) {
				Row lot = lots.get(id);
				if (lot == null || !lot.s("userId").equals(p.get("userId")))
					return fail("拍品不存在");
				if (!lot.s("spId").isEmpty() && !lot.s("spId").equals(sp.s("spId")))
					return fail(lot.s("auctionName") + "已在其它专场");
			}
			for (Row lot : lotsOf(sp.s("spId")))
				lot.with("spId", "").with("auctionStatus", "0");
			int n = 0;
			for (String id : ids)
				lots.get(id).with("spId", sp.s("spId")).with("auctionStatus", "1").with("sequence", ++n);
			sp.with("auditingStatus", "2").with("auditingOpinion", "");
			dynamics.add(new Row().with("pid", next()).with("userId", sp.s("userId")).with("spId", sp.s("spId"))
					.with("time", now()));
			return ok("提交成功，等待审核");
		}

		// ---------------------------------------------------------------- 拍品
		case "findAuctionAll":
		case "findAuctionByName":
		case "findAuctionByType": {
			List<Row> list = new ArrayList<>();
			for (Row lot : lots.values()) {
				Row sp = sessions.get(lot.s("spId"));
				// A lot in a session is listed once the session has passed review; a lot outside
				// any session is listed only while it is up (upOrDown 1).
				boolean onSale = sp != null ? sp.s("auditingStatus").equals("1") : lot.s("upOrDown").equals("1");
				if (!onSale)
					continue;
				if (action.equals("findAuctionByName") && !lot.s("auctionName").contains(p.get("auctionName")))
					continue;
				if (action.equals("findAuctionByType") && !lot.s("auctionTypeId").equals(p.get("auctionTypeId")))
					continue;
				list.add(lot);
			}
			// Ranks by position in "2105734", so lots being auctioned (2) come first and unsold
			// (3) and sold (4) lots last; a status missing from the string gets -1 and sorts
			// first.
			list.sort(Comparator.comparingInt((Row lot) -> "2105734".indexOf(lot.s("auctionStatus"))));
			List<Object> out = new ArrayList<>();
			for (Row lot : page(list, p))
				out.add(lotRow(lot));
			// 这页没有拍品时答失败：AuctionFragment 把它当作"没有更多"（上拉）或空结果（搜索）
			if (out.isEmpty())
				return fail("没有找到拍品");
			return ok("").put("auctionList", out);
		}
		case "findAuctionType":
			return ok("").put("auctionTypeList", new ArrayList<Object>(types));
		case "findAuctionInfo":
		case "findAuctionInfoById": {
			Row lot = lots.get(p.get("auctionId"));
			if (lot == null)
				return fail("拍品不存在");
			Row owner = users.get(lot.s("userId"));
			Row user = new Row().with("id", owner.s("id")).with("userName", owner.s("userName"))
					.with("headImg", fileUrl(owner.s("headImg")));
			Reply r = ok("").put("auctionInfo", lotRow(lot));
			if (action.equals("findAuctionInfoById"))
				return r.put("userInfo", user);
			List<Object> attrs = new ArrayList<>();
			attrs.add(new Row().with("attributeName", "分类").with("attributeValue", typeName(lot.s("auctionTypeId"))));
			attrs.add(new Row().with("attributeName", "市场价").with("attributeValue", lot.s("price")));
			attrs.add(new Row().with("attributeName", "运费").with("attributeValue", lot.s("freight").equals("0") ? "包邮" : lot.s("freight")));
			return r.put("userInfoVO", user).put("attrVOList", attrs);
		}
		case "addAuctionInfo":
		case "updateAuctionInfo": {
			Row lot;
			List<String> old = null;
			if (action.equals("updateAuctionInfo")) {
				lot = lots.get(p.get("auctionId"));
				if (lot == null || !lot.s("userId").equals(p.get("userId")))
					return fail("拍品不存在");
				if (!lot.s("spId").isEmpty() && !sessions.get(lot.s("spId")).s("auditingStatus").matches("[03]"))
					return fail("拍品已在专场中，不能修改");
				old = lotImages.get(lot.s("id"));
			} else {
				if (!users.containsKey(p.get("userId")))
					return fail("用户不存在");
				String id = next();
				lot = new Row().with("id", id).with("userId", p.get("userId")).with("spId", "").with("auctionStatus", "0")
						.with("upOrDown", "0").with("sequence", id).with("createTime", now());
			}
			List<String> images = new ArrayList<>();
			// A field that is not a new upload keeps an old image when it holds this lot's URL
			// plus img and an index, e.g. .../img/a/1005/img2 keeps the third stored image; an
			// index past the end is dropped.
			for (String k : new String[] { "attachments", "img1", "img2", "img3", "img4", "img5" }) {
				if (p.files.containsKey(k)) {
					images.add(saveFile(p.files.get(k)));
				} else if (old != null && p.get(k).startsWith(lotUrl(lot.s("id")) + "img")) {
					int n = Integer.parseInt(p.get(k).substring((lotUrl(lot.s("id")) + "img").length()));
					if (n < old.size())
						images.add(old.get(n));
				}
			}
			if (images.size() < 2)
				return fail("请至少选择两张图片");
			if (p.get("auctionName").trim().isEmpty() || !p.get("startPrice").matches("\\d+"))
				return fail("请填写拍品名称和起拍价");
			lot.with("auctionName", p.get("auctionName")).with("auctionDesc", p.get("auctionDesc"))
					.with("auctionTypeId", p.get("auctionTypeId")).with("startPrice", p.get("startPrice"))
					.with("price", p.get("price")).with("freight", p.get("freight").isEmpty() ? "0" : p.get("freight"));
			lots.put(lot.s("id"), lot);
			lotImages.put(lot.s("id"), images);
			return ok("保存成功").put("auctionVO", lotRow(lot));
		}
		case "findAuctionByUserId": {
			List<Row> list = new ArrayList<>();
			for (Row lot : lots.values())
				if (lot.s("userId").equals(p.get("userId")) && (!p.get("sp").equals("0") || lot.s("spId").isEmpty()))
					list.add(lot);
			return lotList(list, p, "auctionList");
		}
		case "delAuctionInfo": {
			Row lot = lots.get(p.get("auctionId"));
			if (lot == null)
				return fail("拍品不存在");
			if (!lot.s("spId").isEmpty() && !sessions.get(lot.s("spId")).s("auditingStatus").matches("[03]"))
				return fail("拍品已在专场中，不能删除");
			lots.remove(lot.s("id"));
			lotImages.remove(lot.s("id"));
			// Deleting a lot also drops every collection entry that points at it.
			collects.removeIf(c -> c.s("collectId").equals(lot.s("id")));
			return ok("删除成功");
		}
		case "findUpOrDownAuction": {
			List<Row> list = new ArrayList<>();
			// upOrDown=1 要上架的（未上架的），0 要下架的（出售中的）
			for (Row lot : lots.values())
				if (lot.s("userId").equals(p.get("userPid")) && !lot.s("upOrDown").equals(p.get("upOrDown")))
					list.add(lot);
			list.sort(p.get("classification").equals("0") ? Comparator.comparingInt((Row l) -> l.i("auctionTypeId"))
					: Comparator.comparingInt((Row l) -> l.i("sequence")));
			return lotList(list, p, "AuctionInfoVO");
		}
		case "auctionUpOrDown": {
			List<String> ids = p.all("auctionId");
			if (ids.isEmpty())
				return fail("请选择拍品");
			int max = 0;
			for (Row lot : lots.values())
				max = Math.max(max, lot.i("sequence"));
			for (String id : ids) {
				Row lot = lots.get(id);
				if (lot == null)
					return fail("拍品不存在");
				// Toggles each lot, and a lot going up gets a sequence past the current maximum so
				// it lists last.
				boolean up = lot.s("upOrDown").equals("1");
				lot.with("upOrDown", up ? "0" : "1");
				if (!up)
					lot.with("sequence", ++max);
			}
			return ok("");
		}
		case "updAuctionSequence": {
			Row shop = shops.get(p.get("shopPid"));
			Row lot = lots.get(p.get("auctionPid0"));
			if (shop == null || lot == null)
				return fail("店铺或拍品不存在");
			List<Row> list = shopLots(shop);
			list.remove(lot);
			// The target index is clamped to the list, e.g. sequence1 of 99 in a shop with four
			// listed lots puts the lot last; every listed lot is then renumbered from 1.
			int to = Math.max(0, Math.min(list.size(), Integer.parseInt(p.get("sequence1"))));
			list.add(to, lot);
			int n = 0;
			for (Row l : list)
				l.with("sequence", ++n);
			return ok("排序已保存");
		}

		// ---------------------------------------------------------------- 收藏
		case "registerCollectInfo": {
			Row lot = lots.get(p.get("collectId"));
			if (lot == null || !users.containsKey(p.get("collectUserPid")))
				return fail("拍品不存在");
			if (collect(p.get("collectUserPid"), lot.s("id")) != null)
				return fail("已经收藏过了");
			collects.add(new Row().with("collectUserPid", p.get("collectUserPid")).with("collectId", lot.s("id"))
					.with("collectType", p.get("collectType")).with("collectTime", now()));
			return ok("收藏成功");
		}
		case "delCollect": {
			Row c = collect(p.get("collectUserId"), p.get("collectId"));
			if (c == null)
				return fail("没有收藏");
			collects.remove(c);
			return ok("已取消收藏");
		}
		case "fandConllectInfo":
			// 000000 = 没收藏
			return collect(p.get("collectUserPid"), p.get("collectId")) == null ? ok("") : fail("");
		case "findCollectInfoByType": {
			List<Row> list = new ArrayList<>();
			// Walks backwards so the newest collections come first.
			for (int k = collects.size() - 1; k >= 0; k--) {
				Row c = collects.get(k);
				if (c.s("collectUserPid").equals(p.get("userPid")))
					list.add(c);
			}
			List<Object> out = new ArrayList<>();
			for (Row c : page(list, p)) {
				Row lot = lots.get(c.s("collectId"));
				out.add(new Row().with("collectId", c.s("collectId")).with("collectType", c.s("collectType"))
						.with("collectTime", c.s("collectTime")).with("collectName", lot.s("auctionName"))
						.with("auctionImg", lotUrl(lot.s("id"))).with("ShopLogo", ""));
			}
			return ok("").put("pageCollect", out);
		}

		// ---------------------------------------------------------------- 发现：资讯、轮播、店铺
		case "pageInformationInfo": {
			List<Row> list = new ArrayList<>();
			for (Row n : news.values())
				if (p.get("channel").isEmpty() || n.s("channel").equals(p.get("channel")))
					list.add(n);
			List<Object> out = new ArrayList<>();
			for (Row n : page(list, p))
				out.add(newsRow(n));
			return ok("").put("pageInfromInfo", out);
		}
		case "findinformationInfoById": {
			Row n = news.get(p.get("informationId"));
			if (n == null)
				return fail("资讯不存在");
			n.with("informationCount", n.i("informationCount") + 1);
			return ok("").put("inforVO", newsRow(n).with("informationText", n.s("informationText")));
		}
		case "findAllByBelong": {
			List<Object> out = new ArrayList<>();
			for (Row b : banners) {
				if (!b.s("belong").equals(p.get("belong")))
					continue;
				Row r = new Row().with("belong", b.s("belong"));
				if (!b.s("newsId").isEmpty()) {
					Row n = news.get(b.s("newsId"));
					r.with("topType", "0").with("infoId", n.s("id")).with("infoName", n.s("informationName"))
							.with("infoImg", fileUrl(n.s("informationImg"))).with("infoTypeId", "1")
							.with("infohttpPaht", "").with("infoSpecId", "").with("infoSpecImg", "").with("spName", "");
				} else {
					Row sp = sessions.get(b.s("spId"));
					List<Row> spLots = lotsOf(sp.s("spId"));
					r.with("topType", "1").with("infoSpecId", sp.s("spId")).with("spName", sp.s("spName"))
							.with("infoSpecImg", spLots.isEmpty() ? "" : lotUrl(spLots.get(0).s("id")))
							.with("infoId", "").with("infoImg", "").with("infoName", sp.s("spName")).with("infoTypeId", "1")
							.with("infohttpPaht", "");
				}
				out.add(r);
			}
			return ok("").put("pageInfromInfo", out);
		}
		case "findShopInfoByAddressId": {
			List<Row> list = new ArrayList<>();
			for (Row s : shops.values())
				if (s.s("authentication").equals("1") && s.s("addressId").equals(p.get("addressId")))
					list.add(s);
			List<Object> out = new ArrayList<>();
			for (Row s : page(list, p))
				out.add(shopRow(s));
			return ok("").put("pageShopInfo", out);
		}
		case "findShopInfoAndAuctionByshopId": {
			Row shop = shops.get(p.get("shopId"));
			if (shop == null && users.containsKey(p.get("userId")))
				shop = shops.get(users.get(p.get("userId")).s("shopPid"));
			if (shop == null)
				return fail("店铺不存在");
			Reply r = lotList(shopLots(shop), p, "AuctionInfoVOList");
			return r.put("shopData", shopRow(shop));
		}
		case "registerShopInfo": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			if (shops.containsKey(u.s("shopPid")) && !shops.get(u.s("shopPid")).s("authentication").equals("3"))
				return fail("已提交过店铺申请");
			if (p.get("shopName").trim().isEmpty() || !p.files.containsKey("sfImgs") || !p.files.containsKey("sfImgs1"))
				return fail("请填写店铺名称并上传身份证照片");
			String id = shops.containsKey(u.s("shopPid")) ? u.s("shopPid") : next();
			Row shop = new Row().with("shopId", id).with("userId", u.s("id")).with("shopName", p.get("shopName"))
					.with("shopUserName", p.get("shopUserName")).with("shopTel", p.get("shopTel"))
					.with("shopCity", p.get("shopCity")).with("identityProveId", p.get("identityProveId"))
					.with("licenseProveId", p.get("licenseProveId")).with("sfImgs", saveFile(p.files.get("sfImgs")))
					.with("sfImgs1", saveFile(p.files.get("sfImgs1")))
					.with("zzImgs", p.files.containsKey("zzImgs") ? saveFile(p.files.get("zzImgs")) : "")
					.with("shopLogo", u.s("headImg")).with("shopImg", u.s("userImg")).with("shopIntroduction", "")
					.with("shopAddress", "").with("shopNumber", "").with("shopTime", now()).with("addressId", "1")
					.with("authentication", "2").with("remarks", "审核中");
			shops.put(id, shop);
			u.with("shopPid", id);
			return ok("申请已提交");
		}
		case "updateShopInfo": {
			Row shop = shops.get(p.get("shopId"));
			if (shop == null)
				return fail("店铺不存在");
			for (String k : new String[] { "shopName", "shopTel", "shopIntroduction", "shopAddress", "shopCity" })
				if (p.values.containsKey(k) && !p.get(k).isEmpty())
					shop.with(k, p.get(k));
			for (String k : new String[] { "shopImg", "shopLogo" })
				if (p.files.containsKey(k))
					shop.with(k, saveFile(p.files.get(k)));
			return ok("保存成功");
		}
		case "findShopInfoAuthentication": {
			Row u = users.get(p.get("userId"));
			Row shop = u == null ? null : shops.get(u.s("shopPid"));
			if (shop == null)
				return fail("尚未申请");
			return ok("").put("shopAuthentication", new Row().with("authentication", shop.s("authentication"))
					.with("remarks", shop.s("remarks")));
		}

		// ---------------------------------------------------------------- 关注、用户
		case "registerFans": {
			String me = p.get("userId"), target = p.get("targetUserId");
			if (!users.containsKey(me) || !users.containsKey(target))
				return fail("用户不存在");
			if (me.equals(target))
				return fail("不能关注自己");
			if (fan(me, target) != null)
				return fail("已经关注过了");
			fans.add(new Row().with("userId", me).with("targetUserId", target));
			return ok("关注成功");
		}
		case "delFans": {
			Row f = fan(p.get("userId"), p.get("targetUserId"));
			if (f == null)
				return fail("没有关注");
			fans.remove(f);
			return ok("已取消关注");
		}
		case "fandFansByUserIdAndTargetUserId":
			// 000000 = 没关注
			return fan(p.get("userId"), p.get("targetUserId")) == null ? ok("") : fail("");
		case "findFansAll": {
			if (!users.containsKey(p.get("userId")))
				return fail("用户不存在");
			List<Object> out = new ArrayList<>();
			for (Row f : fans) {
				if (!f.s("userId").equals(p.get("userId")))
					continue;
				Row t = users.get(f.s("targetUserId"));
				Row shop = shops.get(t.s("shopPid"));
				boolean isShop = shop != null && shop.s("authentication").equals("1");
				out.add(new Row().with("targetUserId", t.s("id")).with("targetUserName", t.s("userName"))
						.with("targetUserHeadImg", fileUrl(t.s("headImg"))).with("targetUserType", isShop ? "1" : "0")
						.with("targetShopName", isShop ? shop.s("shopName") : "")
						.with("targetShopLogo", isShop ? fileUrl(shop.s("shopLogo")) : ""));
			}
			return ok("").put("fansVOList", out);
		}
		case "findUserInfoByUserPid": {
			Row u = users.get(p.get("userPid"));
			if (u == null)
				return fail("用户不存在");
			int spCount = 0, deals = 0, fansCount = 0;
			for (Row sp : sessions.values())
				if (sp.s("userId").equals(u.s("id")) && sp.s("auditingStatus").equals("1"))
					spCount++;
			for (Row o : orders.values())
				if (o.s("sellerId").equals(u.s("id")))
					deals++;
			for (Row f : fans)
				if (f.s("targetUserId").equals(u.s("id")))
					fansCount++;
			return ok("").put("userInfoVO", new Row().with("id", u.s("id")).with("userId", u.s("userId"))
					.with("userName", u.s("userName")).with("headImg", fileUrl(u.s("headImg")))
					.with("userImg", fileUrl(u.s("userImg"))).with("userSex", u.s("userSex"))
					.with("userCity", u.s("userCity")).with("userAddress", u.s("userAddress"))
					.with("userSignature", u.s("userSignature")).with("profile_whats_new", u.s("userSignature"))
					.with("authentication", u.s("authentication")).with("statusType", u.s("statusType"))
					.with("spCount", spCount).with("transactionCount", deals).with("fansCount", fansCount)
					.with("shopPid", u.s("shopPid")).with("mobile", u.s("mobile")));
		}
		case "updUserInfoByUserPid": {
			Row u = users.get(p.get("userPid"));
			if (u == null)
				return fail("用户不存在");
			// userSex 1 is stored as 女 and any other value as 男.
			if (p.values.containsKey("userSex"))
				u.with("userSex", p.get("userSex").equals("1") ? "女" : "男");
			for (String k : new String[] { "userName", "userSignature", "userAddress", "userCity" })
				if (p.values.containsKey(k))
					u.with(k, p.get(k));
			for (String k : new String[] { "userImg", "headImg" })
				if (p.files.containsKey(k))
					u.with(k, saveFile(p.files.get(k)));
			return ok("保存成功");
		}
		case "registerUserVIP": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			if (u.s("authentication").matches("[12]"))
				return fail("已认证或审核中");
			if (p.get("trueName").trim().isEmpty() || p.get("idCard").trim().isEmpty()
					|| !p.files.containsKey("idCardImg") || !p.files.containsKey("idCardImg1"))
				return fail("请填写姓名、身份证号并上传身份证照片");
			u.with("trueName", p.get("trueName")).with("idCard", p.get("idCard"))
					.with("idCardImg", saveFile(p.files.get("idCardImg"))).with("idCardImg1", saveFile(p.files.get("idCardImg1")))
					.with("authentication", "2");
			return ok("申请已提交");
		}
		case "findSeeCountByUserId": {
			String me = p.get("userPid");
			int dyn = 0, ord = 0;
			// Unread means the per-reader key pid_userPid, which findDynamicInfoByUserPid hands
			// out and updDynamicByPid records, has not been seen yet.
			for (Row d : feed(me))
				if (!dynamicsRead.contains(d.s("pid") + "_" + me))
					dyn++;
			for (Row o : orders.values())
				if (o.s("buyerId").equals(me) && o.s("state").matches("[13]") || o.s("sellerId").equals(me) && o.s("state").equals("2"))
					ord++;
			return ok("").put("countVO", new Row().with("dynamicCount", dyn).with("orderCount", ord));
		}
		case "findDynamicInfoByUserPid": {
			List<Object> out = new ArrayList<>();
			for (Row d : page(feed(p.get("userPid")), p)) {
				Row sp = sessions.get(d.s("spId"));
				Row u = users.get(d.s("userId"));
				List<String> imgs = new ArrayList<>();
				for (Row lot : lotsOf(sp.s("spId")))
					if (imgs.size() < 9)
						imgs.add(lotUrl(lot.s("id")));
				out.add(new Row().with("pid", d.s("pid") + "_" + p.get("userPid")).with("dynPostedTime", d.s("time")).with("spName", sp.s("spName"))
						.with("spPId", sp.s("spId")).with("auctionImg", String.join(",", imgs))
						.with("userId", u.s("id")).with("userName", u.s("userName")).with("headImg", fileUrl(u.s("headImg"))));
			}
			return ok("").put("DynamicInfoList", out);
		}
		case "updDynamicByPid": {
			for (Row d : dynamics)
				if (p.get("dynamicPid").startsWith(d.s("pid") + "_")) {
					dynamicsRead.add(p.get("dynamicPid"));
					return ok("");
				}
			return fail("动态不存在");
		}

		// ---------------------------------------------------------------- 地址
		case "findUserAddressInfoByUserPid": {
			List<Object> out = new ArrayList<>();
			for (Row a : addresses.values())
				if (a.s("userPid").equals(p.get("userPid")))
					out.add(a);
			return ok("").put("AddressList", out);
		}
		case "registerAddressInfo":
		case "updUserAddress": {
			Row a;
			if (action.equals("updUserAddress")) {
				a = addresses.get(p.get("addressPid"));
				if (a == null)
					return fail("地址不存在");
			} else {
				if (!users.containsKey(p.get("userPid")))
					return fail("用户不存在");
				boolean first = true;
				for (Row o : addresses.values())
					if (o.s("userPid").equals(p.get("userPid")))
						first = false;
				// A user's first address becomes the default (0) and later ones do not (1).
				a = new Row().with("id", next()).with("userPid", p.get("userPid"))
						.with("defaultId", first ? "0" : "1").with("defaultAddress", first ? "0" : "1");
			}
			if (!p.get("userTel").matches("1[3-9]\\d{9}") || p.get("userName").trim().length() < 2)
				return fail("收货人或手机号不正确");
			for (String k : new String[] { "userName", "userTel", "provinceName", "cityName", "districtName", "addressName", "zipCode" })
				a.with(k, p.get(k));
			addresses.put(a.s("id"), a);
			return ok("保存成功");
		}
		case "updAddressDefault": {
			Row a = addresses.get(p.get("addressPid"));
			if (a == null || !a.s("userPid").equals(p.get("userPid")))
				return fail("地址不存在");
			for (Row o : addresses.values())
				if (o.s("userPid").equals(a.s("userPid")))
					o.with("defaultId", "1").with("defaultAddress", "1");
			a.with("defaultId", "0").with("defaultAddress", "0");
			return ok("已设为默认地址");
		}
		case "delAddress": {
			Row a = addresses.remove(p.get("addressPid"));
			if (a == null)
				return fail("地址不存在");
			// Deleting the default address makes the user's first remaining address the default.
			if (a.s("defaultId").equals("0"))
				for (Row o : addresses.values())
					if (o.s("userPid").equals(a.s("userPid"))) {
						o.with("defaultId", "0").with("defaultAddress", "0");
						break;
					}
			return ok("删除成功");
		}

		// ---------------------------------------------------------------- 订单、物流
		case "findOrderInfoByUserAndType": {
			String me = p.get("userPid");
			String side = p.get("type").equals("1") ? "sellerId" : "buyerId";
			List<Row> mine = new ArrayList<>();
			for (Row o : orders.values())
				if (o.s(side).equals(me))
					mine.add(o);
			Collections.reverse(mine);
			// count[0..2] hold states 1 to 3 and count[3] holds every order on this side, whatever
			// the state filter; e.g. states 1, 1, 2, 5 give 2, 1, 0, 4.
			int[] count = new int[4];
			List<Row> list = new ArrayList<>();
			for (Row o : mine) {
				int s = o.i("state");
				if (s >= 1 && s <= 3)
					count[s - 1]++;
				count[3]++;
				if (!p.get("state").matches("[123]") || p.get("state").equals(o.s("state")))
					list.add(o);
			}
			// 待发货、待收货两个标签的列表按 "卖家文字;买家文字" 给（OrderAdapter 取一半），其余给本方的文字；
			// 不带 state 的刷新按这个用户上次打开的标签给
			String tab = p.values.containsKey("state") ? p.get("state") : orderTabs.getOrDefault(me + "/" + p.get("type"), "");
			orderTabs.put(me + "/" + p.get("type"), tab);
			String both = tab.matches("[23]") ? null : side;
			List<Object> out = new ArrayList<>();
			for (Row o : page(list, p))
				out.add(orderRow(o, both));
			return ok("").put("orderinfo", out).put("countVO", new Row().with("state1", count[0])
					.with("state2", count[1]).with("state3", count[2]).with("state4", count[3]));
		}
		case "findOrderInfoByOrderId": {
			Row o = order(p);
			if (o == null)
				return fail("订单不存在");
			return ok("").put("orderInfo", orderRow(o, null));
		}
		case "registerOrderAdderss": {
			Row o = order(p);
			Row a = addresses.get(p.get("addressPid").isEmpty() ? p.get("addressId") : p.get("addressPid"));
			if (o == null || a == null || !a.s("userPid").equals(o.s("buyerId")))
				return fail("订单或地址不存在");
			if (!o.s("state").matches("[12]"))
				return fail("已发货，不能修改地址");
			o.with("addressId", a.s("id"));
			return ok("");
		}
		case "saveLogisticMethod": {
			Row o = order(p);
			if (o == null)
				return fail("订单不存在");
			o.with("logisticsMethod", p.get("logisticsMethod"));
			return ok("已保存");
		}
		case "checkLogisticMethod": {
			Row o = order(p);
			if (o == null)
				return fail("订单不存在");
			if (!o.s("state").equals("2"))
				return fail("订单不是待发货状态");
			if (!COMPANY.containsKey(p.get("fastMailName")) || p.get("logisticsNumber").trim().length() < 6)
				return fail("快递公司或运单号不正确");
			ship(o, p.get("fastMailName"), p.get("logisticsNumber").trim());
			o.with("state", "3");
			return ok("已发货");
		}
		case "getLogisticProcessMethod": {
			Row o = order(p);
			if (o == null || !logistics.containsKey(o.s("orderNumber")))
				return fail("暂无物流信息");
			List<Object> out = new ArrayList<>(logistics.get(o.s("orderNumber")));
			Collections.reverse(out);
			return ok("").put("logisVoList", out);
		}
		case "updOrderState": {
			Row o = order(p);
			if (o == null)
				return fail("订单不存在");
			// Only the step from shipped (3) to received (5) is accepted.
			if (!p.get("State").equals("5") || !o.s("state").equals("3"))
				return fail("订单状态不正确");
			receive(o);
			o.with("state", "5");
			return ok("确认收货完成");
		}

		// ---------------------------------------------------------------- 钱包（结算替身：余额从 0 起，只有测试能充值）
		case "findUserWallet": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			return ok("").put("userWallet", new Row().with("wallet", money(u.d("wallet"))));
		}
		case "existPayPassword": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			return ok("").put("exist", u.s("payPassword").isEmpty() ? "false" : "true");
		}
		case "addPayPassword": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			String code = smsCodes.get(u.s("mobile") + "/3");
			if (code == null || !code.equals(p.get("messageCode")))
				return fail("验证码不正确");
			if (!p.get("password").matches("\\d{6}"))
				return fail("支付密码为6位数字");
			smsCodes.remove(u.s("mobile") + "/3");
			u.with("payPassword", p.get("password"));
			return ok("支付密码已设置");
		}
		case "walletPay": {
			Row u = users.get(p.get("userId"));
			Row o = orderByNumber(p.get("orderNum"));
			if (u == null || o == null || !o.s("buyerId").equals(u.s("id")))
				return fail("订单不存在");
			if (u.s("payPassword").isEmpty() || !u.s("payPassword").equals(p.get("password")))
				return fail("支付密码不正确");
			if (!o.s("state").equals("1"))
				return fail("订单不是待付款状态");
			double amount = o.d("paymentPrice");
			// Payment is taken only from the in-memory balance, e.g. paymentPrice 105.00 against a
			// balance of 100.00 fails.
			if (u.d("wallet") < amount)
				return fail("余额不足");
			u.with("wallet", money(u.d("wallet") - amount));
			o.with("state", "2").with("payTime", now()).with("walletPaid", "1");
			trade(u.s("id"), "2", amount, "支付 " + o.s("auctionName"), o.s("orderNumber"), "余额");
			return ok("支付成功");
		}
		case "withdrawals": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			if (u.s("payPassword").isEmpty() || !u.s("payPassword").equals(p.get("password")))
				return fail("支付密码不正确");
			Row account = p.get("paymentType").equals("1") ? alipays.get(p.get("paymentId")) : bankCards.get(p.get("paymentId"));
			if (account == null || !account.s("userId").equals(u.s("id")))
				return fail("收款账户不存在");
			double amount;
			try {
				amount = Double.parseDouble(p.get("price"));
			} catch (NumberFormatException e) {
				return fail("金额不正确");
			}
			if (amount <= 0)
				return fail("金额不正确");
			if (u.d("wallet") < amount)
				return fail("余额不足");
			u.with("wallet", money(u.d("wallet") - amount));
			// Nothing goes to the account: the balance drops and a type-0 trade is logged under a
			// time-stamped number.
			trade(u.s("id"), "0", amount, "提现", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next(),
					p.get("paymentType").equals("1") ? "支付宝" : account.s("bankAccount"));
			return ok("提现申请已提交");
		}
		case "findUserName": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			return ok("").put("userName", u.s("trueName").isEmpty() ? u.s("userName") : u.s("trueName"));
		}
		case "bindingBankAccount": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			if (p.get("payeeCardNoShow").length() < 10 || p.get("bankAccount").isEmpty())
				return fail("银行卡信息不完整");
			Row card = p.get("bankAccountId").isEmpty() ? new Row().with("bankCardId", next()).with("userId", u.s("id"))
					: bankCards.get(p.get("bankAccountId"));
			if (card == null || !card.s("userId").equals(u.s("id")))
				return fail("银行卡不存在");
			for (String k : new String[] { "payeeCardNoShow", "bankAccount", "bankCity", "bankBranchAccount" })
				card.with(k, p.get(k));
			bankCards.put(card.s("bankCardId"), card);
			return ok("保存成功").put("bankCardId", card.s("bankCardId"));
		}
		case "findBankAccount": {
			List<Object> out = new ArrayList<>();
			for (Row c : bankCards.values())
				if (c.s("userId").equals(p.get("userId")))
					out.add(c);
			return ok("").put("bankAccountList", out);
		}
		case "findBankAccountById": {
			Row c = bankCards.get(p.get("bankCardId"));
			Row u = users.get(p.get("userId"));
			if (c == null || u == null || !c.s("userId").equals(u.s("id")))
				return fail("银行卡不存在");
			Row r = new Row();
			r.putAll(c);
			return ok("").put("bankAccount", r.with("userName", u.s("trueName").isEmpty() ? u.s("userName") : u.s("trueName")));
		}
		case "findAlipayAccount": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			for (Row a : alipays.values())
				if (a.s("userId").equals(u.s("id")))
					return ok("").put("alipayAccount", a);
			return fail("尚未绑定支付宝");
		}
		case "bindingAlipayAccount": {
			Row u = users.get(p.get("userId"));
			if (u == null)
				return fail("用户不存在");
			if (p.get("alipayAccount").trim().isEmpty())
				return fail("请填写支付宝账号");
			Row a = null;
			for (Row o : alipays.values())
				if (o.s("userId").equals(u.s("id")))
					a = o;
			if (a == null)
				a = new Row().with("alipayId", next()).with("userId", u.s("id"));
			a.with("alipayAccount", p.get("alipayAccount").trim())
					.with("alipayName", u.s("trueName").isEmpty() ? u.s("userName") : u.s("trueName"));
			alipays.put(a.s("alipayId"), a);
			return ok("").put("alipayId", a.s("alipayId"));
		}
		case "transactionDetailsList": {
			Map<String, List<Object>> groups = new LinkedHashMap<>();
			List<Row> mine = new ArrayList<>();
			for (Row t : trades.values())
				if (t.s("userId").equals(p.get("userId")))
					mine.add(t);
			Collections.reverse(mine);
			for (Row t : page(mine, p)) {
				// Groups by year and month taken from the first seven characters of createTime;
				// groupValue is each group written as a JSON string inside the row.
				String month = t.s("createTime").substring(0, 4) + "年" + t.s("createTime").substring(5, 7) + "月";
				groups.computeIfAbsent(month, k -> new ArrayList<>()).add(map("id", t.s("id"), "title", t.s("title"),
						"price", t.s("price"), "status", t.s("status"), "createTime", t.s("createTime")));
			}
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, List<Object>> e : groups.entrySet())
				out.add(new Row().with("groupTime", e.getKey()).with("groupValue", Json.write(e.getValue())));
			return ok("").put("transactionDetailsList", out);
		}
		case "findTransactionDetails": {
			Row t = trades.get(p.get("transactionDetailsId"));
			if (t == null)
				return fail("交易不存在");
			return ok("").put("transactionDetails", t);
		}
		case "findCollectionBill": {
			List<Object> out = new ArrayList<>();
			for (Row o : orders.values())
				if (o.s("sellerId").equals(p.get("userId")) && o.s("state").matches("[23]"))
					out.add(new Row().with("orderNumber", o.s("orderNumber")).with("collectionPrice", o.s("paymentPrice"))
							.with("collectionDate", o.s("payTime")));
			return ok("").put("collectionBillList", out);
		}
		case "findRefundPrice": {
			Row o = orderByNumber(p.get("orderNum"));
			if (o == null || !o.s("buyerId").equals(p.get("userId")))
				return fail("订单不存在");
			// ApplyRefund：已收到货退 orderPrice（含运费），未收到货退 paymentPrice（不含运费）
			return ok("").put("refundPrice", new Row().with("orderPrice", o.s("paymentPrice"))
					.with("paymentPrice", money(o.d("orderPrice"))));
		}
		case "applyRefund": {
			Row o = orderByNumber(p.get("orderNum"));
			if (o == null || !o.s("buyerId").equals(p.get("userId")))
				return fail("订单不存在");
			if (!o.s("state").matches("[23]"))
				return fail("该订单不能退款");
			if (p.get("refundReason").trim().isEmpty())
				return fail("请填写退款原因");
			List<String> vouchers = new ArrayList<>();
			for (Map.Entry<String, byte[]> e : p.files.entrySet())
				if (e.getKey().startsWith("voucherImg"))
					vouchers.add(saveFile(e.getValue()));
			// 已收到货退含运费的全款，未收到货退不含运费的部分，运费归卖家；只有余额付过的才退回余额
			double refund = p.get("receiptType").equals("1") ? o.d("paymentPrice") : o.d("orderPrice");
			o.with("state", "6").with("refundPrice", money(refund)).with("refundReason", p.get("refundReason")).with("refundDesc", p.get("refundDesc"))
					.with("receiptType", p.get("receiptType")).with("voucherImgs", String.join(",", vouchers));
			if (!o.s("walletPaid").equals("1"))
				return ok("退款成功");
			Row buyer = users.get(o.s("buyerId")), seller = users.get(o.s("sellerId"));
			buyer.with("wallet", money(buyer.d("wallet") + refund));
			trade(buyer.s("id"), "3", refund, "退款 " + o.s("auctionName"), o.s("orderNumber"), "余额");
			// Example: orderPrice 100 with freight 5 gives paymentPrice 105.00. A receiptType of 1
			// refunds all 105.00; otherwise the buyer gets 100.00 and the seller's balance gets
			// the 5.00 freight.
			if (o.d("paymentPrice") > refund) {
				seller.with("wallet", money(seller.d("wallet") + o.d("paymentPrice") - refund));
				trade(seller.s("id"), "1", o.d("paymentPrice") - refund, "运费 " + o.s("auctionName"), o.s("orderNumber"), "余额");
			}
			return ok("退款成功，已退回余额");
		}

		// ---------------------------------------------------------------- 直播间
		case "joinLiveRoom": {
			Row sp = sessions.get(p.get("spId"));
			String me = p.get("userId");
			if (sp == null || !users.containsKey(me))
				return fail("专场不存在");
			if (sp.s("spStatus").equals("0"))
				return fail("拍卖尚未开始");
			Room room = rooms.get(sp.s("spId"));
			if (room == null)
				return fail("本场拍卖已结束");
			room.members.add(me);
			publishUser(me, map("type", "joinRoom", "liveRoomId", room.spId));
			return ok("").put("liveRoomInfo", roomInfo(room));
		}
		case "exitLiveRoom": {
			Row lot = lots.get(p.get("liveRoomAuctionId"));
			if (lot == null)
				return fail("直播间不存在");
			Room room = rooms.get(lot.s("spId"));
			if (room != null)
				room.members.remove(p.get("userId"));
			publishUser(p.get("userId"), map("type", "exitRoom", "liveRoomId", lot.s("spId")));
			return ok("");
		}
		case "liveRoomSendMessage": {
			String me = p.get("userId");
			Row lot = lots.get(p.get("liveRoomAuctionId"));
			Room room = lot == null ? null : rooms.get(lot.s("spId"));
			if (room == null || !users.containsKey(me))
				return fail("直播间已关闭");
			String content = p.get("content");
			Map<String, Object> m;
			if (p.get("messageType").equals("2")) {
				if (!room.lotIds.get(room.index).equals(lot.s("id")))
					return fail("该拍品已结束拍卖");
				if (lot.s("userId").equals(me))
					return fail("不能竞拍自己的拍品");
				int price;
				try {
					price = Integer.parseInt(content);
				} catch (NumberFormatException e) {
					return fail("出价不正确");
				}
				// 第一口可出起拍价（LiveshowActivity 这样出），之后至少当前价加一个加价幅度
				int min = room.bidCount == 0 ? room.price : room.price + increment(room.price);
				if (price < min)
					return fail("出价不能低于" + min);
				room.price = price;
				room.leaderId = me;
				room.bidCount++;
				m = roomMessage(room, "2", String.valueOf(price));
				from(m, "from", me);
				from(m, "lead", me);
				m.putAll(map("currentPrice", price, "bidCount", room.bidCount, "priceStrategy", Json.write(priceStrategy)));
				publishRoom(room, m);
				// A bid in the last 30 s moves the end to 30 s from now and rearms the ten-second
				// notice; earlier bids leave the timer alone.
				if (room.endAt - System.currentTimeMillis() < 30000) {
					room.endAt = System.currentTimeMillis() + 30000;
					room.countDownSent = false;
					timer(room);
				}
			} else {
				if (content.trim().isEmpty())
					return fail("说点什么吧");
				m = roomMessage(room, "1", content);
				from(m, "from", me);
				publishRoom(room, m);
			}
			Row r = new Row();
			r.putAll(m);
			return ok("").put("liveRoomMessage", r);
		}
		}
		// An unknown action gives null rather than a Reply.
		return null;
	}

	// ------------------------------------------------------------------ 查找与行

	private static final Map<String, String> COMPANY = new HashMap<>();
	static {
		String[] c = { "yuantong", "圆通速递", "zhongtong", "中通快递", "yunda", "韵达快递", "shunfeng", "顺丰速运", "ems", "EMS", "zhongtie", "中铁快运" };
		for (int k = 0; k < c.length; k += 2)
			COMPANY.put(c[k], c[k + 1]);
	}

	private static <T> List<T> page(List<T> list, Params p) {
		int page = 1, size = 10;
		try {
			page = Math.max(1, Integer.parseInt(p.get("page")));
		} catch (NumberFormatException e) {
		}
		try {
			size = Math.max(1, Integer.parseInt(p.get("pageSize")));
		} catch (NumberFormatException e) {
		}
		// Pages count from 1 with 10 rows by default; missing or bad values keep the defaults and
		// values under 1 become 1. E.g. page 3 of size 10 over 25 rows gives rows 20 to 24, and
		// page 4 gives an empty list.
		int from = Math.min(list.size(), (page - 1) * size);
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private Reply lotList(List<Row> list, Params p, String key) {
		List<Object> out = new ArrayList<>();
		for (Row lot : page(list, p))
			out.add(lotRow(lot));
		Reply r = ok("").put(key, out);
		r.top.put("totalCount", String.valueOf(list.size()));
		return r;
	}

	private Row userByMobile(String mobile) {
		for (Row u : users.values())
			if (u.s("mobile").equals(mobile))
				return u;
		return null;
	}

	private Row collect(String userPid, String lotId) {
		for (Row c : collects)
			if (c.s("collectUserPid").equals(userPid) && c.s("collectId").equals(lotId))
				return c;
		return null;
	}

	private Row fan(String userId, String targetUserId) {
		for (Row f : fans)
			if (f.s("userId").equals(userId) && f.s("targetUserId").equals(targetUserId))
				return f;
		return null;
	}

	/** 自己和关注的人的动态，新的在前 */
	private List<Row> feed(String userPid) {
		Set<String> who = new HashSet<>();
		who.add(userPid);
		for (Row f : fans)
			if (f.s("userId").equals(userPid))
				who.add(f.s("targetUserId"));
		List<Row> list = new ArrayList<>();
		for (Row d : dynamics)
			if (who.contains(d.s("userId")))
				list.add(d);
		list.sort(Comparator.comparingLong((Row d) -> millis(d.s("time"))).reversed());
		return list;
	}

	private List<Row> lotsOf(String spId) {
		List<Row> list = new ArrayList<>();
		for (Row lot : lots.values())
			if (lot.s("spId").equals(spId))
				list.add(lot);
		list.sort(Comparator.comparingInt(l -> l.i("sequence")));
		return list;
	}

	private List<Row> shopLots(Row shop) {
		List<Row> list = new ArrayList<>();
		for (Row lot : lots.values())
			if (lot.s("userId").equals(shop.s("userId")) && lot.s("upOrDown").equals("1"))
				list.add(lot);
		list.sort(Comparator.comparingInt(l -> l.i("sequence")));
		return list;
	}

	private String typeName(String typeId) {
		for (Row t : types)
			if (t.s("id").equals(typeId))
				return t.s("auctionTypeName");
		return "";
	}

	private Row spRow(Row sp) {
		Row u = users.get(sp.s("userId"));
		Row shop = shops.get(u.s("shopPid"));
		boolean isShop = shop != null && shop.s("authentication").equals("1");
		List<Row> spLots = lotsOf(sp.s("spId"));
		List<String> imgs = new ArrayList<>();
		int deals = 0;
		for (Row lot : spLots) {
			if (imgs.size() < 3)
				imgs.add(lotUrl(lot.s("id")));
			if (lot.s("auctionStatus").equals("4"))
				deals++;
		}
		Room room = rooms.get(sp.s("spId"));
		return new Row().with("spId", sp.s("spId")).with("serialNumber", sp.s("serialNumber"))
				.with("spName", sp.s("spName")).with("spIntroduce", sp.s("spIntroduce"))
				.with("auctionStartTime", sp.s("auctionStartTime")).with("spStartTime", sp.s("auctionStartTime"))
				.with("lodAuctionStartTime", sp.s("auctionStartTime")).with("currentTime", now())
				.with("spStatus", sp.s("spStatus")).with("auditingStatus", sp.s("auditingStatus"))
				.with("auditingOpinion", sp.s("auditingOpinion")).with("auctionCount", spLots.size())
				.with("dealCount", deals).with("spImg", String.join(",", imgs))
				.with("spAuctionImg", imgs.isEmpty() ? "" : imgs.get(0)).with("spPropagandaImg", imgs.isEmpty() ? "" : imgs.get(0))
				.with("onLookerCount", room == null ? 0 : room.members.size())
				.with("userId", u.s("id")).with("userName", u.s("userName")).with("userHeadImg", fileUrl(u.s("headImg")))
				.with("userAuthentication", u.s("authentication")).with("userType", isShop ? "1" : "0")
				.with("shopId", isShop ? shop.s("shopId") : "").with("shopName", isShop ? shop.s("shopName") : "")
				.with("shopLogo", isShop ? fileUrl(shop.s("shopLogo")) : "");
	}

	private Row lotRow(Row lot) {
		Row sp = sessions.get(lot.s("spId"));
		List<String> imgs = lotImages.get(lot.s("id"));
		return new Row().with("id", lot.s("id")).with("auctionName", lot.s("auctionName"))
				.with("auctionDesc", lot.s("auctionDesc")).with("auctionTypeId", lot.s("auctionTypeId"))
				.with("auctionType", lot.s("auctionTypeId")).with("auctionTypeName", typeName(lot.s("auctionTypeId")))
				.with("startPrice", lot.s("startPrice")).with("price", lot.s("price")).with("freight", lot.s("freight"))
				.with("img1", lotUrl(lot.s("id"))).with("imgCount", imgs == null ? 0 : imgs.size())
				.with("auctionStatus", lot.s("auctionStatus")).with("spId", lot.s("spId"))
				.with("auctionStartTime", sp == null ? "" : sp.s("auctionStartTime")).with("userId", lot.s("userId"))
				.with("upOrDown", lot.s("upOrDown")).with("dealPrice", lot.s("dealPrice"));
	}

	/** 店铺信息；activitiesCount 是店主的粉丝数（ShopInfoActivity 显示在"粉丝"下，关注后加一） */
	private Row shopRow(Row shop) {
		Row u = users.get(shop.s("userId"));
		int sp = 0, deals = 0, fansCount = 0;
		for (Row s : sessions.values())
			if (s.s("userId").equals(u.s("id")) && s.s("auditingStatus").equals("1"))
				sp++;
		for (Row o : orders.values())
			if (o.s("sellerId").equals(u.s("id")))
				deals++;
		for (Row f : fans)
			if (f.s("targetUserId").equals(u.s("id")))
				fansCount++;
		Row r = new Row();
		for (String k : new String[] { "shopId", "userId", "shopName", "shopIntroduction", "shopCity", "shopTel",
				"shopAddress", "shopNumber", "shopTime", "authentication", "remarks", "addressId" })
			r.with(k, shop.s(k));
		return r.with("shopLogo", fileUrl(shop.s("shopLogo"))).with("shopImg", fileUrl(shop.s("shopImg")))
				.with("userImg", fileUrl(u.s("userImg"))).with("headImg", fileUrl(u.s("headImg")))
				.with("specialCount", sp).with("activitiesCount", fansCount).with("transactionCount", deals)
				.with("collectionCount", fansCount).with("auctionCount", shopLots(shop).size());
	}

	private Row newsRow(Row n) {
		return new Row().with("id", n.s("id")).with("informationName", n.s("informationName"))
				.with("informationImg", fileUrl(n.s("informationImg"))).with("informationTime", n.s("informationTime"))
				.with("informationCount", n.s("informationCount")).with("replyCount", n.s("replyCount"))
				.with("channel", n.s("channel"));
	}

	// ------------------------------------------------------------------ 订单

	private static final String[] SELLER_TEXT = { "", "待付款", "待发货", "待收货", "", "已完成", "已退款" };
	private static final String[] BUYER_TEXT = { "", "待付款", "待发货", "待收货", "", "已完成", "已退款" };

	/**
	 * paymentPrice is the hammer price plus the lot's freight, with two decimals; the buyer's
	 * default address (defaultId 0) is filled in when one exists.
	 */
	private Row createOrder(Row lot, String buyerId, int price) {
		String id = next();
		Row o = new Row().with("id", id)
				.with("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id)
				.with("auctionId", lot.s("id")).with("auctionName", lot.s("auctionName")).with("orderPrice", price)
				.with("freight", lot.s("freight").isEmpty() ? "0" : lot.s("freight")).with("buyerId", buyerId)
				.with("sellerId", lot.s("userId")).with("state", "1").with("createTime", now()).with("addressId", "")
				.with("paymentPrice", money(price + Double.parseDouble(lot.s("freight").isEmpty() ? "0" : lot.s("freight"))))
				.with("payTime", "").with("logisticsMethod", "").with("fastMailName", "")
				.with("logisticsNumber", "");
		for (Row a : addresses.values())
			if (a.s("userPid").equals(buyerId) && a.s("defaultId").equals("0"))
				o.with("addressId", a.s("id"));
		orders.put(id, o);
		return o;
	}

	/** 订单参数：orderPid / id / orderNumber / orderNum 任一 */
	private Row order(Params p) {
		for (String k : new String[] { "orderPid", "id", "orderId" })
			if (orders.containsKey(p.get(k)))
				return orders.get(p.get(k));
		Row o = orderByNumber(p.get("orderNumber"));
		return o != null ? o : orderByNumber(p.get("orderNum"));
	}

	private Row orderByNumber(String number) {
		for (Row o : orders.values())
			if (o.s("orderNumber").equals(number))
				return o;
		return null;
	}

	private void ship(Row o, String company, String number) {
		o.with("fastMailName", company).with("logisticsNumber", number).with("shipTime", now());
		List<Row> l = logistics.computeIfAbsent(o.s("orderNumber"), k -> new ArrayList<>());
		l.add(new Row().with("time", now()).with("context", "卖家已发货，" + COMPANY.get(company) + " 运单号 " + number));
		l.add(new Row().with("time", now()).with("context", "【" + COMPANY.get(company) + "】快件已揽收"));
	}

	private void receive(Row o) {
		logistics.computeIfAbsent(o.s("orderNumber"), k -> new ArrayList<>())
				.add(new Row().with("time", now()).with("context", "已签收，感谢使用" + COMPANY.get(o.s("fastMailName"))));
		// 只有余额付过的货款入卖家余额（种子订单不是从余额付的）
		if (!o.s("walletPaid").equals("1"))
			return;
		Row seller = users.get(o.s("sellerId"));
		double amount = o.d("paymentPrice");
		seller.with("wallet", money(seller.d("wallet") + amount));
		trade(seller.s("id"), "1", amount, "收款 " + o.s("auctionName"), o.s("orderNumber"), "余额");
	}

	/** side 为 null 时 orderState 为 "卖家文字;买家文字"，否则为 side（sellerId/buyerId）一方的文字 */
	private Row orderRow(Row o, String side) {
		Row lot = lots.get(o.s("auctionId"));
		Row buyer = users.get(o.s("buyerId")), seller = users.get(o.s("sellerId"));
		Row a = addresses.get(o.s("addressId"));
		int s = o.i("state");
		Row r = new Row();
		r.putAll(o);
		// The state indexes both text arrays, e.g. state 3 with a null side gives "待收货;待收货".
		r.with("orderState", side == null ? SELLER_TEXT[s] + ";" + BUYER_TEXT[s] : side.equals("sellerId") ? SELLER_TEXT[s] : BUYER_TEXT[s]).with("userAddressId", o.s("addressId"))
				.with("auctionimg", lot == null ? "" : lotUrl(lot.s("id")))
				.with("buyerName", buyer.s("userName")).with("sellerName", seller.s("userName"))
				.with("fastMailCompany", o.s("fastMailName").isEmpty() ? "" : COMPANY.get(o.s("fastMailName")))
				.with("totalPrice", money(o.d("orderPrice") + o.d("freight")));
		if (a != null)
			r.with("userName", a.s("userName")).with("userTel", a.s("userTel"))
					.with("userAddress", a.s("provinceName") + a.s("cityName") + a.s("districtName") + a.s("addressName"));
		else
			r.with("userName", "").with("userTel", "").with("userAddress", "");
		return r;
	}

	/**
	 * Every trade is recorded with status 0, and its creation and payment times are the same
	 * moment.
	 */
	private void trade(String userPid, String type, double amount, String title, String orderNum, String institution) {
		String id = next();
		trades.put(id, new Row().with("id", id).with("userId", userPid).with("type", type).with("price", money(amount))
				.with("title", title).with("status", "0").with("createTime", now()).with("paymentTime", now())
				.with("institution", institution).with("orderNum", orderNum));
	}
}
