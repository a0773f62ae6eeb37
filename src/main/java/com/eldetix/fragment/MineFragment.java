/*
 * Drives the "me" tab: it shows the signed-in user's profile, certification state and shop state,
 * and routes taps to the matching screens. onActivityCreated reads the user pid from the
 * UserInfoVo singleton, builds the title bar and views, then starts a profile request and a count
 * request. Their replies come back through onPostExecute, keyed by action name. The profile reply
 * fills the header, writes name, head image and shop id back into UserInfoVo, and then starts the
 * shop request. onClick picks its branch from the status strings those replies leave in the
 * fields, and onActivityResult fetches the profile again when a child screen reports a change.
 */
package com.eldetix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.R;
import com.eldetix.dating.AttentionActivity;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mine.ApplyCertificationActivity;
import com.eldetix.mine.CollectMainActivity;
import com.eldetix.mine.DynamicMainActivity;
import com.eldetix.mine.Explain;
import com.eldetix.mine.MineAuctionActivity;
import com.eldetix.mine.MineShopActivity;
import com.eldetix.mine.MineSpActivity;
import com.eldetix.mine.OrderFragmentActivity;
import com.eldetix.mine.PersonInfoMainActivity;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.setting.SettingsActivity;
import com.eldetix.util.Log;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.BadgeView;

