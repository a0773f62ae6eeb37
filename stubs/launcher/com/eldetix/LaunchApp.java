package com.eldetix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.eldetix.stub.StubServer;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start, as the phone does it: mvn -q test -Dtest=LaunchApp [-Dlaunch.seconds=3] [-Dlaunch.hops=3]
 * Starts the backend stand-in, launches the manifest's MAIN/LAUNCHER activity, builds each activity it
 * starts (Robolectric's activity manager does not) and saves target/screenshots/launch-*.png.
 * Not matched by surefire's default includes, so plain `mvn test` skips it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
		if (launchers.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
		intent.setClassName(app, launchers.get(0).activityInfo.name);
		long seconds = Long.getLong("launch.seconds", 3);
		int hops = Integer.getInteger("launch.hops", 3);
		for (int i = 0; i < hops && intent != null; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// the phone keeps running: let timers fire and the server's answers arrive
			for (long t = 0; t < seconds * 10; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			File shot = Screenshots.save(activity, new File("target/screenshots/launch-" + i + "-" + cls.getSimpleName() + ".png"));
			System.out.println("LAUNCHED " + cls.getName() + " -> " + shot.getAbsolutePath());
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				// a page the user swipes through (WelcomeActivity): to the last page, then its button
				ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
				if (pager != null && pager.getAdapter() != null) {
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					shadowOf(Looper.getMainLooper()).idle();
					Button button = find(activity.getWindow().getDecorView(), Button.class);
					if (button != null) {
						button.performClick();
						intent = shadowOf(activity).getNextStartedActivity();
					}
				}
			}
			if (intent != null && intent.getComponent() == null) {
				System.out.println("LAUNCHED next intent has no component: " + intent);
				intent = null;
			}
		}
	}

	/** The first shown view of that type under root. */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
