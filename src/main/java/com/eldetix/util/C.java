/*
 * Gathers the app's string constants: full HTTP addresses for share and static pages, a service
 * base address, path prefixes that end in a slash, bare operation names, image size tags and a few
 * keys. Every field is a static final String set from a literal, so Java inlines each value into
 * the classes that use it, and a change takes effect only after those classes are recompiled. Two
 * pairs share a value, FIND_STORE_INFO with FIND_SHOP_INFO and FIND_FOLLOWED_LIST with
 * VERIFY_RELATION, so comparing values cannot tell the two members of either pair apart.
 */
package com.eldetix.util;

public class C {
	/**
	 * The value is the key text itself, lowercase with an underscore, unlike the camelCase
	 * operation names further down.
	 */
	public static final String APP_ID = "app_id";
	/**
	 * These four share addresses and the static-page addresses below are complete URLs ending in
	 * .do on a host with no explicit port, unlike HTTP_SERVICE, which names port 8081.
	 */
	public static final String HTTP_SHARE_AUCTION = "http://m.service.example/bcdp/share/findAuctionByAuctionId.do";
	public static final String HTTP_SHARE_SP = "http://m.service.example/bcdp/share/findSpInfoBySpId.do";
	public static final String HTTP_SHARE_SHOP = "http://m.service.example/bcdp/share/findShopByShopId.do";
	public static final String HTTP_SHARE_NEWS = "http://m.service.example/bcdp/share/newsSharing.do";

	/**
	 * The name is lowercase as written; Java charset lookup ignores case, so it resolves to UTF-8
	 * wherever a charset name is accepted.
	 */
	public static final String CHARSET = "utf-8";
	public static final String COM_CODE = "checkCaptcha";
	public static final String INTRODUCTION = "http://m.service.example/bcdp/staticPage/functionIntroductionPage.do";
	public static final String FEED_BACK_HELP = "http://m.service.example/bcdp/staticPage/helpAndFeedbackPage.do";
	public static final String LIVE_ROOM_HELP = "http://m.service.example/bcdp/staticPage/liveRoomHelpPage.do";

	public static final String BAOCHENG_MESSAGE = "http://m.service.example/bcdp/staticPage/bcMail.do";
	public static final String BAOCHENG_NEWER = "http://m.service.example/bcdp/staticPage/microIslandMail.do";
	public static final String MINGDIAN_RUZHU = "http://m.service.example/bcdp/staticPage/brandSettledAgreementPage.do";
	public static final String BAR_CODE_DOWN = "http://m.service.example/bcdp/staticPage/codeDownloadPage.do";

	/**
	 * From here on most values are bare operation names with no slash; the slash-ended prefixes
	 * such as HALL and MINE are separate constants.
	 */
	public static final String DEL_ADDRESS = "delAddress";

	public static final String UPDATA_SHOP_INFO = "updateShopInfo";
	// 添加感兴趣的人
	public static final String ADD_ATTENTION_INFO = "addRemindInfo";
	// 删除感兴趣
	public static final String DELE_ATTENTION_REC = "delRemindInfo";
	// 获取感兴趣人列表
	public static final String FIND_ATTENTION_LIST = "findSPRemindList";

	public static final String STORE_DRAG_DROP = "updAuctionSequence";

	public static final String USER_EXIT = "exitUser";

	/**
	 * It holds no separator, so it names a single directory level rather than a full path.
	 */
	public static final String IMAGE_CACHE_DIR = "images";
	public static final String FIND_NEWS_LIST = "pageInformationInfo";
	public static final String FIND_NEWS_BY_ID = "findinformationInfoById";

	public static final String UPD_ADDRESS_DEFAULT = "updAddressDefault";
	public static final String ADD_SP_ACOUNT = "addSpAcountInfo";

	public static final String DELETE_FRIEND = "delFans";
	// 获取消息的内容
	public static final String GET_MESSAGE = "getMessage";

	/**
	 * Unlike the other values, which are URLs, prefixes or operation names, this one uses the
	 * com.eldetix package prefix.
	 */
	public static final String ACTION_MESSAGE = "com.eldetix.message";

	/**
	 * 下载最新版本的路径
	 */
	public static final String UPDATE_VERSION_URL = "http://m.service.example/bcdp/download/update.xml";

