/*
 * End-to-end Robolectric tests of the profile, receipt-address and V-certification screens, driven
 * through the Phone helper as a user would tap them. Each test starts from Phone.boot, and most
 * create and log in a fresh user through mine() before walking the screens with Phone.next and
 * Phone.back. Results are checked in three places: on screen, in the UserInfoVo singleton, or by
 * reading an uploaded picture back over its URL. The area and save helpers drive
 * CitySelectActivity and the address form. The validation tests loop over tables of input paired
 * with the toast they must raise, and StubServer.unreachable is used to cut the network mid-test.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.cityselect.CitySelectActivity;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mine.AddressList;
import com.eldetix.mine.ApplyCertificationActivity;
import com.eldetix.mine.IdUploadActivity;
import com.eldetix.mine.MineAddressList;
import com.eldetix.mine.PersonInfoMainActivity;
import com.eldetix.mine.ReAddressActivity;
import com.eldetix.mine.RenameActivity;
import com.eldetix.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, receipt addresses, V certification; the address form's and the ID number's checks. */
@RunWith(AppTestRunner.class)
public class MineInfoTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from the state Phone.boot sets up rather than
		// from what an earlier test left behind.
		Phone.boot();
	}

	/** Picks province, city and district in CitySelectActivity from the address screen's area row. */
	private static void area(ReAddressActivity re, String... names) throws Exception {
		// The area row opens CitySelectActivity, which is then taken as the next screen.
		re.findViewById(R.id.tv_area).performClick();
		CitySelectActivity city = Phone.next(re);
		ListView list = (ListView) city.findViewById(R.id.lv_city);
		// The adapter is read again for every name, because a click moves the list one level down
		// (province, then city, then district), so each name is matched against the items of the
		// level shown at that moment.
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(list.getAdapter().getItem(i))) {
					list.performItemClick(null, i, i);
				}
			}
		}
		// Returns to the address screen carrying the picked area.
		Phone.back(city, re);
	}

	/** Fills the address form (the area is picked separately) and taps 保存. */
	private static void save(ReAddressActivity re, String name, String tel, String street, String zip) {
		((EditText) re.findViewById(R.id.et_person)).setText(name);
		((EditText) re.findViewById(R.id.et_phone)).setText(tel);
		((EditText) re.findViewById(R.id.et_address)).setText(street);
		((EditText) re.findViewById(R.id.et_yzbm)).setText(zip);
		re.findViewById(R.id.title_right_text).performClick();
		// Lets the save request finish and its toast or finish() happen before the caller asserts.
		Phone.settle();
	}

	private static String text(Activity screen, int id) {
		// Trimmed, so assertions are not thrown off by spaces around the shown text.
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Counter mixed into each new mobile number, so two users made within the same millisecond
	 * still differ.
	 */
	private static int sSerial;

	/** Registers and logs in a new user and opens 我的. */
	private static MainActivity mine() throws Exception {
		// Three digits of 136, four from the clock and four from the counter make 11 digits; at a
		// clock ending in 4321 the first call gives 13643210001.
		String mobile = String.format("136%04d%04d", System.currentTimeMillis() % 10000, ++sSerial);
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		MainActivity main = Phone.start(MainActivity.class, new Intent());
		main.findViewById(R.id.index_mine).performClick();
		Phone.settle();
		return main;
	}

	@Test
	public void editMyProfile() throws Exception {
		MainActivity main = mine();
		main.findViewById(R.id.layout_personInfo).performClick();
		PersonInfoMainActivity person = Phone.next(main);
		Phone.settle();

		person.findViewById(R.id.layout_name).performClick();
		RenameActivity rename = Phone.next(person);
		((EditText) rename.findViewById(R.id.et_name)).setText("听雨轩");
		rename.findViewById(R.id.title_right_text).performClick();
		Phone.back(rename, person);

		person.findViewById(R.id.layout_signature).performClick();
		rename = Phone.next(person);
		((EditText) rename.findViewById(R.id.et_name)).setText("只收老瓷");
		rename.findViewById(R.id.title_right_text).performClick();
		Phone.back(rename, person);

		person.findViewById(R.id.layout_sex).performClick();
		// The sex picker is a popup window, not an activity; rb2 is the choice later read back as
		// 女.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb2).performClick();
		Phone.settle();

		// The area of the profile is edited on ReAddressActivity, reusing its area row.
		person.findViewById(R.id.layout_area).performClick();
		ReAddressActivity area = Phone.next(person);
		area(area, "浙江省", "杭州市", "上城区");
		area.findViewById(R.id.title_right_text).performClick();
		Phone.back(area, person);

		person.findViewById(R.id.layout_head).performClick();
		Phone.pick(person, Color.RED); // the app uploads the crop and drops it: the same picture again to compare
		// A second red picture built the same way, to compare with what the server stored for the
		// head.
		byte[] head = Files.readAllBytes(Phone.picture(File.createTempFile("head", ".jpg"), Color.RED).toPath());
		person.findViewById(R.id.img_bg).performClick();
		Phone.pick(person, Color.BLUE);

		person.findViewById(R.id.title_left_image).performClick();
		Phone.back(person, main);
		assertEquals("听雨轩", text(main, R.id.tv_name));
		// headImg is read back over its URL: it must hold the red head picture, not the blue
		// background picked after it.
		try (InputStream in = new URL(UserInfoVo.getInstance(main).headImg).openStream()) {
			assertTrue(Arrays.equals(head, in.readAllBytes()));
		}

		// A new PersonInfoMainActivity loads the profile again, so these assertions check saved
		// values rather than the old screen's fields.
		person = Phone.start(PersonInfoMainActivity.class, new Intent());
		Phone.settle();
		assertEquals("女", text(person, R.id.tv_sex));
		assertEquals("浙江省杭州市上城区", text(person, R.id.tv_area));
		assertEquals("只收老瓷", text(person, R.id.tv_signature));

		// the signature cleared stays cleared
		person.findViewById(R.id.layout_signature).performClick();
		rename = Phone.next(person);
		((EditText) rename.findViewById(R.id.et_name)).setText("");
		rename.findViewById(R.id.title_right_text).performClick();
		Phone.back(rename, person);
		person = Phone.start(PersonInfoMainActivity.class, new Intent());
		Phone.settle();
		assertEquals("", text(person, R.id.tv_signature));
	}

	@Test
	public void manageReceiptAddresses() throws Exception {
		MainActivity main = mine();
		main.findViewById(R.id.layout_personInfo).performClick();
		PersonInfoMainActivity person = Phone.next(main);
		person.findViewById(R.id.layout_address).performClick();
		MineAddressList list = Phone.next(person);
		ListView lv = (ListView) list.findViewById(R.id.lv_address);

		list.findViewById(R.id.tv_add).performClick();
		ReAddressActivity re = Phone.next(list);
		area(re, "浙江省", "杭州市", "上城区");
		save(re, "周一", "13900001701", "河坊街1号", "310002");
		// A saved address closes the form.
		assertTrue(re.isFinishing());
		list.findViewById(R.id.tv_add).performClick();
		re = Phone.next(list);
		area(re, "江苏省", "南京市", "玄武区");
		save(re, "周二", "13900001702", "中山路2号", "210008");
		// Resuming the list makes it fetch the addresses again, so the two saved entries show.
		Phone.resume(list);
		assertEquals(2, lv.getCount());

		// 修改第二个地址，再设为默认
		lv.performItemClick(null, 1, 1);
		re = Phone.next(list);
		// Same person and number, new street; the row is edited, not duplicated.
		save(re, "周二", "13900001702", "中山路22号", "210008");
		Phone.resume(list);
		lv.performItemClick(null, 1, 1);
		re = Phone.next(list);
		re.findViewById(R.id.btn_default).performClick();
		Phone.settle();
		Phone.resume(list);
		// After the second address is made default, only its row shows the default marker.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_default).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_default).getVisibility());

		// 长按第一个地址，删除
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Phone.settle();
		assertEquals(1, lv.getCount());
		assertEquals("江苏省南京市玄武区中山路22号", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_address)).getText());

		// 订单选地址用的选择版
		AddressList choose = Phone.start(AddressList.class, new Intent().putExtra("source", "choose"));
		Phone.settle();
		((ListView) choose.findViewById(R.id.lv_address)).performItemClick(null, 0, 0);
		// In choose mode a tapped row ends the screen with RESULT_OK and hands the name and full
		// address back.
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("周二", shadowOf(choose).getResultIntent().getStringExtra("userName"));
		assertEquals("江苏省南京市玄武区中山路22号", shadowOf(choose).getResultIntent().getStringExtra("userAddress"));

		// 列表还没取到（网络断了）就按返回：带着原来选中的 id 返回
		StubServer.unreachable();
		choose = Phone.start(AddressList.class, new Intent().putExtra("source", "choose").putExtra("userAddressId", "1"));
		Phone.settle();
		Thread.sleep(2000); // 网络恢复了，列表还是没有
		choose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no list loaded, the back key ends the screen with result code 200 and the
		// userAddressId it was opened with, "1", as the id extra.
		assertEquals(200, shadowOf(choose).getResultCode());
		assertEquals("1", shadowOf(choose).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void addressChecksStopAtTheFirstBadField() throws Exception {
		ReAddressActivity re = Phone.start(ReAddressActivity.class, new Intent().putExtra("source", "新增"));
		// Each row has only one bad field, and the fields after it are valid, so the toast shows
		// the order of the checks: name, mobile, mobile format, area, street, postcode, postcode
		// format.
		String[][] cases = { { "周", "13900001801", "河坊街1号", "310002", "姓名不少于两个字符" },
				{ "周三", "", "河坊街1号", "310002", "请输入手机号码" },
				{ "周三", "12900001801", "河坊街1号", "310002", "请输入正确的手机号码" },
				{ "周三", "13900001801", "河坊街1号", "310002", "请选择地区" } };
		for (String[] c : cases) {
			save(re, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Only once an area is picked do the street and postcode checks come into play.
		area(re, "浙江省", "杭州市", "上城区");
		String[][] more = { { "周三", "13900001801", "河", "310002", "街道信息不少于两个字符" },
				{ "周三", "13900001801", "河坊街1号", "", "请输入邮政编码" },
				{ "周三", "13900001801", "河坊街1号", "3100", "请输入正确的邮政编码" } };
		for (String[] c : more) {
			save(re, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No case got through, so the form stays open.
		assertFalse(re.isFinishing());
	}

	@Test
	public void applyForVCertification() throws Exception {
		MainActivity main = mine();
		main.findViewById(R.id.img_vip).performClick();
		ApplyCertificationActivity apply = Phone.next(main);
		Phone.settle();
		// A fresh user starts as 普通会员.
		assertEquals("普通会员", text(apply, R.id.tv_statusType));

		apply.findViewById(R.id.layout_name).performClick();
		RenameActivity rename = Phone.next(apply);
		((EditText) rename.findViewById(R.id.et_name)).setText("周一");
		rename.findViewById(R.id.title_right_text).performClick();
		Phone.back(rename, apply);

		apply.findViewById(R.id.layout_uploading).performClick();
		IdUploadActivity upload = Phone.next(apply);
		((EditText) upload.findViewById(R.id.et_idcard)).setText("330106199003071236");
		// 先选反面，再选正面，正面又从文件管理器换了一张
		upload.findViewById(R.id.idCardImg1).performClick();
		// The back is picked first, then the front is picked twice, the second time from a content
		// provider.
		File back = Phone.pick(upload, Color.DKGRAY);
		upload.findViewById(R.id.idCardImg).performClick();
		Phone.pick(upload, Color.GRAY);
		upload.findViewById(R.id.idCardImg).performClick();
		File front = Phone.picture(File.createTempFile("picture", ".jpg"), Color.LTGRAY);
		Phone.pickFromProvider(upload, front);
		upload.findViewById(R.id.title_right_text).performClick();
		// The front extra carries the provider file, so the last pick replaces the earlier one;
		// the back keeps its own file.
		assertEquals(front.getPath(), shadowOf(upload).getResultIntent().getStringExtra("idCardImg"));
		assertEquals(back.getPath(), shadowOf(upload).getResultIntent().getStringExtra("idCardImg1"));
		Phone.back(upload, apply);

		apply.findViewById(R.id.btn_apply).performClick();
		Phone.settle();
		// After submitting, the button itself reads as under review.
		assertEquals("提交成功正在审核", text(apply, R.id.btn_apply));
		apply.findViewById(R.id.title_left_image).performClick();
		Phone.back(apply, main);
		main.findViewById(R.id.img_vip).performClick();
		// While the review is pending, the V icon only shows a toast.
		assertEquals("V用户审核中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void idNumberCheck() throws Exception {
		IdUploadActivity upload = Phone.start(IdUploadActivity.class, new Intent().putExtra("cardId", ""));
		// The first number has the right length and check character, so it passes the number
		// checks and is refused only for the missing pictures. The third differs from it only in
		// the last character and is refused as invalid; the length check uses a 16-character
		// number.
		String[][] cases = { { "11010519491231002X", "请上传身份证正反两面" }, { "1101051949123100", "身份证号码长度应该为18位" },
				{ "110105194912310021", "身份证无效，不是合法的身份证号码" } };
		for (String[] c : cases) {
			((EditText) upload.findViewById(R.id.et_idcard)).setText(c[0]);
			upload.findViewById(R.id.title_right_text).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
