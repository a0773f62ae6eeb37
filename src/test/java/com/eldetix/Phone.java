package com.eldetix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.Connect;
import com.eldetix.stub.StubServer;
import com.eldetix.util.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The tests' helper: plays the phone's part where Robolectric does not (builds the activity a screen
 * started, starts the service it started), waits for the server's answers and runs the main looper.
 */
public final class Phone {
	private Phone() {
	}

	/** MyAsyncTasks started and not yet handed back; a new count for each test */
	private static AtomicInteger sPending = new AtomicInteger();

	/** Fresh start: the stand-in running, the permission granted, no login left from another test. */
	public static void boot() throws Exception {
		StubServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The static userInfoVo is set back to null so each test starts logged out; setAccessible
		// lets reflection reach it whatever its access.
		Field f = UserInfoVo.class.getDeclaredField("userInfoVo");
		f.setAccessible(true);
		f.set(null, null);
		// AsyncTask's own serial executor, counting the tasks: settle() waits for a task a busy machine
		// has not begun to run yet
		final AtomicInteger pending = new AtomicInteger();
		// A fresh counter per test; a task left over from an earlier test decrements its own old
		// counter, so it cannot skew this test's count.
		sPending = pending;
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before it is queued, so settle() sees the task as pending even while it
			// waits behind others on the serial executor.
			pending.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// In finally so a task that throws still counts down; otherwise settle() would
					// spin until its 15 s limit.
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Logs in through LoginActivity, as a user does; returns the finished login screen. */
	public static LoginActivity login(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		settle();
		return login;
	}

	/** Registers a new user (password 123456) over the app's own Connect calls, as RegistActivity does. */
	public static void register(String mobile) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new Connect(app, "sendSMS").sendSMS("?mobile=" + mobile + "&type=1");
		new Connect(app, "checkCaptcha").checkCaptcha("?mobile=" + mobile + "&type=1&messageCode=" + StubServer.smsCode(mobile, "1"));
		if (!Result.CODE_SUCCESS.equals(new Connect(app, "registerUserInfo").registerUserInfo("?mobile=" + mobile + "&password=123456").resultCode)) {
			throw new AssertionError("not registered: " + mobile);
		}
	}

	/** Waits until MyAsyncTask's background work is done and its answers are handed to the screens. */
	public static void settle() {
		// The serial executor runs each task on this pool, so its active count and queue are
		// checked as well.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		// Quiet must hold for three rounds in a row (about 60 ms): an answer handed to a screen
		// may start the next task, and a single quiet glance could fall between the two. After 15
		// s it returns without failing and leaves that to the test's assertions.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = sPending.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			sleep(20);
		}
		// Delivers whatever the last task posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (running the main looper) until the condition holds, e.g. a push has arrived. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Returns false after 10 s rather than throwing; the caller asserts.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	/** Lets the main looper's clock run on (posted delays, count-downs). */
	public static void idleFor(long millis) {
		// Moves the looper's scheduled clock; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger on the view from (x1, y1) to (x2, y2) in its coordinates, in small moves, then lifted. */
	public static void drag(View view, float x1, float y1, float x2, float y2) {
		// One move per 10 px along the longer axis, plus one so a zero-length drag still moves.
		// E.g. (0,0) to (95,30): 95 / 10 + 1 = 10 moves, 10 ms apart.
		int steps = (int) Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10 + 1;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
		}
		// Lifted 10 ms after the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, x2, y2, 0));
		// Runs what the view posted on release, such as a fling or a delayed click.
		idleFor(500);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, to visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that the given one started last, as the activity manager would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Consumes the intent; a second call returns the one started before it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		// The intent must name its component; only explicit intents can be built here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A finished screen's result goes back to the screen that started it for a result, which comes to the front. */
	public static void back(Activity child, Activity parent) {
		// The child's own starting intent is what matches the result to the parent's request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		resume(parent);
	}

	/** The screen comes to the front again (onPause, onResume), as when the screen it started finishes. */
	public static void resume(Activity activity) {
		// Paused before resumed, as when a screen on top finishes.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		settle();
	}

	/** Creates and starts the service the context started last (PushService), as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T startedService() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			// Unlike next(), no started service gives null rather than an error.
			return null;
		}
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Start flags 0 and start id 1, as for a first start.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	/**
	 * The gallery or camera (the phone's part): answers the picture picker the screen started last and returns the picture. A crop
	 * request gets the picture where its EXTRA_OUTPUT says; a plain pick gets a uri whose provider row
	 * names the file in column 1, the _data column.
	 */
	public static File pick(Activity screen, int color) throws Exception {
		Intent started = shadowOf(screen).getNextStartedActivity();
		// A chooser carries the real request in EXTRA_INTENT.
		Intent ask = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
		Uri out = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A crop request is answered by writing to its EXTRA_OUTPUT path; a plain pick gets a new
		// temp file.
		final File file = picture(out != null ? new File(out.getPath()) : File.createTempFile("picture", ".jpg"), color);
		// The uri holds the file's path, so each picture has its own cursor.
		Uri uri = Uri.parse("content://gallery" + file.getPath());
		shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return column == 1 ? file.getPath() : null;
			}

			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 1 : -1;
			}

			public int getColumnIndexOrThrow(String column) {
				if (!MediaStore.Images.Media.DATA.equals(column)) {
					throw new IllegalArgumentException(column);
				}
				return 1;
			}

			public void close() {
			}
		});
		// Answered with the started intent, the chooser if there was one, since that is what the
		// screen's request code belongs to.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
		Phone.settle();
		return file;
	}

	/**
	 * A file manager or cloud gallery answers the picture picker: its row has _id, _display_name and _data (the
	 * file's path; no such column when file is null).
	 */
	public static void pickFromProvider(Activity screen, final File file) {
		Intent started = shadowOf(screen).getNextStartedActivity();
		// nanoTime makes the uri different on each call.
		Uri uri = Uri.parse("content://files/" + System.nanoTime());
		// "-" stands in for _data, so looking up _data gives -1 or throws, like a provider without
		// that column.
		final List<String> columns = Arrays.asList("_id", "_display_name", file == null ? "-" : MediaStore.Images.Media.DATA);
		shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return columns.indexOf(column);
			}

			public int getColumnIndexOrThrow(String column) {
				if (!columns.contains(column)) {
					throw new IllegalArgumentException(column);
				}
				return columns.indexOf(column);
			}

			public String getString(int column) {
				return column == 0 ? "31" : column == 1 ? "IMG_0031.jpg" : file.getPath();
			}

			public void close() {
			}
		});
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
		settle();
	}

	/** Writes a one-colour JPEG picture to the file (the phone's /sdcard made first: the app writes there by name). */
	public static File picture(File file, int color) throws Exception {
		new File("/sdcard").mkdirs();
		// Removed when the test JVM exits.
		file.deleteOnExit();
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		return file;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt is set again for the caller; the waiting loops still run to their own
			// limits.
			Thread.currentThread().interrupt();
		}
	}
}