	/**
	 * Like JOIN_LOVE_ROOM and EXIT_LIVE_ROOM, the value names a live room; a search for LIVE_ROOM
	 * among constant names finds only the exit constant.
	 */
	public static final String CREATE_LOVE_ROOM = "createLiveRoom";

	public static final String JOIN_LOVE_ROOM = "joinLiveRoom";

	public static final String EXIT_LIVE_ROOM = "exitLiveRoom";

	// 通用参数中的 hall 表示接口为大堂相关
	public static final String HALL = "hall/hall/";

	// 通用参数中的 smack 表示接口为直播室相关
	public static final String LIVE_ROOM = "smack/smack/";

	// 房间发送信息
	public static final String SEND_MESSAGE = "liveRoomSendMessage";

	// 点对点发送信息
	public static final String SEND_MESSAGE_P2P = "sendFriendsMessage";

	// 消息反馈
	public static final String MSG_FEED_BACK = "messageFeedback";

	// 获取离线消息
	public static final String REQUEST_OFF_LINE = "getOffLineMessage";

	// 通用参数中的 my 表示接口为 我的 相关
	public static final String MINE = "my/my/";

	// 通用参数中的 logistics 表示接口为 物流 相关
	public static final String LOGISTICS = "logistics/logistics/";

	// 通用参数中的 found 表示接口为 发现 相关
	public static final String FIND = "found/found/";

	// 通用参数中的 mem 表示接口为 会员 相关
	public static final String MEM = "mem/userInfo/";

	public static final String FIND_AUCTION_TYPE = "findAuctionType";

	// 通用参数中的 sms 表示接口为 短信 相关
	public static final String SMS = "sms/smsCode/";

	// 发送注册确认码
	public static final String REG_CODE = "sendSMS";

	// 验证注册码
	public static final String REGISTER = "validateCode";

	// 注册成为用户
	public static final String REGISTER_USER = "registerUserInfo";

	// 直接进行登录
	public static final String LOGIN = "loginUserInfo";

	// 我的店
	public static final String FIND_STORE_INFO = "findShopInfoAndAuctionByshopId";

	// 获取我的店的基本信息
	public static final String FIND_STORE_HOUSE = "registerShopInfo";

	// 拍品商品广场
	public static final String FIND_SHOP_LIST = "findShopInfoByAddressId";

	// 获取拍品广场店铺信息
	public static final String FIND_SHOP_INFO = "findShopInfoAndAuctionByshopId";

	// 关注商家
	public static final String FOLLOW_MECHANT = "registerConllectInfoByShop";

	// 取消商家
	public static final String UNFOLLOW_MECHANT = "delConllectInfoByShop";

	// 关注他人
	public static final String FOLLOW_SOMEBODY = "registerFans";

	// 查询是否已关注他人
	public static final String FIND_ISNO_ATTENTION = "fandFansByUserIdAndTargetUserId";

	// 获取我的页面列表
	public static final String FIND_FOLLOWED = "findFansAll";

	// 获取拍品定义类型
	public static final String FIND_CLASSIFICATION = "findClassification";

	// 获取我的信息
	public static final String FIND_MY_INFO = "findUserInfoByUserPid";

	// 拍品列表
	public static final String FIND_AUCTION_LIST = "findAuctionAll";

	public static final String SORT_CONTACT_LIST = "sortContactList";

	/**
	 * 找回密码
	 */
	public static final String FETCH_PASSWORD = "updatePassowrd";

	/**
	 * 申请VIP
	 */
	public static final String APPLY_VIP = "registerUserVIP";

	// 修改个人信息
	public static final String UPDATE_MY_INFO = "updUserInfoByUserPid";

	// 获取地址列表
	public static final String FIND_ADDRESS_LIST = "findUserAddressInfoByUserPid";

	// 根据用户获取专场及拍品信息
	public static final String FIND_SP_LIST = "findSPAndAuctionByUserId";

	// 添加收藏列表
	public static final String ADD_FAVOURITE = "registerCollectInfo";

	// 查找收藏列表
	public static final String FIND_SAVE_LIST = "findCollectInfoByType";

	// 获取我关注列表
	public static final String FIND_FOLLOWED_LIST = "fandConllectInfo";

	// 保存物流单号
	public static final String FIND_ORDER_SAVE = "saveLogisticMethod";

	// 更改订单的状态
	public static final String UPD_ORDER_STATE = "updOrderState";

