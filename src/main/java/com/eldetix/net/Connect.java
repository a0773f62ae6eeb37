package com.eldetix.net;

import android.content.Context;

import com.eldetix.util.AssortPinyinList;
import com.eldetix.util.LanguageComparator_CN;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance sends requests to one fixed action path and keeps the last response body in json.
 * The Result methods all work the same way: send a request, read resultCode, and parse "data" only
 * when the code equals Result.CODE_SUCCESS. On any other code, data, data1 and data2 are left
 * untouched.
 */
public class Connect {
	/**
	 * 连接action
	 */
	private String action;
	/**
	 * 连接得到的数据
	 */
	private String json;

	/**
	 * The context argument is not stored. Only the action is kept, and it is trimmed when request
	 * URLs are built.
	 */
	public Connect(Context context, String action) {
		super();
		this.action = action;
	}

	/**
	 * Http请求
	 * 
	 * @param parameterHashMap,
	 *            请求参数对象
	 * @param actionMiddle
	 *            请求路径中间部分
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void httpRequest(HashMap<String, Object> parameterHashMap,
			String actionMiddle) throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		HttpPost request;

		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, null);
		// Parts follow HashMap key iteration order, not the order the caller inserted them.
		for (String key : parameterHashMap.keySet()) {
			String value;
			// A null value is sent as an empty text part, so the key still reaches the server.
			if (parameterHashMap.get(key) != null)
				value = parameterHashMap.get(key).toString();
			else
				value = "";

			// A value starting with "/" is sent as a file part built from that path; every other
			// value is sent as a UTF-8 text part. A text value that happens to begin with "/" is
			// therefore uploaded as a file, and a path that does not begin with "/" is sent as
			// plain text.
			if (value.startsWith("/")) {
				File file = new File(value);
				FileBody filebody = new FileBody(file);
				multipartEntity.addPart(key, filebody);
			} else {
				multipartEntity.addPart(key, new StringBody(value, Charset
						.forName("UTF-8")));
			}
		}
		// The final URL is base + actionMiddle + trimmed action. With actionMiddle "hall/hall/"
		// and action "addAuctionInfo", the path ends in "service/hall/hall/addAuctionInfo".
		String urlString = "http://api.auction.example:8081/biz-ws-deploy/service/"
				+ actionMiddle + action.trim();
		request = new HttpPost(urlString);
		request.setEntity(multipartEntity);
		Log.e(urlString);
		// The body is read in full before returning. An error status still has its body stored and
		// parsed, with no check of the status code.
		getJsonString(client.execute(request));
	}

	/**
	 * Http get请求-无参数<br>
	 * -0、/hall/hall/findAuctionType 拍卖类别
	 * 
	 * @param actionMiddle
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void httpRequest(String actionMiddle)
			throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		HttpGet request;
		String urlString = "http://api.auction.example:8081/biz-ws-deploy/service/"
				+ actionMiddle + action.trim();
		request = new HttpGet(urlString);
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect timeout and the socket read timeout are 8000 ms; a server that stalls
		// longer throws an IOException to the caller.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 8000);
		request.setParams(httpParameters);
		Log.e(urlString);
		// The response body replaces json even if it is not JSON; the next parser call then throws
		// JSONException.
		getJsonString(client.execute(request));
	}

	/**
	 * Http get请求-带一个参数<br>
	 * -0、/hall/hall/findAuctionInfo/{auctionId} 拍卖详情<br>
	 * -0、/hall/hall/findSPRemindList/{userId} 提醒的场次<br>
	 * -0、/found/found/findShopInfoByAddressId/{addressId} 地址覆盖的店铺列表 <br>
	 * -0、/hall/hall/findAuctionByName/{auctionName} 根据签名查找拍<br>
	 * -1、/my/my/findCollectInfoByType/{userPid}
	 * 根据类型查找收藏1lot/0星标店铺/3关注的专家/2住拍 <br>
	 * -1、/my/my/findUserAddressInfoByUserPid/{userPid} 根据需求pid获取地址列表<br>
	 * -1、/my/my/findFansAllByUserId/{userId} 我粉他的人列表<br>
	 * -1、/my/my/findSPAndAuctionByUserId/{userId} 查询拍卖或者拍场列表<br>
	 * -1、/my/my/findClassification/{userId} 查询拍品关注分类统计<br>
	 * -1、/my/my/findShopInfoAndAuctionByuserId/{userId} 查看店铺在拍的拍品<br>
	 * -1、/my/my/findUpOrDownAuction/{userId} 查找个人上拍与未上拍<br>
	 * -1、/my/my/findDynamicInfoByUserPid/{userId} 最新动态
	 * 
	 * @param actionMiddle
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void httpRequest(String actionMiddle, Object... parameterObject)
			throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		HttpGet request;
		// Only parameterObject[0] goes into the URL, and it is appended straight after action with
		// no separator; any further arguments are ignored. At least one argument is required,
		// otherwise the index throws ArrayIndexOutOfBoundsException. The "%25" to "%" replacement
		// must stay last. For example, a caller value "%3F" encodes to "%253F", which the earlier
		// "%3F" replacement cannot match, and then becomes "%3F" again. If "%25" ran first, that
		// value would turn into a literal "?". Worked example: "a=1&b=x y" encodes to
		// "a%3D1%26b%3Dx+y" and comes out as "a=1&b=x+y".
		String urlString = "http://api.auction.example:8081/biz-ws-deploy/service/"
				+ actionMiddle + action.trim()
				+ URLEncoder.encode(parameterObject[0].toString(), "utf-8")
						// 查询串中的 ? & = 保持不编码，调用方已编码的值（+、%XX）原样保留
						.replace("%3F", "?")
						.replace("%26", "&")
						.replace("%3D", "=")
						.replace("%2B", "+")
						.replace("%25", "%");
		request = new HttpGet(urlString);

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 8000);
		request.setParams(httpParameters);

		Log.e(urlString);
		getJsonString(client.execute(request));
	}

	/**
	 * Http Get请求，参数拼接到URL查询串中
	 * 
	 * @param params
	 * @param actionMiddle
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public void httpGetRequest(HashMap<String, Object> params,
			String actionMiddle) throws ClientProtocolException, IOException {
		HttpClient mClient = new DefaultHttpClient();
		List<BasicNameValuePair> urlParams = new LinkedList<BasicNameValuePair>();
		// Every value must be non-null, because toString is called on it. Query pairs follow
		// HashMap iteration order.
		for (String key : params.keySet()) {
			String value = params.get(key).toString();
			urlParams.add(new BasicNameValuePair(key, value));
		}
		// format URL-encodes the names and values as UTF-8 and joins them with "&". An empty map
		// leaves the URL ending in a bare "?".
		String param = URLEncodedUtils.format(urlParams, "UTF-8");
		String url = "http://api.auction.example:8081/biz-ws-deploy/service/"
				+ actionMiddle + action + "?" + param;
		// 创建HttpGet请求
		HttpGet getMethod = new HttpGet(url);
		// 设置Timeout
		mClient.getParams().setParameter("http.connection.timeout", 8000);
		mClient.getParams().setParameter("http.socket.timeout", 8000);
		Log.e(url);
		// 发起Get请求并获得返回数据
		getJsonString(mClient.execute(getMethod));
	}

	/**
	 * 获取返回的json字符串
	 *
	 * @param response
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private String getJsonString(HttpResponse response)
			throws IllegalStateException, IOException {
		String line;
		StringBuilder builder = new StringBuilder();
		// The reader uses the platform default charset. The response Content-Type charset is not
		// consulted.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent()));
		// readLine drops the line breaks, so the stored body is all lines joined with nothing
		// between them. JSON parsing is unaffected, but any multi-line value loses its breaks.
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		Log.e(builder.toString());

		// Every parser below reads this field, so it must be filled by a request first. Two
		// requests running on one instance at the same time would overwrite each other's body.
		json = builder.toString();
		return json;
	}

	/**
	 * 获取json中的一行数据
	 *
	 * @param keyString
	 * @throws JSONException
	 */
	private MyRow getDataRow(String keyString) throws JSONException {
		// Expects {"data": {keyString: {...}}}. A missing "data" or missing key, or a value that
		// is not an object, throws JSONException.
		JSONObject dataJsonObject = new JSONObject(json).getJSONObject("data");
		JSONObject objectRow = dataJsonObject.getJSONObject(keyString);
		MyRow row = new MyRow();
		Iterator<?> iterator = objectRow.keys();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			// Each field is stored as a string via getString. Numbers and booleans become their
			// text, and a nested object or array becomes its JSON text; nothing is parsed
			// recursively.
			row.put(key, objectRow.getString(key));
		}
		return row;
	}

	/**
	 * 获取json中的列表数据
	 *
	 * @param keyString
	 * @throws JSONException
	 */
	private MyData getDataList(String keyString) throws JSONException {
		MyData data = new MyData();
		JSONObject dataJsonObject = new JSONObject(json).getJSONObject("data");
		// Expects data[keyString] to be an array of objects. An empty array yields an empty
		// MyData. Any element that is not an object throws JSONException.
		JSONArray arrayJsonObject = dataJsonObject.getJSONArray(keyString);
		for (int n = 0; n < arrayJsonObject.length(); n++) {
			JSONObject objectRow = arrayJsonObject.getJSONObject(n);
			MyRow row = new MyRow();
			Iterator<?> iterator = objectRow.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				row.put(key, objectRow.getString(key));
			}
			data.add(row);
		}
		return data;
	}

	/**
	 * 获取请求执行结果代码
	 *
	 * @throws JSONException
	 */
	private String getResultCode() throws JSONException {
		// resultCode is read as a string and compared with Result.CODE_SUCCESS as text, so a
		// numeric code in the body still compares correctly.
		return new JSONObject(json).getString("resultCode");
	}

	/**
	 * 获取请求执行消息
	 *
	 * @throws JSONException
	 */
	private String getResultMsg() throws JSONException {
		return new JSONObject(json).getString("resultMsg");
	}

	/**
	 * 获取外层数据的value
	 *
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	private String getResultValue(String key) throws JSONException {
		// Reads from the top level of the body, not from inside "data"; for example "totalCount"
		// sits beside "data".
		return new JSONObject(json).getString(key);
	}


	// TODO 获取拍品列表
	/**
	 * -1、获取拍卖名家推荐,拍卖类别-----
	 * 
	 * @param auctionTypeId
	 *            ，拍卖类别
	 * @param sort
	 *            ，排序:0热门-1最新-2距离-3全部
	 * @param typeSort
	 *            位置，不传2，否则1
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param pageCode
	 *            页面编号（从1开始）
	 * @param auctionName
	 *            名称，查询所有传&auctionName=null
	 * @param userPid
	 *            用户编号，收藏拍品传，其他的传0
	 */
	public Result findSpecialPerformanceAll(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data = getDataList("spList");
		// resultMsg is always blank here, even on failure; callers must rely on resultCode.
		result.resultMsg = "";
		return result;
	}

	/**
	 * 0、/hall/hall/findSPRemindList/{userId} 提醒的场次---------------
	 * 
	 * @param userPid
	 *            用户编号
	 */
	public Result findSPRemindList(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("spList");
		}
		result.resultMsg = "";

		return result;
	}

	/**
	 * 0、/hall/hall/delRemindInfo/{userId},删除拍场提醒-----------------
	 * 
	 * @param userId
	 *            用户编号
	 * @param remindIdItem
	 *            提醒事件编号，用逗号间隔“ remindIdItem”:”1,2,3”
	 * @return Result result
	 */
	public Result delRemindInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		// Unlike the list queries, this one returns the server's resultMsg, which the caller can
		// show as is.
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * 0、拍场详情-商品列表（热门1、最新2、场次3）-----------
	 * 
	 * @param spId
	 *            拍场id： cost则为0
	 * @param sort
	 *            排序:0热门-1最新-2场次
	 * @param auctionName
	 *            名称，查询所有传&auctionName=null
	 */
	public Result findAuctionAll(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("auctionList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/found/found/registerCollectInfo/{userId},注册收藏---------------
	 * 
	 * @param userId
	 *            用户编号
	 * @param dangType
	 *            收藏类别：auction拍品或者sp场次
	 * @param targetId
	 *            收藏对象编号
	 * @return Result result
	 */
	public Result registerCollectInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/hall/hall/findAuctionByName/{auctionName}，搜索拍品----------
	 * 
	 * @param auctionName
	 *            拍品名称，查询所有传&auctionName=null
	 * @param userId
	 *            用户ID，只看自己加的or查询所有传0
	 * @param pageCode
	 *            页面编号（从1开始）
	 * @param sort
	 *            排序:0热门-1最新-2场次
	 * @param auctionTypeId
	 *            拍卖类别
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @return Result result
	 */
	public Result findAuctionByName(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data = getDataList("auctionList");
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/hall/hall/findAuctionInfo/{auctionId} 拍卖详情---------------
	 * 
	 * @param auctionId拍品编号
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public Result findAuctionInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// A successful response must contain all three parts: attrVOList as a list, plus
			// auctionInfo and userInfoVO as objects. If any one is missing, a JSONException is
			// thrown after data may already be set.
			result.data = getDataList("attrVOList");
			result.data1 = getDataRow("auctionInfo");
			result.data2 = getDataRow("userInfoVO");
		}
		result.resultMsg = "";

		return result;
	}

	/**
	 * 获取推荐拍卖列表
	 */
	public Result pageInformationInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data = getDataList("pageInfromInfo");
		result.resultMsg = "";
		return result;
	}

	/**
	 * 获取专家列表
	 */
	public Result findAllByBelong(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("pageInfromInfo");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * 获取商家地址展示
	 */
	public Result findShopInfoByAddressId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("pageShopInfo");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * /findShopInfoAndAuctionByshopId--------获取商家店铺，以及拍品展示
	 */
	public Result findShopInfoAndAuctionByshopId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("shopData");
			result.data = getDataList("AuctionInfoVOList");
			// totalCount is read from the top level of the body, next to data, and kept as a
			// string.
			result.resultKey = getResultValue("totalCount");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * /hall/hall/findAuctionAllBySpId，获取拍场信息通过拍场ID
	 * 
	 * @param spId
	 *            拍场ID
	 * @param userId
	 *            用户ID
	 * @return Result result
	 */
	public Result findAuctionAllBySpId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// 拍场商品
			result.data = getDataList("auctionList");
			// 拍场信息
			result.data1 = getDataRow("spVO");
			// 用户信息
			result.data2 = getDataRow("userInfoVO");
		}
		result.resultMsg = "";
		return result;
	}

	public Result getOffLineMessage(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/hall/hall/addRemindInfo，添加提醒
	 * 
	 * @param userId
	 *            用户编号
	 * @param spId
	 *            拍场编号
	 * @return
	 * @throws Exception
	 */
	public Result addRemindInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	// TODO 发布拍场
	/**
	 * -1、Text创建拍场/hall/hall/createSpecialPerformanceInfo
	 * 
	 * @param userId
	 *            用户编号
	 * @param spName
	 *            拍场名称
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param spContact
	 *            联系人
	 * @param spPhoneNumber
	 *            联系人电话
	 * @param spAddress
	 *            拍场详细地址
	 * @param spImage
	 *            图片
	 * @param address
	 *            省市区地址
	 */
	public Result createSpecialPerformanceInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data1 = getDataRow("spVO");
		// The created record comes back under data.spVO; on failure, only the code and message are
		// set.
		result.resultMsg = getResultMsg();
		return result;
	}

	// TODO 发布拍品
	/**
	 * -0、/hall/hall/addAuctionInfo,添加拍品
	 * 
	 * @param userId
	 *            用户编号
	 * @param spId
	 *            拍场编号
	 * @param auctionName
	 *            拍品名称
	 * @param auctioTypeId
	 *            拍品分类编号
	 * @param auctionDescription
	 *            拍品描述
	 * @param validateUserCode
	 *            验证码
	 * @return File data
	 */
	public Result addAuctionInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		// The caller must pass a HashMap<String, Object> as the first argument. Values that start
		// with "/" are uploaded as files through the multipart request.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		httpRequest(params, "hall/hall/");

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data1 = getDataRow("auctionVO");
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、veiw更新拍场/hall/hall/updateSpInfo，参数与create一样
	 * 
	 * @param userId
	 *            用户编号
	 * @param spId
	 *            拍场编号
	 * @param spName
	 *            拍场名称
	 * @param spPhoneNumber
	 *            联系人电话
	 * @param spContact
	 *            联系人
	 * @param spAddress
	 *            拍场地址
	 * @param spImage
	 *            图片
	 */
	public Result updateSpInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data1 = getDataRow("spVO");
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/hall/hall/updateAuctionInfo,修改拍品，参数与addAuction一样
	 * 
	 * @param userId
	 *            用户编号
	 * @param spId
	 *            拍场编号
	 * @param auctionId
	 *            拍品编号
	 * @param auctionName
	 *            拍品名称
	 * @param auctionDescription
	 *            拍品描述
	 * @param auctionTypeId
	 *            拍品类型
	 * @param startPrice
	 *            起拍价
	 * @param plusPrice
	 *            加价率
	 * @param BeginTime
	 *            拍卖开始时间
	 * @param priceType
	 *            竞拍类型（现价0，一口价1）
	 * @param openPrice
	 *            一口价，priceType=1时生效
	 * @param address
	 *            拍品存放地址
	 * @param lekeNumber
	 *            保证金
	 * @param hot
	 *            是否热门（1热门，0非热门，确定后不可更改）
	 * @param auctionAttrString
	 *            拍品属性字符窜{"[{" sort = '0',
	 *            attrId':'000001201407081819579759056843','key':'0','value' :
	 *            'key-0','attrName':'拍品尺寸'}]"}
	 * @param fileString
	 *            图片
	 */
	public Result updateAuctionInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		httpRequest(params, "hall/hall/");

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data1 = getDataRow("auctionVO");
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/hall/hall/findAuctionType ,得到拍卖种类
	 * 
	 * @return Result result
	 */
	public Result findAuctionType(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		// Uses the no-argument GET, so any arguments passed to this method are ignored.
		httpRequest("hall/hall/");

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("auctionTypeList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/mem/userinfo/updatePassowrd/{trueName} 修改密码
	 * 
	 * @param trueName
	 *            用户手机号修改密码
	 * @param validateUserCode
	 *            默认验证码0000
	 * @param password
	 *            新密码
	 * @return
	 * @throws Exception
	 */
	public Result updatePassowrd(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * 新闻详情
	 * 
	 * @param inforId
	 * @return
	 * @throws Exception
	 * 
	 */
	public Result findinformationInfoById(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data1 = getDataRow("inforVO");
		result.resultMsg = "";
		return result;
	}

	// TODO 拍卖类型
	/**
	 * -0、/hall/hall/findAuctionByType/{auctionTypeId},查找拍卖按照类别
	 * 
	 * @param auctionTypeId
	 *            类别编号
	 * @param xLongitude
	 *            经度
	 * @param yLatitude
	 *            纬度
	 * @param sort
	 *            0最热 1最新 2就近
	 * @param pageCode
	 *            页面编号
	 * @param userName
	 *            搜索用户名 没有用userName=null
	 * @return Result
	 */
	public Result findAuctionByType(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("auctionList");
		}
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/registerFans/{userId}，注册粉丝
	 * 
	 * @param userId
	 *            用户编号
	 * @param targetId
	 *            目标用户编号
	 * @return Result result
	 */
	public Result registerFans(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、 /my/my/findFansAllByUserId/{userId}，我关注的人列表
	 * 
	 * @param userId
	 *            用户编号
	 * @return Result result
	 */
	public Result findFansAll(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("fansVOList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/hall/hall/addSpAcountInfo,注册店铺-文本
	 * 
	 * @param userId
	 *            用户编号
	 * @param shopName
	 *            店铺名称
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param shopAddress
	 *            店铺地址
	 * @param address
	 *            省市区
	 * @return Result result
	 * @throws Exception
	 */
	public Result addSpAcountInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("hall/hall/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();

		return result;
	}

	/**
	 * 0、mem/userInfo 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 * @return Result result
	 * @throws Exception
	 */
	public Result validateCode(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// The code is read as a string from data.validateCode and returned in resultKey, not
			// in data1.
			result.resultKey = new JSONObject(json).getJSONObject("data").getString("validateCode");
		}

		result.resultMsg = getResultMsg();

		return result;
	}

	/**
	 * -1、/found/found/fandConllectInfo/{userId} 收藏信息查询
	 * 
	 * @param userPid
	 *            用户编号
	 * @param dangType
	 *            收藏类别：auction拍品或者sp场次
	 * @param targetId
	 *            收藏对象编号
	 */
	public Result fandConllectInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	public Result sendFriendsMessage(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("messages");
		}
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/mem/userInfo/registerUserInfo/{trueName}，注册
	 * 
	 * @param trueName
	 *            真实姓名
	 * @param phone
	 *            电话号码
	 * @param sex
	 *            性别
	 * @param validateUserCode
	 *            验证码
	 * @param password
	 *            密码
	 * @param backup
	 *            备用条件用json串
	 * @param headImage
	 *            头图
	 * @return Result result
	 * @throws Exception
	 */
	public Result registerUserInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * 0、sms/smsCode 发送短信
	 * 
	 * @param phone
	 *            手机号
	 * @return Result result
	 * @throws Exception
	 */
	public Result sendSMS(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("sms/smsCode/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * 0、sms/smsCode 输入验证码验证
	 * 
	 * @param phone
	 *            手机号
	 * @param oldCode
	 *            验证码
	 * @return
	 * @throws Exception
	 */
	public Result checkCaptcha(Object... parameterObjects) throws Exception {
		Result result = new Result();
		// 用httpRequest(String,Object)实现
		httpRequest("sms/smsCode/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * 0、 /mem/userInfo/fandLoginUserInfo/{trueName} 登录使用-查询
	 * 
	 * @param trueName
	 *            用户名
	 * @param password
	 *            密码
	 * @return Result result
	 * @throws Exception
	 */
	public Result loginUserInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		// The comparison is made on resultCode. getString either returns a value or throws, so
		// this call cannot see null.
		if (result.resultCode.equals(Result.CODE_SUCCESS)) {
			result.data1 = getDataRow("user");
		}
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/mem/userInfo/messageFeedback，新版本意见反馈
	 * 
	 * @param userId
	 *            用户ID
	 * @param RestriceType
	 *            w网络数据 t文字信息错误 b图片图文错误
	 * @param details
	 *            错误详细内容:比如，场次跳转错、美图上传、快讯头条版面推广错、登陆
	 *            频繁掉线、店铺演示错、标题错字、名称错字、图片未展开、
	 *            网络数据全部延迟、互动报名信息错
	 * @param fileString
	 *            上传图片
	 * @param phone
	 *            电话号码
	 * @return Result result
	 * @throws Exception
	 */
	public Result messageFeedback(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";

		return result;
	}

	/**
	 * -1、/found/found/registerConllectInfoByShop/{userId} 关注店铺信息添加
	 * 
	 * @param userPid
	 *            =用户编号
	 * @param dangType
	 *            =收藏类别：auction拍品或者sp场次
	 * @param targetId
	 *            =收藏对象编号
	 */
	public Result registerConllectInfoByShop(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/found/found/delConllectInfoByShop/{userId} 关注店铺信息删除
	 * 
	 * @param userPid
	 * @return
	 * @throws Exception
	 */
	public Result delConllectInfoByShop(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/fandFansByUserIdAndTargetUserId/{userId}，判断用户是否被登录用户加为从设计
	 *
	 * @param userId
	 *            用户编号
	 * @param targetId
	 *            目标用户编号
	 * @return Result result
	 */
	public Result fandFansByUserIdAndTargetUserId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}


	// -----------------------------直播讨论房间--------------------------

	/**
	 * -0、/smack/smack/joinLiveRoom/{auctionId} 获取直播房间
	 *
	 * @param auctionId
	 *            拍品ID
	 * @return
	 * @throws Exception
	 */
	public Result joinLiveRoom(Object... parameterObjects) throws Exception {
		Result result = new Result();
		// The room details come back as one object under data.liveRoomInfo.
		httpRequest("smack/smack/", parameterObjects);
		result.resultCode = getResultCode();

		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("liveRoomInfo");
		}
		result.resultMsg = getResultMsg();
		return result;
	}


	/**
	 * -0、/smack/smack/createLiveRoom/createLiveRoom 创建讨论房间
	 *
	 * @param auctionId
	 *            拍品编号
	 * @param message
	 *            房间号
	 * @return Result result
	 * @throws Exception
	 */
	public Result createLiveRoom(Object... parameterObjects) throws Exception {
		Result result = new Result();
		// MyRow is passed where a HashMap<String, Object> is expected. Its entries become the
		// query string, so none of its values may be null.
		MyRow mRow = (MyRow) parameterObjects[0];
		httpGetRequest(mRow, "smack/smack/");

		result.resultCode = getResultCode();

		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("liveRoomInfo");
		}

		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * 获取消息
	 *
	 * @param parameterObjects
	 *            参数
	 * @return
	 * @throws Exception
	 */
	public Result getMessage(Object... parameterObjects) throws Exception {
		Result result = new Result();
		// Messages come back as a list under data.messages. The single-message calls read a row
		// instead.
		MyRow mRow = (MyRow) parameterObjects[0];
		httpGetRequest(mRow, "smack/smack/");

		result.resultCode = getResultCode();

		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// If messages is an empty array, the result holds an empty list, not null.
			result.data = getDataList("messages");
		}

		result.resultMsg = getResultMsg();
		return result;
	}


	/**
	 * -0、/smack/smack/closeLiveRoom/{roomId} 关闭讨论房间
	 *
	 * @param auctionId
	 *            拍品ID
	 * @return
	 * @throws Exception
	 */
	public Result closeLiveRoom(Object... parameterObjects) throws Exception {
		Result result = new Result();
		MyRow mRow = (MyRow) parameterObjects[0];
		// No payload is parsed; only the code and message are returned.
		httpGetRequest(mRow, "smack/smack/");

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/smack/smack/liveRoomSendMessage/{roomId} 发送消息到讨论房间
	 *
	 * @param roomId
	 *            房间ID
	 * @param message
	 *            消息
	 * @param userId
	 *            用户ID
	 * @return
	 * @throws Exception
	 */
	public Result liveRoomSendMessage(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		MyRow mRow = (MyRow) parameterObjects[0];
		httpGetRequest(mRow, "smack/smack/");

		result.resultCode = getResultCode();

		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("liveRoomMessage");
		}

		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/smack/smack/exitLiveRoom/{roomId} 退出直播房间 用于扣除费用
	 *
	 * @param parameterObjects
	 *            参数
	 * @param userId
	 *            用户ID
	 * @param roomTime
	 *            停留时长 单位（分钟），只传数字
	 * @return Result
	 * @throws Exception
	 */
	public Result exitLiveRoom(Object... parameterObjects) throws Exception {
		Result result = new Result();
		// 用httpRequest(String,Object)实现
		httpRequest("smack/smack/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/mem/userInfo/exitUser/{userId} 安全退出限制成功返回
	 * 
	 * @param userId
	 * @return Result result
	 * @throws Exception
	 */
	public Result exitUser(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("mem/userInfo/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findUserInfoByUserPid/{userPid} 获取用户信息
	 * 
	 * @param userPid
	 * @return
	 * @throws Exception
	 */
	public Result findUserInfoByUserPid(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("userInfoVO");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/updUserInfoByUserPid/{userPid}
	 * 
	 * @param userPid
	 * @return
	 * @throws Exception
	 */
	public Result updUserInfoByUserPid(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		httpRequest(params, "my/my/");

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/my/my/updAddressDefault/{userPid} 修改用户默认地址
	 * 
	 * @param addressId
	 *            地址ID
	 * @param userPid
	 *            用户编号(Header)
	 * @return
	 * @throws Exception
	 */
	public Result updAddressDefault(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findSeeCountByUserId/{userId} 一周内浏览次数
	 * 
	 * @param shopUserId
	 * @return
	 * @throws Exception
	 */
	public Result findSeeCountByUserId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("countVO");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findDynamicInfoByUserPid/{userPid} 动态栏的查找
	 * 
	 * @param userPid
	 *            用户编号
	 * @param code
	 *            页面编号
	 * @return
	 * @throws Exception
	 */
	public Result findDynamicInfoByUserPid(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("DynamicInfoList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/updDynamicByPid/{pid} 改变副status
	 * 
	 * @param pid
	 *            = 动态占位符
	 * @return
	 * @throws Exception
	 */
	public Result updDynamicByPid(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findCollectInfoByType/{userPid}
	 * 根据类型查找收藏1lot/0星标店铺/3关注的专家/2住拍
	 * 
	 * @param userPid
	 *            用户编号
	 * @param targetType
	 *            用户编号
	 * @param code
	 *            用户编号
	 * @return
	 * @throws Exception
	 */
	public Result findCollectInfoByType(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("pageCollect");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/found/found/delCollect/{pid} 删除收藏
	 * 
	 * @param pid
	 *            关联表的pid
	 * @return
	 * @throws Exception
	 */
	public Result delCollect(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("found/found/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findOrderInfoByUserAndType/{userPid} 根据类型查询订单
	 * 
	 * @param userPid
	 * @param orderType
	 *            =订单类型
	 * @param code
	 * @return
	 * @throws Exception
	 */
	public Result findOrderInfoByUserAndType(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// A successful response carries both a list under orderinfo and a count row under
			// countVO.
			result.data = getDataList("orderinfo");
			result.data1 = getDataRow("countVO");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findOrderInfoByOrderId/{userPid}
	 * 
	 * @param pid
	 *            订单id
	 * @param userPid
	 *            订单id
	 * @return
	 * @throws Exception
	 */
	public Result findOrderInfoByOrderId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("orderInfo");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/registerOrderAdderss/{userPid} 注册订单地址
	 * 
	 * @param pid
	 * @return
	 * @throws Exception
	 */
	public Result registerOrderAdderss(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/logistics/logistics/checkLogisticMethod/{userId}， 检查是否已有物流方式
	 * 
	 * @param userId
	 * @param targetId
	 *            拍品编号
	 * @return
	 * @throws Exception
	 */
	public Result checkLogisticMethod(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("logistics/logistics/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/logistics/logistics/saveLogisticMethod/{userId}，保存物流方式
	 * 
	 * @param logisticsMethod
	 *            邮寄快递或者当面自提
	 * @param userId
	 * @param targetId
	 *            拍品编号
	 * @return
	 * @throws Exception
	 */
	public Result saveLogisticMethod(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("logistics/logistics/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/logistics/logistics/getLogisticProcessMethod 获取物流流向
	 * 
	 * @param expressage
	 *            快递单编号
	 */
	public Result getLogisticProcessMethod(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("logistics/logistics/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("logisVoList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/updOrderState/{userPid} 修改状态
	 * 
	 * @param auctionId
	 * @param tagetPid
	 *            订单id
	 * @param score
	 *            评分
	 * @param message
	 *            内容
	 * @param orderState
	 *            订单状态
	 * @return
	 */
	public Result updOrderState(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findUserWallet/{userId} 钱包余额
	 * 
	 * @param userId
	 */
	public Result findUserWallet(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("userWallet");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/walletPay/{userId} 余额支付订单
	 * 
	 * @param userId
	 * @param orderNum
	 *            订单编号
	 * @param payPrice
	 *            支付金额
	 * @param password
	 *            支付密码
	 */
	public Result walletPay(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findRefundPrice/{userId} 退款金额（已收到货 orderPrice，未收到货 paymentPrice）
	 * 
	 * @param userId
	 * @param orderNum
	 *            订单编号
	 */
	public Result findRefundPrice(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// Both orderPrice and paymentPrice, if present, are strings in data1; the caller
			// chooses which one to use.
			result.data1 = getDataRow("refundPrice");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/applyRefund 申请退款，凭证图片 voucherImg1..3 以文件上传
	 * 
	 * @param orderNum
	 * @param userId
	 * @param receiptType
	 *            1 已收到货，0 未收到货
	 * @param refundReason
	 * @param refundDesc
	 */
	public Result applyRefund(Object... parameterObjects) throws Exception {
		Result result = new Result();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		httpRequest(params, "my/my/");

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findAuctionByUserId/{userPid} 当前拍品列表，参与的拍品
	 * 
	 * @param userPid
	 * @param pageCode
	 *            页面编号
	 * @param sort
	 *            排序，拍品下一场次
	 * @param userId
	 *            用户编号
	 * @param longitude
	 *            坐标经度
	 * @param latitude
	 *            坐标纬度
	 * @return
	 * @throws Exception
	 */
	public Result findAuctionByUserId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// totalCount is taken before the list is parsed. If auctionList is missing, resultKey
			// is already set when the exception is thrown.
			result.resultKey = getResultValue("totalCount");
			result.data = getDataList("auctionList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findAuctionInfoById/{userPid} 拍品详情
	 * 
	 * @param auctionId
	 *            拍品编号
	 * @return
	 * @throws Exception
	 */
	public Result findAuctionInfoById(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("auctionInfo");
			result.data2 = getDataRow("userInfo");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/delAuctionInfo/{userId} 删除到数据归档中
	 * 
	 * @param userId
	 * @param sort
	 *            类别 1lot 拍卖无拍场与场次 2粉丝
	 * @return
	 * @throws Exception
	 */
	public Result delAuctionInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findClassification/{userId} 查询拍品按推荐展示为按名家推荐；按城市，按照品类，按关注状态展示，包括距离.
	 * 
	 * @param userId
	 *            用户编号
	 * @param targetId
	 *            对象编号（城市编号，品类编号 默认为0）
	 * @param userStatus
	 * @param sort
	 *            关注状态：1名家推荐；2,按距离；3用户关注；4按或者城市；5按照品类
	 * @param page
	 *            页面编号（从1开始）
	 */
	public Result findClassification(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode))
			result.data = getDataList("AuctionInfoVO");
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findSPAndAuctionByUserId/{userId} 查询拍场或者拍卖
	 * 
	 * @param userId
	 *            用户编号
	 * @param targetId
	 *            对象编号（拍场编号-拍品编号）
	 * @param dangerType
	 *            收藏类别：1lot 2粉丝 3星标店铺 4关注专家 5名家推荐 6City 7brand 8status
	 * @param sort
	 *            查询状态：0关注的-1推荐
	 * @param page
	 *            页面编号（从1开始）
	 */
	public Result findSPAndAuctionByUserId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// The key is SpList with a capital S, unlike spList in the hall queries.
			result.data = getDataList("SpList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/registerUserVIP ,注册用户VIP
	 * 
	 * @param phone
	 *            注册用户电话号码
	 * @param trueName
	 *            用户微信名或姓名
	 * @param imWeChat
	 *            微信
	 * @param userImage
	 *            微信头像图片
	 * @param openId
	 */
	public Result registerUserVIP(Object... parameterObjects) throws Exception {
		Result result = new Result();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		// The map goes out as multipart. A value such as userImage is sent as a file part only if
		// it starts with "/".
		httpRequest(params, "my/my/");

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/registerShopInfo ,注册店铺-图片
	 * 
	 * @param fileString
	 *            店铺图片
	 * @param userId
	 *            用户编号
	 * @param shopName
	 *            店铺名称
	 * @param shopAddress
	 *            详细地址
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param address
	 *            城市
	 */
	public Result registerShopInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		httpRequest(params, "my/my/");

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findShopInfoAuthentication/{userId} 店铺审核状态
	 * 
	 * @param userId
	 *            用户编号
	 */
	public Result findShopInfoAuthentication(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("shopAuthentication");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findShopInfoAndAuctionByuserId/{userId} 获取商家店铺，以及拍品展示
	 * 
	 * @param userId
	 *            用户编号
	 * @param appUserId
	 *            对象编号（关注的或者被关注的）
	 * @param sort
	 *            第一列拍品：0最热拍品-1离我最近-2最新拍品
	 * @param sort1
	 *            查询状态（getShopInfo();已在拍getOnAuction始终1 未上拍0）
	 * @param page
	 *            页面编号（从1开始）
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public Result findShopInfoAndAuctionByuserId(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.resultKey = getResultValue("totalCount");
			// The shop row and the auction list both come from the same response; totalCount goes
			// into resultKey.
			result.data1 = getDataRow("shopData");
			result.data = getDataList("AuctionInfoVOList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * 0、/my/my/updAuctionSequence/{userId} 修改拍品顺序
	 *
	 * @param sourcePid
	 *            原拍品编号
	 * @param targetPid
	 *            目标拍品编号
	 * @param sequece
	 *            拍品顺序
	 * @param userId
	 *            用户编号
	 * @param spId
	 *            拍场编号
	 *
	 * @return
	 * @throws Exception
	 */
	public Result updAuctionSequence(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findBankAccount/{userId} 绑定的银行卡列表
	 * 
	 * @param userId
	 */
	public Result findBankAccount(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("bankAccountList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findBankAccountById/{userId} 银行卡信息
	 * 
	 * @param userId
	 * @param bankCardId
	 *            银行卡编号
	 */
	public Result findBankAccountById(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("bankAccount");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findUserName/{userId} 持卡人（用户）姓名
	 * 
	 * @param userId
	 */
	public Result findUserName(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// The holder name is returned as a single string in resultKey instead of as a row.
			result.resultKey = new JSONObject(json).getJSONObject("data").getString("userName");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/bindingBankAccount/{userId} 绑定（修改）银行卡
	 * 
	 * @param userId
	 * @param payeeCardNoShow
	 *            卡号
	 * @param bankAccount
	 *            开户银行
	 * @param bankCity
	 *            开户地区
	 * @param bankBranchAccount
	 *            开户支行
	 * @param bankAccountId
	 *            银行卡编号，修改时传
	 */
	public Result bindingBankAccount(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findAlipayAccount/{userId} 绑定的支付宝账号
	 * 
	 * @param userId
	 */
	public Result findAlipayAccount(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("alipayAccount");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/bindingAlipayAccount/{userId} 绑定支付宝账号，返回账号编号
	 * 
	 * @param userId
	 * @param alipayAccount
	 *            支付宝账号
	 */
	public Result bindingAlipayAccount(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// The new account id is returned in resultKey, read from data.alipayId.
			result.resultKey = new JSONObject(json).getJSONObject("data").getString("alipayId");
		}
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/my/my/withdrawals/{userId} 余额提现
	 * 
	 * @param userId
	 * @param paymentType
	 *            0银行卡 1支付宝
	 * @param paymentId
	 *            提现账号编号
	 * @param price
	 *            提现金额
	 * @param password
	 *            支付密码
	 */
	public Result withdrawals(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/existPayPassword/{userId} 是否设置过支付密码，"true"/"false"
	 * 
	 * @param userId
	 */
	public Result existPayPassword(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// resultKey receives the text of data.exist; the caller compares it with "true" or
			// "false".
			result.resultKey = new JSONObject(json).getJSONObject("data").getString("exist");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/addPayPassword/{userId} 设置（修改）支付密码
	 * 
	 * @param userId
	 * @param password
	 *            六位数字
	 * @param messageCode
	 *            短信验证码（sendSMS type=3）
	 */
	public Result addPayPassword(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/transactionDetailsList/{userId} 交易明细，按月分组
	 * 
	 * @param userId
	 * @param page
	 * @param pageSize
	 */
	public Result transactionDetailsList(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			// The list is flat; each row carries its own fields, and any nested structure arrives
			// as JSON text.
			result.data = getDataList("transactionDetailsList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findTransactionDetails/{transactionDetailsId} 一笔交易的明细
	 * 
	 * @param transactionDetailsId
	 */
	public Result findTransactionDetails(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data1 = getDataRow("transactionDetails");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findCollectionBill/{userId} 待入账明细
	 * 
	 * @param userId
	 */
	public Result findCollectionBill(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("collectionBillList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * 用户通讯就进行拼音排序
	 *
	 * @param mRow
	 *            用户对象
	 * @param pList
	 *            传入拼音列表引用
	 * @return
	 * @throws Exception
	 */
	public Result sortContactList(Object... parameterObjects) throws Exception {
		// This method makes no network call. It fills the caller's assortList in place and always
		// reports success.
		Result result = new Result();
		result.resultCode = Result.CODE_SUCCESS;
		MyData mData = (MyData) parameterObjects[0];
		AssortPinyinList assortList = (AssortPinyinList) parameterObjects[1];

		// 排序词组
		LanguageComparator_CN cnSort = new LanguageComparator_CN();
		// 获取用户昵称，构造成新的字符串列表
		for (int i = 0; i < mData.size(); i++) {
			// Each row must contain targetUserName. Names are appended to whatever assortList
			// already holds, so calling this twice on the same list adds every name again.
			assortList.getHashList().add(mData.get(i).getString("targetUserName"));
		}
		// 将字符串中每个字符串按照首字母进行排序
		assortList.getHashList().sortKeyComparator(cnSort);
		// 对每一个集合中的组内进行排序，排序规则获得名称按照拼音顺序排列
		for (int i = 0, s = assortList.getHashList().size(); i < s; i++) {
			Collections.sort(assortList.getHashList().getValueListIndex(i),
					cnSort);
		}

		return result;
	}

	/**
	 * -1、/my/my/auctionUpOrDown/{userId} 拍品上拍与下拍
	 * 
	 * @param userId
	 *            用户编号
	 * @param auctionId
	 *            拍品编号
	 * @param isUp
	 *            设置拍品上拍与否 1 上 0未上
	 */
	public Result auctionUpOrDown(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/updateShopInfo/{userId} 修改店铺信息
	 * 
	 * @param userId
	 *            用户编号
	 * @param shopName
	 *            店铺名称
	 * @param shopAddress
	 *            详细地址
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param address
	 *            地址
	 * @param fileString
	 *            图片文件
	 */
	public Result updateShopInfo(Object... parameterObjects) throws Exception {
		Result result = new Result();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> params = (HashMap<String, Object>) parameterObjects[0];
		// The image path in the map must start with "/" to be sent as a file part.
		httpRequest(params, "my/my/");

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -1、/my/my/findUpOrDownAuction/{userId} 查找上拍与未上拍
	 * 
	 * @param userId
	 *            用户编号
	 * @param auctionName
	 *            拍品名称,查询所有传0
	 * @param isUp
	 *            设置拍品上拍与否（getDownAuction表示未上拍 设为0；上拍设为1）
	 * @param pageCode
	 *            页面编号（从1开始）
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public Result findUpOrDownAuction(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.resultKey = getResultValue("totalCount");
			result.data = getDataList("AuctionInfoVO");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -1、/my/my/findUserAddressInfoByUserPid/{userPid} 根据需求pid获取地址列表
	 * 
	 * @param userPid
	 *            用户编号
	 */
	public Result findUserAddressInfoByUserPid(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			result.data = getDataList("AddressList");
		}
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/delAddress/{userId} 删除用户地址
	 * 
	 * @param addressId
	 * @return
	 * @throws Exception
	 */
	public Result delAddress(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	/**
	 * -0、/my/my/registerAddressInfo/{userPid}
	 * 
	 * @param answer
	 * @param causeId
	 * @return
	 * @throws Exception
	 */
	public Result registerAddressInfo(Object... parameterObjects)
			throws Exception {
		Result result = new Result();
		MyRow mRow = (MyRow) parameterObjects[0];
		// The address fields travel in the query string of a GET request. Each value must be
		// non-null, and all of them are URL-encoded as UTF-8.
		httpGetRequest(mRow, "my/my/");

		result.resultCode = getResultCode();
		result.resultMsg = "";
		return result;
	}

	/**
	 * -0、/my/my/updUserAddress/{userPid}修改用户地址
	 * 
	 * @param answer
	 * @param causeId
	 * @return
	 * @throws Exception
	 */
	public Result updUserAddress(Object... parameterObjects) throws Exception {
		Result result = new Result();
		MyRow mRow = (MyRow) parameterObjects[0];
		httpGetRequest(mRow, "my/my/");

		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}

	public Result delFans(Object... parameterObjects) throws Exception {
		Result result = new Result();
		httpRequest("my/my/", parameterObjects);

		/*** resultMsg部分 ***/
		result.resultCode = getResultCode();
		result.resultMsg = getResultMsg();
		return result;
	}
}
