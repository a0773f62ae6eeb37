/*
 * Checks the settings screen, reached through settings() as a logged-in user, and the
 * HelperActivity pages opened from it and from the message tab. The first test puts 2048 bytes in
 * the cache folder, checks the shown size and its clearing, then the update check with no update
 * and with a published version whose file is not a package, publishing version 1 again at the end.
 * The second checks each page's loaded URL, whether its share button shows and the share dialog's
 * title and text. find() searches a dialog's views for one showing a given text.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldetix.setting.HelperActivity;
import com.eldetix.setting.SettingsActivity;
import com.eldetix.stub.StubServer;
import com.eldetix.util.IosAlertView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: cache, update check; in-app pages and their share. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
	/**
	 * Every in-app page's URL is this base plus the page's name, e.g. PAGES + "bcMail.do".
	 */
	private static final String PAGES = "http://m.auction.example/app/staticPage/";

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void settingsClearTheCacheAndCheckForANewerVersion() throws Exception {
		// the phone's cache folder, as the code names it, holding 2 KB
		File http = new File("/sdcard/Android/data/com.eldetix/cache/http");
		http.mkdirs();
		// Emptied first, so the shown size counts only the file written next.
		for (File f : http.listFiles())
			f.delete();
		// 2048 bytes shows as "2.00KB": 2048 / 1024 = 2, with two decimals.
		Files.write(new File(http, "page").toPath(), new byte[2048]);

		SettingsActivity settings = settings();
		assertEquals("2.00KB", text(settings, R.id.tv_cache));
		settings.findViewById(R.id.layout_cache).performClick();
		// Clearing finishes within the click: the text and the folder are checked with no settle
		// in between.
		assertEquals("0.00KB", text(settings, R.id.tv_cache));
		assertEquals(0, http.list().length);

		// the screen does not wait for the check: its answer comes when the server's does
		ShadowToast.reset();
		settings.findViewById(R.id.layout_leve).performClick();
		// Nothing yet right after the click: the check's answer has not arrived.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.waitFor(() -> "您的软件已是最新版本，不需要更新！".equals(ShadowToast.getTextOfLatestToast())));

		// a newer version whose file is no signed package: shown, downloaded, then refused
		StubServer.publishUpdate("2", "修复了已知问题", "not a package".getBytes());
		// Storage is marked mounted so the download is attempted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.layout_leve).performClick();
		assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IosAlertView));
		Dialog notice = ShadowDialog.getLatestDialog();
		View root = notice.getWindow().getDecorView();
		assertTrue(find(root, "修复了已知问题") != null);
		// 后台更新 starts the download, which shows a dialog holding the progress bar read next.
		find(root, "后台更新").performClick();
		ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress);
		assertTrue(Phone.waitFor(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast())));
		// A progress above 0 shows bytes arrived before the file was refused.
		assertTrue(progress.getProgress() > 0);
		// The refused file is not left in the download folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/eldetix.apk").exists());
		StubServer.publishUpdate("1", "已是最新版本", null); // the other tests' starts see no update
	}

	@Test
	public void pagesLoadInTheWebViewAndTheTwoNamedPagesShare() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.layout_presentation).performClick();
		HelperActivity intro = Phone.next(settings);
		assertEquals("功能介绍", text(intro, R.id.title_middle_text));
		// The intro page loads its URL and shows no share button.
		assertEquals(PAGES + "liveRoomHelpPage.do", shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl());
		assertFalse(intro.findViewById(R.id.title_right_text).isShown());

		settings.findViewById(R.id.layout_twocode).performClick();
		HelperActivity qr = Phone.next(settings);
		qr.findViewById(R.id.title_right_text).performClick();
		assertEquals("云端拍卖", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The share text is a fixed sentence followed by the page's URL.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("首家艺术品拍卖交流平台" + PAGES + "codeDownloadPage.do"));

		// the first letter of the 消息 tab: its page answers, and it shares
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.index_weidao).performClick();
		Phone.settle();
		((ListView) main.findViewById(R.id.weidao_dexin_listview)).performItemClick(null, 0, 0);
		HelperActivity letter = Phone.next(main);
		String page = shadowOf((WebView) letter.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(PAGES + "bcMail.do", page);
		// Opening the loaded URL answers 200, so the page exists.
		assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
		assertEquals("分享", text(letter, R.id.title_right_text));
		assertTrue(letter.findViewById(R.id.title_right_text).isShown());
		letter.findViewById(R.id.title_right_text).performClick();
		assertEquals("来自云端的信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Logged in, MainActivity's 我的 tab, then 设置 */
	private static SettingsActivity settings() throws Exception {
		// Logs in again on every call; each test calls settings() once.
		Phone.login("13800000003", "123456");
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.index_mine).performClick();
		Phone.settle();
		main.findViewById(R.id.title_right_text).performClick();
		// The title button on the 我的 tab started the settings screen, which next() builds.
		return Phone.next(main);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view under root showing exactly this text */
	private static View find(View root, String text) {
		// Buttons are TextViews too, so a button is found by its label.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth first in child order; the first match is returned, and null if the subtree
				// has none.
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