	// 通过不同状态查找订单
	public static final String FIND_ORDER_LIST = "findOrderInfoByUserAndType";

	// 根据订单查询物流信息
	public static final String FIND_ORDER_LOGISTIC = "getLogisticProcessMethod";

	// 根据订单查找订单信息
	public static final String FIND_ORDER_INFO = "findOrderInfoByOrderId";

	// 验证收藏列表
	public static final String VERIFY_RELATION = "fandConllectInfo";

	// 验证物流单号
	public static final String FIND_ORDER_NUMBER_CHECK = "checkLogisticMethod";

	// 获取专场列表
	public static final String FIND_SESSION_LIST = "findSpecialPerformanceAll";

	// 新增专场
	public static final String ADD_PERFORMANCE = "createSpecialPerformanceInfo";

	// 更新专场信息
	public static final String UP_PERFORMANCE = "updateSpInfo";

	// 上下架
	public static final String FIND_UP_DOWN = "auctionUpOrDown";

	// 上下架列表
	public static final String FIND_UP_DOWN_AUCTION = "findUpOrDownAuction";

	// 获取我的拍品信息
	public static final String FIND_MINE_AUCTION_INFO = "findAuctionInfoById";

	// 更新我的拍品信息
	public static final String UP_AUCTION = "updateAuctionInfo";

	// 获取我的拍品列表
	public static final String FIND_MINE_AUCTION_LIST = "findAuctionByUserId";

	// 添加拍品
	public static final String ADD_AUCTION = "addAuctionInfo";

	// 根据name找列表
	public static final String FIND_AUCTION_BY_NAME = "findAuctionByName";

	/**
	 * The value differs from FIND_AUCTION_TYPE (findAuctionType) only by the word By, so the two
	 * constants select different operations.
	 */
	public static final String FIND_AUCTION_BY_TYPE = "findAuctionByType";

	public static final String FIND_AUCTION_ALL_BY_SPID = "findAuctionAllBySpId";

	public static final String FIND_AUCTION_INFO = "findAuctionInfo";

	// 获取它们的地址
	public static final String FIND_BY_LONG = "findAllByBelong";

	// 删除拍品
	public static final String MINE_DELETE_AUCTION = "delAuctionInfo";

	// 删除收藏列表记录
	public static final String MINE_DELETE_SAVE = "delCollect";

	/**
	 * The value begins with upd, as UPD_ADDRESS_DEFAULT does, while UP_PERFORMANCE and UP_AUCTION
	 * hold values beginning with update, so the constant's prefix does not predict the value's
	 * verb.
	 */
	public static final String UP_USER_ADDRESS = "updUserAddress";

	// 注册收货地址
	public static final String ADD_ADDRESS = "registerAddressInfo";

	// 确认订单收货地址
	public static final String FIND_ORDER_UPDATE_ADDRESS = "registerOrderAdderss";

	// 查看我发布的动态数量
	public static final String FIND_MY_DYNAMIC_COUNT = "findSeeCountByUserId";

	// 修改我发布的动态是否查看的状态
	public static final String UP_MY_DYNAMIC_COUNT = "updDynamicByPid";

	// 查看我发布的动态信息
	public static final String FIND_MY_DYNAMIC_INFO = "findDynamicInfoByUserPid";

	// 图片的大小
	public static final String AUCTION_SIZE_110_110 = "110_110";
	/**
	 * Each tag repeats the two numbers in its constant's name, joined by an underscore; not every
	 * pair is square, for example 230_172 and 640_330.
	 */
	public static final String AUCTION_SIZE_156_156 = "156_156";
	public static final String AUCTION_SIZE_230_172 = "230_172";
	public static final String AUCTION_SIZE_202_202 = "202_202";
	public static final String AUCTION_SIZE_640_330 = "640_330";
	public static final String AUCTION_SIZE_280_280 = "280_280";
	public static final String AUCTION_SIZE_640_640 = "640_640";

	/**
	 * This is a MIME type with a wildcard subtype, matching any image type such as image/png or
	 * image/jpeg.
	 */
	public static final String UNSPECIFIED_IMAGE = "image/*";

	/**
	 * It is the only address with an explicit port and a trailing slash, so any text appended to
	 * it begins a new path segment; the HALL, MINE and other prefixes also end in a slash.
	 */
	public static final String HTTP_SERVICE = "http://m.service.example:8081/biz-ws-deploy/service/";
}
