/*
 * Static helpers grouped by topic: default shared preferences, toasts, filling views found by id
 * or by id name, loading network pictures into ImageViews, dp and screen sizes, date text,
 * flattening JSON into MyRow and MyData, format checks, and a one-shot sound. The network picture
 * path shares three pieces of static state: a size-bounded memory cache keyed by address, a pool
 * of three download threads, and a weak map from each view to the address last requested for it. A
 * picture load starts on the calling thread, which must be the main thread. The download runs in
 * the pool, and the result comes back through a main-looper Handler.
 */
package com.eldetix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 常用工具：偏好设置、提示、控件赋值、网络图片、屏幕尺寸、时间、JSON 和校验.
 */
@SuppressLint("SimpleDateFormat")
public final class Utils {

	private Utils() {
	}

	////////////////////////////// 偏好设置 //////////////////////////////

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A null value removes the key, so a later read gives the default.
	 */
	public static void saveSetting(Context context, String key, String value) {
		// commit writes synchronously, so the calling thread waits until the value is stored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void saveSetting(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void saveSetting(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * 没有保存过时返回空字符串
	 */
	public static String getPreferencesString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static boolean getPreferencesBoolean(Context context, String key) {
		// Returns false for a key that was never saved.
		return getPreferences(context).getBoolean(key, false);
	}

	/**
	 * 没有保存过时返回 -1
	 */
	public static int getPreferencesInt(Context context, String key) {
		return getPreferences(context).getInt(key, -1);
	}

	////////////////////////////// 提示 //////////////////////////////

	public static void shortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	////////////////////////////// 控件 //////////////////////////////

	/**
	 * 按 id 的名字在界面中查找控件
	 */
	private static View findView(Activity activity, String idName) {
		// The name is resolved as an id in this app's package. getIdentifier returns 0 for an
		// unknown name.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.findViewById(id);
	}

	public static void setEText(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	/**
	 * 控件不在界面上时不做事（如直播间底部栏换下的出价栏、聊天栏）
	 */
	public static void setEText(Activity activity, String idName, String text) {
		TextView tv = (TextView) findView(activity, idName);
		if (tv != null) {
			tv.setText(text);
		}
	}

	public static String getEText(Activity activity, String idName) {
		return ((TextView) findView(activity, idName)).getText().toString();
	}

	public static void setImage(View parent, int id, int resId) {
		((ImageView) parent.findViewById(id)).setImageResource(resId);
	}

	public static void setImage(Activity activity, String idName, int resId) {
		((ImageView) findView(activity, idName)).setImageResource(resId);
	}

	/**
	 * false 时隐藏且不占位置（GONE）
	 */
	public static void setVisibility(View parent, int id, boolean visible) {
		parent.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setVisibility(Activity activity, String idName, boolean visible) {
		findView(activity, idName).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 给文字设置左边或右边的图标，side 为 "left" 或 "right"
	 */
	public static void setTextDrawable(Context context, TextView tv, int resId, String side) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Any side other than "right", including null, puts the icon on the left.
		if ("right".equals(side)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	/**
	 * 按 dp 设置图片控件的宽高
	 */
	public static void setDynamicSize(Context context, ImageView iv, int widthDp, int heightDp) {
		// The view must already have layout params. They are changed in place and set back so that
		// a new layout is requested.
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = dpToPx(context, widthDp);
		lp.height = dpToPx(context, heightDp);
		iv.setLayoutParams(lp);
	}

	/**
	 * 金额输入：只能输入数字，小数点后最多两位
	 */
	public static void setPricePoint(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// Builds the text as it would read after the edit: the part before the replaced
				// range, the new characters, then the rest. For example, typing 5 into 12.3 gives
				// 12.35, which matches and is kept. A further digit would give 12.356, which
				// fails, so the edit is dropped. An empty result matches, so clearing the field is
				// allowed, but text starting with a dot is refused.
				String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				// 拒绝这次输入（返回空串），保留原内容
				return text.matches("(\\d+(\\.\\d{0,2})?)?") ? null : "";
			}
		} });
	}

	////////////////////////////// 网络图片 //////////////////////////////

	// 内存缓存，占可用内存的 1/8，以图片地址为键
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		// Sizes are counted in KB to match the capacity, which is one eighth of the maximum heap
		// in KB. For example, a 256 MB heap allows 32768 KB of pictures.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	/**
	 * At most three pictures download at once, and further requests wait in the pool's queue.
	 */
	private static final ExecutorService mImageThreads = Executors.newFixedThreadPool(3);
	/**
	 * The last address asked for each view (main thread only), so a recycled list row does not
	 * get the picture of the row it showed before.
	 */
	private static final Map<ImageView, String> mImageUrls = new WeakHashMap<ImageView, String>();

	public static void setNetImage(Context context, String url, View parent, int id) {
		setNetImage(context, url, (ImageView) parent.findViewById(id));
	}

	/**
	 * 从缓存或网络加载图片，下载在后台线程，完成后在主线程设置到控件上
	 */
	public static void setNetImage(Context context, final String url, final ImageView iv) {
		// An empty address drops the view's pending address, so a download still running for it is
		// not shown. The view keeps its current picture.
		if (TextUtils.isEmpty(url)) {
			mImageUrls.remove(iv);
			return;
		}
		// The address is recorded before the cache check, so the newest request wins even if an
		// earlier download finishes later.
		mImageUrls.put(iv, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		// The Handler is bound to the main looper, so the picture is set on the UI thread
		// whichever pool thread runs the download.
		final Handler handler = new Handler(Looper.getMainLooper());
		mImageThreads.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = loadBitmap(url);
				// A failed download leaves the view unchanged and caches nothing, so a later call
				// tries again.
				if (bm == null) {
					return;
				}
				mMemoryCache.put(url, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the picture when the view has since been given another address or
						// cleared, for example a list row reused for a different item.
						if (url.equals(mImageUrls.get(iv))) {
							iv.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null on any exception, including connection failures and timeouts of 8 seconds for
	 * connecting and for reading. decodeStream also returns null for data it cannot decode.
	 */
	private static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e("image " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片换了之后去掉旧地址的缓存
	 */
	public static void removeBitmapFromMemCache(String url) {
		if (url != null) {
			mMemoryCache.remove(url);
		}
	}

	////////////////////////////// 屏幕 //////////////////////////////

	public static int dpToPx(Context context, double dp) {
		// Adding 0.5 before truncating rounds a positive value to the nearest pixel. For example,
		// 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	////////////////////////////// 时间 //////////////////////////////

	public static String getCurrentTime(String pattern) {
		// A new formatter is made on each call and uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成友好时间（今天 HH:mm、昨天、前天、MM-dd HH:mm）
	 */
	public static String getDisplayTime(String time) {
		return FriendlyDate.friendlyTime(time);
	}

	/**
	 * 按 fromPattern 解析，再按 toPattern 输出；解析不了时原样返回
	 */
	public static String getDisplayTime(String time, String fromPattern, String toPattern) {
		try {
			// Only parse failures fall back to the input, and a malformed pattern still throws.
			// For example, parsing with HH:mm:ss and printing with HH:mm drops the seconds.
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成秒数，解析不了时为 0
	 */
	public static int getIntSeconds(String time) {
		// A null from FriendlyDate.toDate counts as unparseable and gives 0. Otherwise the result
		// is seconds since the epoch.
		Date date = FriendlyDate.toDate(time);
		return date == null ? 0 : (int) (date.getTime() / 1000);
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm:ss" 时间之间相隔的分钟数（end - start），解析不了时为 0
	 */
	public static long getMinutesBetween(String start, String end) {
		Date d1 = FriendlyDate.toDate(start);
		Date d2 = FriendlyDate.toDate(end);
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Integer division truncates toward zero, so 90 seconds gives 1 and minus 90 seconds gives
		// -1. An end before the start gives a negative count.
		return (d2.getTime() - d1.getTime()) / 60000;
	}

	////////////////////////////// JSON //////////////////////////////

	/**
	 * JSON 对象字符串转成一行数据，值都是字符串；不是 JSON 对象时返回空行
	 */
	public static MyRow getRow(String json) {
		try {
			// Bad JSON or input that is not an object is logged and yields an empty row instead of
			// an exception.
			return toRow(new JSONObject(json));
		} catch (JSONException e) {
			Log.e("getRow: " + e);
			return new MyRow();
		}
	}

	/**
	 * JSON 数组字符串转成列表；不是 JSON 数组时返回空列表
	 */
	public static MyData getList(String json) {
		MyData data = new MyData();
		try {
			// If an element is not an object, the exception ends the loop and the rows added
			// before it are returned.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				data.add(toRow(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e("getList: " + e);
		}
		return data;
	}

	private static MyRow toRow(JSONObject object) throws JSONException {
		MyRow row = new MyRow();
		Iterator<?> iterator = object.keys();
		while (iterator.hasNext()) {
			// getString turns every value into text, so numbers, booleans and nested objects or
			// arrays are stored as their JSON string form.
			String key = iterator.next().toString();
			row.put(key, object.getString(key));
		}
		return row;
	}

	////////////////////////////// 校验 //////////////////////////////

	/**
	 * 手机号：1 开头，第二位 3-9，共 11 位
	 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit, so spaces, dashes or a country prefix make the
		// result false.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 邮编：6 位数字
	 */
	public static boolean isZipNO(String zip) {
		return zip != null && zip.matches("\\d{6}");
	}

	////////////////////////////// 其它 //////////////////////////////

	/**
	 * 当前系统版本是否不低于 apiLevel
	 */
	public static boolean isMethodCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * 播放 res/raw 中的一段声音，播完释放
	 */
	public static void playSounds(Context context, int rawId) {
		// create 失败时返回 null（例如声音文件无法解码）
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		// The player releases itself when playback ends. No reference is kept, so the sound cannot
		// be stopped early from here.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
