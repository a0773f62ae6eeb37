/*
 * Drives the account screens end to end under Robolectric, with a static counter, sSerial, that is
 * never reset. Each test calls Phone.boot, opens screens with Phone.start and follows them with
 * Phone.next, and calls Phone.settle after any click that waits on the server before it asserts.
 * The private helpers type into EditTexts, fill and commit the register/reset form, and run a full
 * SMS registration so that later steps can log in with it. Results are read from the UserInfoVo
 * singleton, from the services the application shadow records as started or stopped, and from the
 * latest toast.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.fragment.HallFragment;
import com.eldetix.fragment.MineFragment;
import com.eldetix.mine.RegistShopActivity;
import com.eldetix.mqtt.PushService;
import com.eldetix.setting.SettingsActivity;
import com.eldetix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register with an SMS code, reset the password, log out and forced offline. */
@RunWith(AppTestRunner.class)
public class AccountTest {
	/**
	 * Only freshMobile increments this counter, and nothing resets it between tests, so each
	 * number made in one JVM run gets its own suffix.
	 */
	private static int sSerial;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test starts from Phone.boot. The application is kept for building intents, reading
		// started or stopped services and looking up UserInfoVo.
		Phone.boot();
		app = RuntimeEnvironment.getApplication();
	}

	/** A phone number nobody has registered yet */
	private static String freshMobile() {
		// Builds an 11-digit number from "137", the last four digits of the clock and the counter
		// padded to four digits. For example, a clock ending in 4821 with the third call gives
		// "13748210003".
		return String.format("137%04d%04d", System.currentTimeMillis() % 10000, ++sSerial);
	}

	/**
	 * Assumes the view behind id is an EditText; the cast throws otherwise.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills RegistActivity / FetchPasswordActivity (same layout) and commits */
	private static void fill(Activity a, String mobile, String code, String password1, String password2) {
		// All four fields are overwritten on every call, even with blanks, so one activity can be
		// refilled for each validation case.
		type(a, R.id.register_telephone, mobile);
		type(a, R.id.register_verify_code, code);
		type(a, R.id.register_password1, password1);
		type(a, R.id.register_password2, password2);
		a.findViewById(R.id.register_commit).performClick();
		// Settles the server round trip so that any toast or next activity is in place before the
		// caller asserts.
		Phone.settle();
	}

	/** Registers through RegistActivity with the code the stand-in sent; returns the LoginActivity it opens */
	private static LoginActivity register(String mobile, String password) throws Exception {
		// Starts RegistActivity directly instead of going through LoginActivity, since only the
		// account it creates matters to the caller.
		RegistActivity regist = Phone.start(RegistActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
		type(regist, R.id.register_telephone, mobile);
		// The code has to be sent before smsCode can read it back for this number. "1" goes with
		// codes sent from RegistActivity, and "2" with codes sent from FetchPasswordActivity.
		regist.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		fill(regist, mobile, StubServer.smsCode(mobile, "1"), password, password);
		// Phone.next gives back the activity that the commit started, which the return type
		// expects to be a LoginActivity.
		return Phone.next(regist);
	}

	private static String text(Activity a, int id) {
		// getText returns a CharSequence, so toString is needed for assertEquals against a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void logInFromTheMeTab() throws Exception {
		// MainActivity is started without a login, so checking the Me tab opens LoginActivity
		// instead of switching the fragment.
		MainActivity main = Phone.start(MainActivity.class, new Intent(app, MainActivity.class));
		((RadioButton) main.findViewById(R.id.index_mine)).setChecked(true);
		// The login intent is kept so that its result can be handed back to main further down.
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Phone.start(LoginActivity.class, toLogin);
		type(login, R.id.login_account, "13800000002");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login).performClick();
		Phone.settle();

		assertTrue(login.isFinishing());
		// A successful login starts PushService.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		UserInfoVo vo = UserInfoVo.getInstance(app);
		assertTrue(vo.isLogged);
		assertEquals("2", vo.userPid);
		assertEquals("100002", vo.baoChengId);
		// Only true if the friend list was loaded during this login.
		assertTrue(Operator.isMyFriend("1"));

		// Hands the login's result code back to main as the system would; the fragment switch
		// below depends on it.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		Phone.settle();
		assertTrue(main.getFragment(R.id.fragment_middle) instanceof MineFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.index_mine)).isChecked());
		// The expected name includes the trailing space the screen puts after it.
		assertEquals("墨香阁 ", text(main, R.id.tv_name));
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() throws Exception {
		String mobile = freshMobile();
		LoginActivity login = Phone.start(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.login_register).performClick();
		RegistActivity regist = Phone.next(login);
		type(regist, R.id.register_telephone, mobile);
		regist.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		// Right after a send, the send button stays disabled.
		assertFalse(regist.findViewById(R.id.register_send_code).isEnabled());

		// The password contains & and +, so the later login with the same text succeeds only if
		// both characters reach the server unchanged.
		fill(regist, mobile, StubServer.smsCode(mobile, "1"), "abc&12+3", "abc&12+3");
		LoginActivity again = Phone.next(regist);
		// The LoginActivity that registration opens is already filled in with the new number.
		assertEquals(mobile, text(again, R.id.login_account));
		type(again, R.id.login_password, "abc&12+3");
		again.findViewById(R.id.login).performClick();
		Phone.settle();
		assertTrue(again.isFinishing());
		assertEquals(mobile, UserInfoVo.getInstance(app).telephone);

		// the next start logs in again with the kept password
		Phone.start(SplashActivity.class, new Intent(app, SplashActivity.class));
		// Settles so that SplashActivity's automatic login with the stored password has finished
		// before isLogged is read.
		Phone.settle();
		assertTrue(UserInfoVo.getInstance(app).isLogged);
	}

	@Test
	public void shopRegistrationChecksTheNumberThenOpensRegister() throws Exception {
		// A number from freshMobile is not registered, so the shop check passes and RegistActivity
		// opens.
		String mobile = freshMobile();
		RegistShopActivity shop = Phone.start(RegistShopActivity.class, new Intent(app, RegistShopActivity.class));
		type(shop, R.id.regist_edit_phone, mobile);
		shop.findViewById(R.id.registe_button_next).performClick();
		Phone.settle();
		RegistActivity regist = Phone.next(shop);
		// RegistActivity receives the checked number already typed in.
		assertEquals(mobile, text(regist, R.id.register_telephone));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String mobile = freshMobile();
		// register ends on a LoginActivity, which is where the forgotten-password link is.
		LoginActivity login = register(mobile, "old123");
		login.findViewById(R.id.find_pwd).performClick();
		FetchPasswordActivity fetch = Phone.next(login);
		type(fetch, R.id.register_telephone, mobile);
		fetch.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		// Uses the code that smsCode gives back for the second argument "2", matching a send from
		// FetchPasswordActivity.
		fill(fetch, mobile, StubServer.smsCode(mobile, "2"), "new&45+6", "new&45+6");

		LoginActivity again = Phone.next(fetch);
		assertEquals(mobile, text(again, R.id.login_account));
		// Phone.login returns the LoginActivity it used; one that is not finishing means the login
		// was refused.
		assertFalse(Phone.login(mobile, "old123").isFinishing());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.login(mobile, "new&45+6").isFinishing());
	}

	@Test
	public void logOutFromSettings() throws Exception {
		// Logs in first so that checking the Me tab shows MineFragment instead of starting
		// LoginActivity.
		Phone.login("13800000003", "123456");
		MainActivity main = Phone.start(MainActivity.class, new Intent(app, MainActivity.class));
		((RadioButton) main.findViewById(R.id.index_mine)).setChecked(true);
		Phone.settle();
		// On the Me tab, the right title text opens SettingsActivity.
		main.findViewById(R.id.title_right_text).performClick();
		SettingsActivity settings = Phone.next(main);
		settings.findViewById(R.id.btn_exit).performClick();
		Phone.settle();

		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Logging out stops PushService, and UserInfoVo is cleared down to userPid.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(UserInfoVo.getInstance(app).isLogged);
		assertNull(UserInfoVo.getInstance(app).userPid);
		// The exit leaves the user on MainActivity with the hall tab selected.
		MainActivity back = Phone.next(settings);
		assertTrue(((RadioButton) back.findViewById(R.id.index_dating)).isChecked());
		assertTrue(back.getFragment(R.id.fragment_middle) instanceof HallFragment);
	}

	@Test
	public void loggedInElsewhereForcesOffline() throws Exception {
		String mobile = freshMobile();
		// The account is registered first, then logged in, so a new userPid is the target of the
		// push.
		register(mobile, "abc123");
		Phone.login(mobile, "abc123");
		String me = UserInfoVo.getInstance(app).userPid;
		// Keeps the running service instance so that its onDestroy can be called by hand at the
		// end.
		PushService push = Phone.startedService();
		// The notice is only sent once the service has broadcast ACTION_CONNECTED, so it has a
		// connection to arrive on.
		assertTrue(Phone.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> PushService.ACTION_CONNECTED.equals(i.getAction()))));

		StubServer.pushLoggedInElsewhere(me);
		// The offline screen is started by the push handling, not by a click, so the test polls
		// until an activity start is recorded.
		assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The logged-in-elsewhere notice opens OfflineActivity with type "6". The type "7" test
		// below shows the other behaviour.
		assertEquals("6", intent.getStringExtra("type"));
		OfflineActivity offline = Phone.start(OfflineActivity.class, intent);
		offline.findViewById(R.id.offline_button).performClick();
		Phone.settle();
		// The stop is only recorded by the shadow, so onDestroy is called directly to run the
		// service's teardown before the next test.
		push.onDestroy();

		assertFalse(UserInfoVo.getInstance(app).isLogged);
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		MainActivity main = Phone.next(offline);
		assertTrue(((RadioButton) main.findViewById(R.id.index_dating)).isChecked());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void offlineNoticeType7ReloadsMainAndKeepsTheLogin() throws Exception {
		Phone.login("13800000003", "123456");
		// Type "7" is given straight in the intent; here the user stays logged in.
		OfflineActivity offline = Phone.start(OfflineActivity.class, new Intent(app, OfflineActivity.class).putExtra("type", "7"));
		assertEquals(app.getString(R.string.offline_new), text(offline, R.id.offline_msg));
		assertEquals("知道啦！", text(offline, R.id.offline_button));
		// No settle is needed because the started intent is read from the activity's shadow right
		// away.
		offline.findViewById(R.id.offline_button).performClick();

		Intent intent = shadowOf(offline).getNextStartedActivity();
		// Type "7" asks MainActivity to reload through the "reload" extra instead of logging out.
		assertEquals("yes", intent.getStringExtra("reload"));
		assertTrue(UserInfoVo.getInstance(app).isLogged);
	}

	@Test
	public void refusedLoginShowsWhyAndClosingGoesBackToTheHall() throws Exception {
		MainActivity main = Phone.start(MainActivity.class, new Intent(app, MainActivity.class));
		((RadioButton) main.findViewById(R.id.index_weidao)).setChecked(true);
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Phone.start(LoginActivity.class, toLogin);

		// A 10-digit account is refused before any request, so the toast is there without a
		// settle.
		type(login, R.id.login_account, "1380000000");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login).performClick();
		assertEquals(app.getString(R.string.verify_fail), ShadowToast.getTextOfLatestToast());

		// This account has the right format, so the request goes out and the server's refusal
		// shows after the settle.
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login).performClick();
		Phone.settle();
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(UserInfoVo.getInstance(app).isLogged);

		// Closing the login screen gives main a result it answers by going back to the hall tab,
		// not to the tab that asked for the login.
		login.findViewById(R.id.title_right_image).performClick();
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertTrue(((RadioButton) main.findViewById(R.id.index_dating)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.index_weidao)).isChecked());
	}

	@Test
	public void registerChecksNumberCodeAndPasswordsBeforeSending() throws Exception {
		String mobile = freshMobile();
		RegistActivity regist = Phone.start(RegistActivity.class, new Intent(app, RegistActivity.class));
		// Sending a code with an empty number shows a dialog instead of a toast.
		regist.findViewById(R.id.register_send_code).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		type(regist, R.id.register_telephone, mobile);
		regist.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		String code = StubServer.smsCode(mobile, "1");

		// Each row holds number, code, password, repeated password and the expected toast. The
		// rows test, in order, the number format, an empty code, a 5-character password (while 6
		// characters such as "abc123" pass) and two passwords that differ.
		String[][] cases = { { "1234567890", code, "abc123", "abc123", "请输入正确的手机号码" },
				{ mobile, "", "abc123", "abc123", "验证码为空" },
				{ mobile, code, "abc12", "abc12", "密码长度不符合要求" },
				{ mobile, code, "abc123", "abc124", "两次输入密码不一致" } };
		// Every row refills all four fields, so one row's values do not leak into the next.
		for (String[] c : cases) {
			fill(regist, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// a wrong code: the stand-in refuses it (Connect blanks checkCaptcha's message), no account is made
		fill(regist, mobile, "x" + code, "abc123", "abc123");
		// A refused code opens no login screen.
		assertNull(shadowOf(regist).getNextStartedActivity());
		// A login with the intended password still fails, which shows no account was created.
		assertFalse(Phone.login(mobile, "abc123").isFinishing());
	}

	@Test
	public void resetChecksThePasswordsAfterTheCode() throws Exception {
		String mobile = freshMobile();
		// The registration is kept under the old password so the end can check that it survived.
		register(mobile, "old123");
		FetchPasswordActivity fetch = Phone.start(FetchPasswordActivity.class, new Intent(app, FetchPasswordActivity.class));
		type(fetch, R.id.register_telephone, mobile);
		fetch.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		String code = StubServer.smsCode(mobile, "2");

		// Here the code is valid, and the password checks still refuse 5 characters and then
		// passwords that differ.
		fill(fetch, mobile, code, "new45", "new45");
		assertEquals("密码长度不符合要求", ShadowToast.getTextOfLatestToast());
		fill(fetch, mobile, code, "new456", "new457");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither attempt left FetchPasswordActivity.
		assertNull(shadowOf(fetch).getNextStartedActivity());
		// Since no reset happened, the old password still logs in.
		assertTrue(Phone.login(mobile, "old123").isFinishing());
	}

	@Test
	public void shopRegistrationRefusesABadOrTakenNumber() throws Exception {
		RegistShopActivity shop = Phone.start(RegistShopActivity.class, new Intent(app, RegistShopActivity.class));
		// A number starting with 12 is refused before any request.
		type(shop, R.id.regist_edit_phone, "12800000001");
		shop.findViewById(R.id.registe_button_next).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// A seeded, already registered number passes the format check and is refused by the server
		// after the settle.
		type(shop, R.id.regist_edit_phone, "13800000001");
		shop.findViewById(R.id.registe_button_next).performClick();
		Phone.settle();
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// Neither refusal opens RegistActivity.
		assertNull(shadowOf(shop).getNextStartedActivity());
	}
}