/*
 * Tab pager layout，me tab item
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
	private View rootView = null;
	private LinearLayout layout_personInfo;
	private ImageView img_head;
	private ImageView img_vip;
	private TextView tv_name;
	private TextView tv_id;
	private TextView tv_leve;
	private LinearLayout layout_move;
	private TextView tv_saves;
	private LinearLayout layout_render;
	private LinearLayout layout_order;
	private TextView tv_wallet;
	private TextView tv_special;
	private TextView tv_auction;
	private TextView tv_store;
	private BadgeView badge_move;
	private BadgeView badge_renders;
	private BadgeView badge_order;
	private String name;

	private String userId = null;
	private String statusType;
	/**
	 * Starts empty, so a tap on the VIP icon before the profile reply arrives matches none of the
	 * "0" to "3" branches in onClick and does nothing.
	 */
	private String authentication = "";// 认证状态
	/**
	 * Filled only by the shop reply. Until then it is empty, and the store tap falls through to
	 * the Explain screen.
	 */
	private String authenticationShop = "";
	/**
	 * Set from the profile reply and handed to the shop request and to MineShopActivity.
	 */
	private String shopPid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mine, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The pid is read once here and reused by onResume. onActivityResult reads the singleton
		// again on each call instead.
		userId = UserInfoVo.getInstance(getActivity()).userPid;
		initViewTitle();
		instantiateViews();
		// Both requests go out only after instantiateViews, because their replies write straight
		// into the badge and header views bound there.
		new MyAsyncTask(mActivity, "findUserInfoByUserPid")
				.execute("?userPid=" + userId);
		new MyAsyncTask(mActivity, "findSeeCountByUserId", false)
				.execute("?userPid=" + userId);
	}

	@Override
	public void onResume() {
		// needsReload acts as a one-shot flag set elsewhere. It triggers a single profile refresh and
		// is then cleared, so returning to the tab again does not refetch.
		if (UserInfoVo.getInstance(getActivity()).needsReload) {
			Log.i("onResume为true");
			new MyAsyncTask(mActivity, "findUserInfoByUserPid")
					.execute("?userPid=" + userId);
			UserInfoVo.getInstance(getActivity()).needsReload = false;
		}

		// The superclass call comes after the reload check, so the request is already queued by
		// the time the base resume logic runs.
		super.onResume();
	}

	private void initViewTitle() {
		ImageView leftImage = (ImageView) rootView
				.findViewById(R.id.title_left_image);
		TextView middleText = (TextView) rootView
				.findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) rootView
				.findViewById(R.id.title_right_text);

		leftImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("设置");
		// The settings icon goes in the third slot (left, top, right, bottom), so it is drawn to
		// the right of the "设置" text.
		rightText
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(R.drawable.icon_setting), null);
		rightText.setTextSize(16);
		rightText.setTextColor(Color.parseColor("#999999"));

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			}
		});

		middleText.setText(getResources().getString(R.string.mine));
	}

	// 初始化控件
	private void instantiateViews() {
		// Views are looked up through the activity rather than rootView. This depends on the
		// fragment's layout already being part of the activity's view tree when onActivityCreated
		// runs.
		layout_personInfo = (LinearLayout) mActivity
				.findViewById(R.id.layout_personInfo);
		img_head = (ImageView) mActivity.findViewById(R.id.img_head);
		img_vip = (ImageView) mActivity.findViewById(R.id.img_vip);
		tv_name = (TextView) mActivity.findViewById(R.id.tv_name);
		tv_id = (TextView) mActivity.findViewById(R.id.tv_id);
		tv_leve = (TextView) mActivity.findViewById(R.id.tv_leve);

		layout_move = (LinearLayout) mActivity.findViewById(R.id.layout_move);
		tv_saves = (TextView) mActivity.findViewById(R.id.tv_saves);
		layout_render = (LinearLayout) mActivity
				.findViewById(R.id.layout_render);
		layout_order = (LinearLayout) mActivity.findViewById(R.id.layout_order);
		tv_wallet = (TextView) mActivity.findViewById(R.id.tv_wallet);
		tv_auction = (TextView) mActivity.findViewById(R.id.tv_auction);
		tv_special = (TextView) mActivity.findViewById(R.id.tv_special);
		tv_store = (TextView) mActivity.findViewById(R.id.tv_store);

		img_vip.setOnClickListener(this);
		layout_personInfo.setOnClickListener(this);
		layout_move.setOnClickListener(this);
		tv_saves.setOnClickListener(this);
		layout_render.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		tv_wallet.setOnClickListener(this);
		tv_auction.setOnClickListener(this);
		tv_special.setOnClickListener(this);
		tv_store.setOnClickListener(this);

		badge_move = (BadgeView) mActivity.findViewById(R.id.badge_move);
		badge_renders = (BadgeView) mActivity.findViewById(R.id.badge_renders);
		badge_order = (BadgeView) mActivity.findViewById(R.id.badge_order);
		badge_move.setOnClickListener(this);
		badge_renders.setOnClickListener(this);
		badge_order.setOnClickListener(this);

		// The badges start hidden. The count reply shows the dynamics and order badges.
		badge_renders.setVisibility(View.GONE);
		badge_move.setVisibility(View.GONE);
		badge_order.setVisibility(View.GONE);

	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		String code = result.resultCode;
		// Only successful replies are handled. Any other result code leaves the views and fields
		// as they were.
		if (code.equals(Result.CODE_SUCCESS)) {
			if (action.equals("findSeeCountByUserId")) {
				MyRow row = result.data1;
				// Each badge shows its own non-zero count: new dynamics on 动态, orders to act on on 订单.
				if (!row.get("dynamicCount").equals("0")) {
					badge_move.setVisibility(View.VISIBLE);
					badge_move.setText("" + row.get("dynamicCount"));
				}
				if (!row.get("orderCount").equals("0")) {
					badge_order.setVisibility(View.VISIBLE);
					badge_order.setText("" + row.get("orderCount"));
				}
			} else if (action.equals("findUserInfoByUserPid")) {
				// Only status "1" swaps in the VIP icon. Any other status keeps the icon the
				// layout supplies.
				if (result.data1.get("authentication").equals("1")) {
					img_vip.setImageResource(R.drawable.mine_vip);
				}
				// Concatenating with "" turns the reply value into a string. A missing value
				// therefore becomes the text "null", which matches no branch in onClick.
				authentication = "" + result.data1.get("authentication");// 认证状态
				UserInfoVo.getInstance(getActivity()).headImg = "" + result.data1.get("headImg");
				UserInfoVo.getInstance(getActivity()).userName = ""+result.data1.get("userName");

				Utils.setNetImage(mActivity, "" + result.data1.get("headImg"),
						img_head);
				tv_name.setText(result.data1.get("userName") + " ");
				// Kept so the certification screen can be opened with the user's name already
				// filled in.
				name = result.data1.get("userName").toString();
				tv_id.setText("宝城号  " + result.data1.get("userId"));
				statusType = "" + result.data1.get("statusType");
				tv_leve.setText(statusType);
				// The same concatenation applies here, so shopPid is never null after a profile
				// reply. An absent shop id becomes "null", not empty.
				shopPid = "" + result.data1.get("shopPid");
				UserInfoVo.getInstance(mActivity).shopId = shopPid;

				// The shop request is chained from the profile reply because it needs the shopPid
				// just stored. As a result, the shop status always arrives after the profile.
				new MyAsyncTask(mActivity,
						"findShopInfoAndAuctionByshopId", false)
						.execute("?shopId=" + shopPid);
			} else if (action
					.equals("findShopInfoAndAuctionByshopId")) {
				// "1" means the shop is certified. It relabels the store entry and unlocks
				// MineShopActivity in onClick.
				authenticationShop = result.data1.get("authentication")
						.toString();
				UserInfoVo.getInstance(mActivity).shopName = result.data1.getString("shopName");
				if (authenticationShop.equals("1")) {
					tv_store.setText("我的店铺");
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_move:
			intent = new Intent(mActivity, DynamicMainActivity.class);
			startActivity(intent);
			break;
		case R.id.img_vip:
			// Each certification status gives its own response. "1" and "2" only show a toast, "3"
			// shows a toast and reopens the application, and "0" opens the application for a
			// result.
			if (authentication.equals("1")) {
				Utils.shortToast(mActivity, "您已是V用户,无需申请认证");
			} else if (authentication.equals("2")) {
				Utils.shortToast(mActivity, "V用户审核中");
			} else if (authentication.equals("3")) {
				Utils.shortToast(mActivity, "V用户审核未通过,请重新申请");
				intent = new Intent(mActivity, ApplyCertificationActivity.class);
				intent.putExtra("userName", name);
				startActivity(intent);
			} else if (authentication.equals("0")) {
				intent = new Intent(mActivity, ApplyCertificationActivity.class);
				intent.putExtra("userName", name);
				// Request 100 is used only for status "0". The status "3" path uses startActivity,
				// so that path gets no callback in onActivityResult.
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.layout_personInfo:
			intent = new Intent(mActivity, PersonInfoMainActivity.class);
			// The person-info screen is opened for a result so that edits there can trigger a
			// profile reload in onActivityResult.
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_saves:
			intent = new Intent(mActivity, CollectMainActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_render:
			intent = new Intent(mActivity, AttentionActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_order:
			intent = new Intent(mActivity, OrderFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_wallet:
			Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_store:
			// With no shop id at all, the explanation screen opens and the status checks are
			// skipped.
			if (TextUtils.isEmpty(shopPid)) {
				intent = new Intent(mActivity, Explain.class);
				startActivity(intent);
				return;
			}
			
			if (shopPid != null) {
				// Shop status works like user certification: "0" not yet reviewed, "1" open the
				// shop, "2" under review, "3" rejected. Any other value, including the empty
				// starting value, opens the explanation screen.
				if (authenticationShop.equals("0")) {
					Utils.shortToast(mActivity, "未审核");
				} else if (authenticationShop.equals("1")) {
					intent = new Intent(mActivity, MineShopActivity.class);
					intent.putExtra("shopPid", shopPid);
					startActivity(intent);
				} else if (authenticationShop.equals("2")) {
					Utils.shortToast(mActivity, "审核中");
				} else if (authenticationShop.equals("3")) {
					Utils.shortToast(mActivity, "审核未通过");
				} else {
					intent = new Intent(mActivity, Explain.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.tv_auction:
			intent = new Intent(mActivity, MineAuctionActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_special:
			intent = new Intent(mActivity, MineSpActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check is on resultCode, not requestCode. The child screens must finish with 100 or
		// 200 and carry an "ok" extra for the profile to be fetched again.
		if (100 == resultCode) {
			if (data.getStringExtra("code_v") != null
					&& data.getStringExtra("code_v").equals("ok")) {
				// A fresh profile fetch also updates the VIP icon and status, and through the
				// chained request it refreshes the shop status too.
				new MyAsyncTask(mActivity, "findUserInfoByUserPid")
						.execute("?userPid="
								+ UserInfoVo.getInstance(getActivity()).userPid);
			}
		}
		if (200 == resultCode) {
			if (data.getStringExtra("code_person") != null
					&& data.getStringExtra("code_person").equals("ok")) {
				new MyAsyncTask(mActivity, "findUserInfoByUserPid")
						.execute("?userPid="
								+ UserInfoVo.getInstance(getActivity()).userPid);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
