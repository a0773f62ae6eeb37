/*
 * Collects a shop application (phone, real name, shop sign, ID number with photos, an optional
 * business licence and an area) and sends it to the server. On create it asks the server for the
 * user's info by user id and keeps the returned statusType, which is sent with the application.
 * Each field is edited in a child screen started from onClick. onActivityResult copies the extras
 * that screen returns back into the text views and the image-path fields, choosing the block by
 * the result code the child set. Tapping apply checks the required fields, posts them as
 * registerShopInfo, and on success makes all edit rows and the button unclickable.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 认证入驻名店
 */
public class FamousHouseActivity extends BaseBizActivity implements View.OnClickListener {
    /**
     * Licence image path returned by IdUploadActivity under result code 250; sent as zzImgs only
     * when it is non-null.
     */
    private String license = null;
    /**
     * idCardImg and idCardImg1 hold the front and back ID photo paths from result code 200; both
     * stay null until that screen confirms.
     */
    private String idCardImg, idCardImg1, name;
    private TextView tv_phone, tv_name, tv_famous, tv_idcard, tv_zzid, tv_statusType, tv_area;
    private LinearLayout layout_3, layout_4, layout_name, layout_famous, layout_uploading, layout_1;
    private Button btn_apply;
    private String userId = null;
    /**
     * Filled from the findUserInfoByUserPid response and sent with the application; still null if
     * the user submits before that response arrives.
     */
    private String statusType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_certification);

        // Read before initializeViews because that method writes name into tv_name.
        userId = UserInfoVo.getInstance(this).userPid;
        name = UserInfoVo.getInstance(this).userName;
        initializeViews();

        String params = "?userPid=" + userId;
        // The action name passed here is the one onPostExecute compares against to route the
        // reply.
        new MyAsyncTask(this, "findUserInfoByUserPid").execute(params);
    }

    private void initializeViews() {
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        layout_4 = (LinearLayout) findViewById(R.id.layout_4);

        layout_1.setVisibility(View.VISIBLE);
        layout_3.setVisibility(View.VISIBLE);
        layout_4.setVisibility(View.VISIBLE);

        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        TextView middleText = (TextView) findViewById(R.id.title_middle_text);
        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        leftImage.setImageResource(R.drawable.icon_back);
        leftImage.setOnClickListener(this);
        middleText.setText("入驻名店");
        rightImage.setVisibility(View.GONE);

        findViewById(R.id.view_4).setVisibility(View.VISIBLE);
        findViewById(R.id.view_5).setVisibility(View.VISIBLE);

        tv_statusType = (TextView) findViewById(R.id.tv_statusType);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_famous = (TextView) findViewById(R.id.tv_famous);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_name.setText(name);
        layout_name = (LinearLayout) findViewById(R.id.layout_name);
        layout_famous = (LinearLayout) findViewById(R.id.layout_famous);
        layout_uploading = (LinearLayout) findViewById(R.id.layout_uploading);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        tv_zzid = (TextView) findViewById(R.id.tv_zzid);

        //资质证书
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_name.setOnClickListener(this);
        layout_famous.setOnClickListener(this);
        layout_uploading.setOnClickListener(this);

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_enter);
        // setCompoundDrawables draws with the drawable's own bounds, which start empty, so without
        // this the arrow icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_phone.setCompoundDrawables(null, null, drawable, null);
        tv_phone.setText(UserInfoVo.getInstance(FamousHouseActivity.this).telephone);
        tv_phone.setOnClickListener(this);
    }

    @Override
    public void onPostExecute(String action, Result result) {
        super.onPostExecute(action, result);
        // A code that is neither success nor failure produces no message here beyond what the base
        // class does.
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {
            if ("registerShopInfo".equals(action)) {
                // After a successful submit every edit row and the button are locked, so the form
                // cannot be changed or sent again from this screen.
                layout_name.setClickable(false);
                layout_famous.setClickable(false);
                layout_uploading.setClickable(false);
                layout_3.setClickable(false);
                tv_phone.setClickable(false);
                layout_4.setClickable(false);
                btn_apply.setClickable(false);
                btn_apply.setText("提交成功正在审核");
                Log.i("111", "提交成功设置为OK");
                // Marks the shared cached user info as needing a reload.
                UserInfoVo.getInstance(this).needsReload = true;
            } else if (action.equals("findUserInfoByUserPid")) {
                // The empty-string concatenation turns the value into text; a missing or null
                // value becomes the text "null", which is then shown and later submitted.
                statusType = "" + result.data1.get("statusType");
                tv_statusType.setText(statusType);
            }
        } else if (result.resultCode.equals(Result.CODE_FAILURE)) {
            Utils.shortToast(this, "访问服务器失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.tv_phone:
                Intent intent1 = new Intent(this, RenameActivity.class);
                intent1.putExtra("phone", tv_phone.getText().toString().trim());
                // The request codes passed here are not used on return: onActivityResult matches
                // on resultCode, so each child screen must call setResult with the matching value
                // (IdUploadActivity uses 200 and 250).
                startActivityForResult(intent1, 50);
                break;
            case R.id.layout_name:
                Intent intent = new Intent(this, RenameActivity.class);
                intent.putExtra("name", tv_name.getText().toString().trim());
                startActivityForResult(intent, 100);
                break;
            case R.id.layout_famous:
                Intent intent2 = new Intent(this, RenameActivity.class);
                intent2.putExtra("famousname", tv_famous.getText().toString().trim());
                startActivityForResult(intent2, 150);
                break;
            case R.id.layout_4:
                Intent intent3 = new Intent(this, ReAddressActivity.class);
                intent3.putExtra("source", "入驻");
                intent3.putExtra("area", tv_area.getText().toString().trim());
                startActivityForResult(intent3, 400);
                break;
            case R.id.layout_uploading:
                Intent intent5 = new Intent(this, IdUploadActivity.class);
                intent5.putExtra("cardId", tv_idcard.getText().toString().trim());
                startActivityForResult(intent5, 200);
                break;
            case R.id.layout_3:
                Intent intent6 = new Intent(this, IdUploadActivity.class);
                // IdUploadActivity only checks extra "0" for null; any non-null value switches it
                // to licence mode with one image, a 15-character number and result code 250.
                intent6.putExtra("0", "2323");
                intent6.putExtra("zzid", tv_zzid.getText().toString().trim());
                startActivityForResult(intent6, 250);
                break;

            //申请入驻
            case R.id.btn_apply:
                String userName = tv_name.getText().toString().trim();
                String shopName = tv_famous.getText().toString().trim();
                String idCard = tv_idcard.getText().toString().trim();
                String cardBiz = tv_zzid.getText().toString().trim();

                // Checks run in this order and stop at the first failure with a toast, so nothing
                // is sent. The phone and the licence fields are not required.
                if (userName.equals("")) {
                    Toast.makeText(this, "请修改真实姓名", Toast.LENGTH_SHORT).show();
                } else if (shopName.equals("")) {
                    Toast.makeText(this, "请修改名店招牌", Toast.LENGTH_SHORT).show();
                } else if (idCard.equals("")) {
                    Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                } else if (idCardImg == null && idCardImg == null) {
                    Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
                } else if (tv_area.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
                } else {
                    MyRow params = new MyRow();
                    params.put("shopTel", tv_phone.getText().toString().trim());
                    params.put("userId", userId);
                    params.put("shopName", shopName);
                    params.put("shopUserName", userName);
                    // statusType is forwarded exactly as the earlier lookup returned it.
                    params.put("statusType", statusType);
                    params.put("shopCity", tv_area.getText().toString().trim());
                    params.put("identityProveId", idCard);
                    params.put("sfImgs", idCardImg);
                    params.put("sfImgs1", idCardImg1);
                    // The licence number and image are optional and are added only when the user
                    // supplied them.
                    if (!cardBiz.equals("")) {
                        params.put("licenseProveId", cardBiz);
                    }
                    if (license != null) {
                        params.put("zzImgs", license);
                    }
                    com.eldetix.util.Log.i("para=" + params);
                    new MyAsyncTask(this, "registerShopInfo").execute(params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each block reads the extras its child screen put in its result; for example, returning
        // from the ID screen with code 200 sets the number and both photo paths.
        if (50 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("phone");
            tv_phone.setText(rename);
        }
        if (100 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("rename");
            tv_name.setText(rename);
        }
        if (150 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("famousname");
            tv_famous.setText(rename);
        }
        if (200 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("cardId");
            tv_idcard.setText(rename);
            idCardImg = b.getString("idCardImg");
            idCardImg1 = b.getString("idCardImg1");
        }
        // The licence screen returns its number under "cardId", the same key the ID card screen
        // uses, and the image path under "license".
        if (250 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("cardId");
            tv_zzid.setText(rename);
            license = data.getExtras().getString("license");
        }
        if (350 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("zzid");
            tv_zzid.setText(rename);
        }
        // ReAddressActivity is expected to return the chosen area under "area" with result code
        // 400.
        if (400 == resultCode) {
            Bundle b = data.getExtras();
            String rename = b.getString("area");
            tv_area.setText(rename);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
