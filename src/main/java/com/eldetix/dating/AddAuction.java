/*
 * Lets the user create a new auction item, or edit an existing one, by entering a name,
 * description, prices, freight, a category and at least two pictures, then sends them through
 * MyAsyncTask. In the edit modes ("up_auction" or "up_bady"), onCreate requests the stored item,
 * and onPostExecute fills the form and thumbnails through echoImage, then requests the category
 * list to show the category's name. Picked gallery images are scaled, saved as JPEG copies under
 * /sdcard/eldetix and shown as thumbnails before the add tile. array and arrayPath stay
 * index-aligned with the thumbnail views in parent, and onClick relies on that to delete one. The
 * confirm button validates the form, builds a MyRow and posts an add or an update, whose reply
 * comes back to onPostExecute.
 */
package com.eldetix.dating;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.BitMapUtil;
import com.eldetix.util.DataCleanManager;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddAuction extends BaseBizActivity implements OnClickListener {

    /**
     * Thumbnail padding in pixels, set in onCreate from 5dp; setImageViewParameter uses this field
     * for the top, right and bottom sides.
     */
    private int padding = 0;

    /**
     * Request code for the category picker; the gallery picker uses the literal 2, and
     * onActivityResult tells the two results apart by these values.
     */
    private static final byte REQUEST_CATAGORY = 1;

    /**
     * Id of the chosen category; it is empty until the picker returns or an edited item is loaded,
     * and the submit check refuses an empty value.
     */
    private String catagoryId = "";

    private LinearLayout parent = null;

    /**
     * Values sent as pictures: local paths of the saved JPEG copies for new picks, or image URLs
     * for pictures loaded in edit mode. Entry i belongs to the i-th thumbnail in parent.
     */
    private ArrayList<String> array = null;

    /**
     * Source paths of picked images, or the same URLs in edit mode, kept index-aligned with array
     * so both lists shrink and grow together.
     */
    private ArrayList<String> arrayPath = null;

    private EditText auctionName = null;

    private EditText auctionDesc = null;

    private View catagory = null;

    private EditText startPrice = null;

    private TextView catagoryName = null;

    private EditText auctionFee = null;

    private EditText acturePrice = null;

    private CheckBox noFeeBox = null;

    /**
     * Last JPEG copy written by saveCroppedImage; onActivityResult reads its path right after that
     * call, so the two steps must stay in this order.
     */
    private File file = null;

    private File temp;

    private ImageView defaultView = null;

    private String userId = null;

    /**
     * Category id sent on updates; it is set from the loaded item and replaced when the user picks
     * another category.
     */
    private String auctionType;

    /**
     * Mode taken from the launching intent; "up_auction" and "up_bady" are the edit modes, and any
     * other value, including null, creates a new item.
     */
    private String type = null;

    private String auctionId = null;

    private Intent wrapperIntent = null;

    private Map<String, String> mapList = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        padding = Utils.dpToPx(AddAuction.this, 5);

        array = new ArrayList<String>();
        arrayPath = new ArrayList<String>();

        userId = UserInfoVo.getInstance(this).userPid;
        type = getIntent().getStringExtra("type");
        auctionId = getIntent().getStringExtra("auctionId");
        Log.i("111", "auctionId=" + auctionId);

        initializeViews();

        // In the edit modes the existing item is fetched; its reply lands in onPostExecute, which
        // fills the form.
        if (type != null && type.equals("up_auction")) {
            String params = "?auctionId=" + auctionId;
            new MyAsyncTask(this, "findAuctionInfo", false).execute(params);
        } else if (type != null && type.equals("up_bady")) {
            String params = "?auctionId=" + auctionId;
            new MyAsyncTask(this, "findAuctionInfoById").execute(params);
        }
    }

    private void initializeViews() {
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
        TextView middleText = (TextView) findViewById(R.id.title_middle_text);
        TextView rightText = (TextView) findViewById(R.id.title_right_text);

        leftImage.setImageResource(R.drawable.icon_back);
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);

        // The title depends only on whether the intent type is "addAuction"; every other type,
        // including the edit modes, gets the second title.
        if ("addAuction".equals(getIntent().getStringExtra("type"))) {
            middleText.setText("添加宝贝");
        } else {
            middleText.setText("添加拍品");
        }

        rightText.setText("确定");

        auctionName = (EditText) findViewById(R.id.add_auction_name);

        auctionDesc = (EditText) findViewById(R.id.add_auction_desc);

        startPrice = (EditText) findViewById(R.id.add_auction_price);

        auctionFee = (EditText) findViewById(R.id.add_auction_fee);

        catagoryName = (TextView) findViewById(R.id.add_auction_catagory_name);

        acturePrice = (EditText) findViewById(R.id.add_auction_market_price);

        catagory = findViewById(R.id.add_auction_catagory);

        noFeeBox = (CheckBox) findViewById(R.id.add_auction_no_fee);

        catagory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAuction.this, AuctionCatagoryActivity.class);
                startActivityForResult(intent, REQUEST_CATAGORY);
            }
        });

        parent = (LinearLayout) findViewById(R.id.image_parent);

        // The add tile is the last child of parent and picked thumbnails are inserted just before
        // it, so parent.getChildCount() - 1 is both the number of thumbnails and the index of the
        // next one.
        defaultView = new ImageView(AddAuction.this);
        defaultView.setImageResource(R.drawable.icon_add_item);

        setImageViewParameter(padding, padding, 0, padding, defaultView);
        parent.addView(defaultView);

        // Asks any app that can return an image; the answer comes back to onActivityResult with
        // request code 2.
        defaultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 2);
            }
        });

        catagory = findViewById(R.id.add_auction_catagory);
        noFeeBox = (CheckBox) findViewById(R.id.add_auction_no_fee);
        rightText.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                // The trimmed values are what gets sent, while the emptiness and range checks from
                // the start price onward read the untrimmed text.
                String _auctionName = auctionName.getText().toString().trim();
                String _auctionDesc = auctionDesc.getText().toString().trim();
                String _startPrice = startPrice.getText().toString().trim();
                String _acturePrice = acturePrice.getText().toString().trim();
                String _auctionFee = auctionFee.getText().toString().trim();

                // Checks run in order, and only the first failing one shows a toast; nothing is
                // sent until all of them pass. Prices are parsed with Integer.parseInt, so a start
                // price of 10000 passes and 10001 is refused.
                if (TextUtils.isEmpty(_auctionName) || _auctionName.length() < 1) {
                    Utils.shortToast(AddAuction.this, "拍品名称不少于一个字符");
                } else if (TextUtils.isEmpty(_auctionDesc) || _auctionDesc.length() < 1) {
                    Utils.shortToast(AddAuction.this, "拍品描述不少于两个字符");
                } else if (TextUtils.isEmpty(catagoryId)) {
                    Utils.shortToast(AddAuction.this, "请选择分类");
                } else if (array.size() < 2) {
                    Utils.shortToast(AddAuction.this, "请至少选择两张图片");
                } else if (startPrice.getText().toString().isEmpty()) {
                    Utils.shortToast(AddAuction.this, "请填写起拍价格");

                } else if (10000 < Integer.parseInt(startPrice.getText().toString())) {
                    Utils.shortToast(AddAuction.this, "起拍价应不高于10000元");
                } else if (acturePrice.getText().toString().isEmpty()) {
                    Utils.shortToast(AddAuction.this, "请填写市场价格");
                } else if (1000000 < Integer.parseInt(acturePrice.getText().toString())) {
                    Utils.shortToast(AddAuction.this, "市场价应不高于100,0000元");
                } else if (auctionFee.getText().toString().isEmpty() && !noFeeBox.isChecked()) {
                    Utils.shortToast(AddAuction.this, "请填写运费项");
                } else if (!auctionFee.getText().toString().isEmpty() && !noFeeBox.isChecked()
                        && 10000 < Integer.parseInt(auctionFee.getText().toString())) {
                    Utils.shortToast(AddAuction.this, "运费应不高于10000元");
                } else {
                    MyRow params = new MyRow();
                    params.put("userId", userId);
                    params.put("auctionName", _auctionName);
                    params.put("auctionDesc", _auctionDesc);
                    params.put("auctionTypeId", catagoryId);
                    params.put("startPrice", _startPrice);
                    params.put("price", _acturePrice);
                    if (noFeeBox.isChecked()) {
                        params.put("freight", "0");
                    } else {
                        params.put("freight", _auctionFee);
                    }

                    // The first picture goes under "attachments" and the rest under "img1", "img2"
                    // and so on; with three pictures the keys are attachments, img1 and img2.
                    for (int i = 0; i < array.size(); i++) {
                        if (i == 0) {
                            params.put("attachments", array.get(i));
                        } else {
                            params.put("img" + i, array.get(i));
                        }
                    }

                    // On the two update paths, auctionId and auctionType are put into params.
                    // auctionType is the category chosen, else the one loaded from the server.
                    if (type != null && type.equals("up_auction")) {
                        params.put("auctionId", auctionId);
                        params.put("auctionTypeId", auctionType);
                        new MyAsyncTask(AddAuction.this, "updateAuctionInfo").execute(params);
                    } else if (type != null && type.equals("up_bady")) {
                        params.put("auctionId", auctionId);
                        params.put("auctionTypeId", auctionType);
                        new MyAsyncTask(AddAuction.this, "updateAuctionInfo").execute(params);
                    } else {
                        // When there is no edit mode a new item is created; on success
                        // onPostExecute clears /sdcard/eldetix and returns the new item's summary
                        // to the caller.
                        new MyAsyncTask(AddAuction.this, "addAuctionInfo").execute(params);
                    }
                }
            }
        });
    }

    // 保存裁剪后的图片
    private void saveCroppedImage(Bitmap bmp) {
        // Cropped copies go under /sdcard/eldetix. That directory is wiped after a successful add,
        // so nothing else should be kept there.
        file = new File("/sdcard/eldetix");
        if (!file.exists()) {
            file.mkdir();// 创建文件夹
        }
        // The copy's name is built from auntion.jpg: the base name and extension are split at the
        // last dot and the current time in milliseconds goes between them, so at 1700 ms the copy
        // is /sdcard/eldetix/auntion1700.jpg and each pick gets its own file.
        String fileName = "/sdcard/auntion.jpg";
        file = new File(fileName.trim());
        fileName = file.getName();
        String mName = fileName.substring(0, fileName.lastIndexOf("."));
        String sName = fileName.substring(fileName.lastIndexOf("."));
        String newFilePath = "/sdcard/eldetix/" + mName + Calendar.getInstance().getTimeInMillis() + sName;
        file = new File(newFilePath);

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality 50; if any step throws IOException, only the stack trace is printed and
            // the file field still points at the new path.
            bmp.compress(CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored and leave the form
        // unchanged.
        if (RESULT_OK == resultCode) {
            if (2 == requestCode) {
                String path = null;
                ContentResolver cr = this.getContentResolver();
                Cursor cursor = cr.query(data.getData(), null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // The path is read from the _data column of the first row returned by the
                    // content resolver. If the cursor is null or has no such column, path stays
                    // null and is still appended to arrayPath.
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = column < 0 ? null : cursor.getString(column);
                    cursor.close();
                }
                com.eldetix.util.Log.e(path);

                arrayPath.add(path);
                Bitmap bitmap = null;
                try {
                    // Before the new view is added, parent holds n thumbnails plus the add tile,
                    // so childCount - 1 equals n, the index of the path just appended; with two
                    // thumbnails present, childCount is 3 and index 2 is read. The bitmap is
                    // loaded at no more than 480 by 800.
                    bitmap = BitMapUtil.getBitmap(arrayPath.get(parent.getChildCount() - 1), 480, 800);
                    saveCroppedImage(bitmap);
                    array.add(file.getAbsolutePath());
                    Log.i("111", "222=" + array.size());

                    ImageView imageView = new ImageView(AddAuction.this);

                    imageView.setImageBitmap(bitmap);

                    // The tag records the position, but onClick works from the view's current
                    // index in parent instead.
                    imageView.setTag(parent.getChildCount() - 1);
                    setImageViewParameter(padding, padding, padding, padding, imageView);

                    // Inserting at childCount - 1 puts the thumbnail just before the add tile, and
                    // the new count then decides whether the tile stays visible.
                    parent.addView(imageView, parent.getChildCount() - 1);
                    onCountChanged(parent.getChildCount());
                    imageView.setOnClickListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 没能加上的图片从 arrayPath 去掉，下一张仍按 childCount - 1 找到自己
                    arrayPath.remove(arrayPath.size() - 1);
                }
            } else if (requestCode == REQUEST_CATAGORY) {
                // The picker returns both the id and the display name; auctionType is set too, so
                // an update sends the new category.
                catagoryId = data.getStringExtra("catagoryId");
                auctionType = catagoryId; // 修改时提交新选的分类

                catagoryName.setText(data.getStringExtra("catagoryName"));
            }
        }
    }

    /**
     * Hides the add tile once parent holds 7 children, that is six thumbnails plus the tile, and
     * shows it for any other count, so the picker can be opened only while fewer than six pictures
     * are shown.
     */
    public void onCountChanged(int count) {
        com.eldetix.util.Log.e(count + "");
        if (count == 7) {
            defaultView.setVisibility(View.GONE);
        } else {
            defaultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the view an 80dp square with its image stretched to fit; only left padding comes from
     * the arguments, and the other three sides use the padding field.
     */
    private void setImageViewParameter(int left, int top, int right, int bottom, ImageView view) {
        view.setScaleType(ScaleType.FIT_XY);
        int imageViewSize = Utils.dpToPx(AddAuction.this, 80);

        view.setLayoutParams(new LayoutParams(imageViewSize, imageViewSize));
        view.setPadding(left, padding, padding, padding);
    }

    /**
     * Handles replies from every MyAsyncTask started here, keyed by action name; a reply whose
     * resultCode is not CODE_SUCCESS does nothing beyond the superclass call.
     */
    @Override
    public void onPostExecute(String action, Result result) {
        super.onPostExecute(action, result);
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {
            if ("addAuctionInfo".equals(action)) {
                // Deletes the JPEG copies made by saveCroppedImage once the item has been added.
                File file = new File("/sdcard/eldetix");
                DataCleanManager.deleteFilesByDirectory(file);

                Intent intent = new Intent();
                intent.putExtra("auctionName", result.data1.getString("auctionName"));
                intent.putExtra("id", result.data1.getString("id"));
                intent.putExtra("img1", result.data1.getString("img1"));
                intent.putExtra("startPrice", result.data1.getString("startPrice"));
                this.setResult(RESULT_OK, intent);
                finish();
            } else if ("updateAuctionInfo".equals(action)) {
                // Sets needsReload on the shared UserInfoVo before closing; no result intent is
                // set on this path.
                UserInfoVo.getInstance(this).needsReload = true;
                finish();
            } else if ("findAuctionInfo".equals(action) || "findAuctionInfoById".equals(action)) {
                auctionName.setText(result.data1.getString("auctionName"));
                auctionDesc.setText(result.data1.getString("auctionDesc"));
                startPrice.setText(result.data1.getString("startPrice"));
                auctionFee.setText(result.data1.getString("freight"));
                acturePrice.setText(result.data1.getString("price"));
                // In both modes the category id is read from auctionType and kept as the chosen
                // category. findAuctionType then maps that id to a display name.
                if (type != null && type.equals("up_bady")) {
                    auctionType = result.data1.getString("auctionType");
                    catagoryId = auctionType; // 修改时沿用原来的分类
                } else {
                    auctionType = result.data1.getString("auctionType");
                    catagoryId = auctionType; // 修改时沿用原来的分类
                }

                // imgCount comes back as text, and img1 serves as the prefix for every picture URL
                // built in echoImage.
                int imgCount = Integer.parseInt(result.data1.getString("imgCount"));
                String urlPrefix = result.data1.getString("img1");

                echoImage(urlPrefix, imgCount);

                // The reply carries only the category id, so the category list is fetched; its
                // answer arrives as findAuctionType below.
                new MyAsyncTask(this, "findAuctionType").execute();

            } else if ("findAuctionType".equals(action)) {
                // Builds an id-to-name map from the category list; ids are turned into strings
                // with + "" so they can be matched against auctionType.
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < result.data.size(); i++) {

                    result.data.get(i).get("auctionTypeName");
                    if (type != null && type.equals("up_bady")) {
                        map.put(result.data.get(i).get("id") + "", result.data.get(i).get("auctionTypeName") + "");
                        Log.i("111", result.data.get(i).get("id") + "map=" + result.data.get(i).get("auctionType"));
                    } else {
                        map.put(result.data.get(i).get("id") + "", result.data.get(i).get("auctionTypeName") + "");
                    }
                }

                // The name for auctionType is looked up in that map and shown; both branches do
                // the same lookup.
                if (type != null && type.equals("up_bady")) {
                    catagoryName.setText(map.get(auctionType));
                } else {
                    catagoryName.setText(map.get(auctionType));
                }
            }
        }
    }

    /**
     * For each i from 0 to imgCount - 1, this loads url + "img" + i. With imgCount 2 that gives
     * url+"img0" and url+"img1". The same URLs are appended to array, so they are sent back on
     * update, and to arrayPath, so both lists keep one entry per image shown.
     */
    public void echoImage(String url, int imgCount) {
        // Each view goes in at index i, ahead of the add tile and of any thumbnail already
        // present, and gets tag i.
        for (int i = 0; i < imgCount; i++) {
            ImageView imageView = new ImageView(AddAuction.this);

            Utils.setNetImage(this, url + "img" + i, imageView);

            setImageViewParameter(padding, padding, padding, padding, imageView);

            imageView.setTag(i);
            imageView.setOnClickListener(this);
            array.add(url + "img" + i);
            arrayPath.add(url + "img" + i);

            parent.addView(imageView, i);
        }
    }

    @Override
    public void onClick(View v) {
        // The index must be read before removeView, because afterward the view is no longer in
        // parent. Tapping the second of three thumbnails gives index 1, removes entry 1 from both
        // lists and leaves a count of 3, which shows the add tile again.
        int index = parent.indexOfChild(v);
        parent.removeView(v);
        Log.i("111", "array=" + array.size());

        // The list entry removed is the tapped image's own: the thumbnails stand in parent in the
        // order of array and arrayPath, so the view's index is its entry's index.
        array.remove(index);
        arrayPath.remove(index);
        Log.i("111", "array=" + array.size());
        onCountChanged(parent.getChildCount());
    }
}
