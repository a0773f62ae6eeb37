/*
 * Screen for requesting a refund on one order, whose number arrives in the "orderNum" intent
 * extra. On creation it builds two bottom popups and requests "findRefundPrice". The two prices
 * that come back feed the amount label once the user says in the first popup whether the goods
 * arrived. The second popup picks a reason, an edit field takes a description, and the add button
 * attaches images from a picker activity or the camera, all collected as paths in mPathArray.
 * Commit checks the inputs and sends "applyRefund" with those paths; both replies return through
 * onPostExecute by tag, and a successful submission closes the screen.
 */
package com.eldetix.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.imageloader.ImageGridSelector;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.BitMapUtil;
import com.eldetix.util.DataRow;
import com.eldetix.util.Log;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the one click listener for the title, form labels, popup items and thumbnails, and as
 * the dismiss listener for both popups.
 */
public class ApplyRefund extends BaseBizActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Layer made visible whenever either popup opens and hidden again by onDismiss.
     */
    private LinearLayout mCoverLayout;
    /**
     * Row of image thumbnails, followed by the add button while the row holds fewer than three
     * children; it is rebuilt on every accepted activity result.
     */
    private LinearLayout mImageWrapper;
    private TextView mHasReceiptOrnot;
    private TextView mReasonWhy;
    private EditText mRefundReason;
    private ImageView mAddImage;
    private PopupWindow mPopupWindowReceipt;
    private PopupWindow mPopupWindowReason;
    private TextView mCommitButton;
    private TextView mRefundMoney;
    /**
     * Attached image paths in selection order. They accumulate across picker and camera returns
     * and are never cleared, so each voucher key index follows this order.
     */
    private List<String> mPathArray;
    /**
     * Value of "orderPrice", shown when the user says the goods were received. It stays null until
     * findRefundPrice succeeds, and concatenation then shows "￥null".
     */
    private String mRefundMoneyWithFreight;
    /**
     * Value of "paymentPrice", shown when the user says the goods were not received.
     */
    private String mRefundMoneyWithoutFreight;
    private String mOrderNum;
    /**
     * Set only by the receipt popup and false until then; it becomes receiptType in the request.
     */
    private boolean mIsReceivedOrnot;
    private String mUserId;
    /** The file the camera is asked to write its photo to. */
    private File mCameraFile;

    /**
     * Resolved once when the class loads. Camera output files and saved copies both go here, and
     * mkdir creates only this last folder, not missing parents.
     */
    private static final String MEDIA_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/eldetix";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initView();
        initData();
    }

    private void initView() {
        ImageView imageViewLeft = (ImageView) findViewById(R.id.title_left_image);
        TextView textViewCenter = (TextView) findViewById(R.id.title_middle_text);
        imageViewLeft.setVisibility(View.VISIBLE);
        textViewCenter.setVisibility(View.VISIBLE);

        imageViewLeft.setImageResource(R.drawable.icon_back);
        imageViewLeft.setOnClickListener(this);
        textViewCenter.setText("申请退款");


        mCoverLayout = (LinearLayout) findViewById(R.id.id_refund_cover);
        mImageWrapper = (LinearLayout) findViewById(R.id.id_refund_wrapper);

        mHasReceiptOrnot = (TextView) findViewById(R.id.id_refund_receipt);
        mReasonWhy = (TextView) findViewById(R.id.id_refund_reason);
        mCommitButton = (TextView) findViewById(R.id.id_refund_commit);

        mRefundMoney = (TextView) findViewById(R.id.id_refund_money);
        mRefundReason = (EditText) findViewById(R.id.id_refund_reason_edit);
        mAddImage = (ImageView) findViewById(R.id.id_refund_add);

        mHasReceiptOrnot.setOnClickListener(this);
        mReasonWhy.setOnClickListener(this);
        mCommitButton.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        initPopupWindowReceipt();
        initPopupWindowReason();
    }

    private void initData() {
        mUserId = UserInfoVo.getInstance(this).userPid;

        mOrderNum = getIntent().getStringExtra("orderNum");
        mPathArray = new ArrayList<>();
        // Query string carrying user and order; the task tag routes the reply to the
        // findRefundPrice branch of onPostExecute.
        String param = "?userId=" + mUserId + "&orderNum=" + mOrderNum;
        MyAsyncTask myAsyncTask = new MyAsyncTask(this, "findRefundPrice", true);
        myAsyncTask.execute(param);
    }

    @Override
    public void onPostExecute(String tag, Result result) {
        super.onPostExecute(tag, result);
        // Failed replies get no handling here beyond the base class; only a successful applyRefund
        // reply closes the screen.
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {
            if ("findRefundPrice".equals(tag)) {
                mRefundMoneyWithFreight = result.data1.getString("orderPrice");
                mRefundMoneyWithoutFreight = result.data1.getString("paymentPrice");
            } else if ("applyRefund".equals(tag)) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Thumbnails created in showImage also call here, but they carry no id and so match no
        // case.
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.id_refund_receipt:
                // Opening a popup reveals the cover, and every way of closing it ends in
                // onDismiss, which hides the cover again.
                mPopupWindowReceipt.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                mCoverLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.id_refund_reason:
                mPopupWindowReason.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                mCoverLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.id_refund_add:
                showOptions();
                break;
            case R.id.id_refund_commit:
                commitApplyRefund();
                break;
            case R.id.id_refund_rea_noreceipt:
                mReasonWhy.setText("我没有收到宝贝");
                mPopupWindowReason.dismiss();
                break;
            case R.id.id_refund_rea_broken:
                mReasonWhy.setText("收到宝贝有破损");
                mPopupWindowReason.dismiss();
                break;
            // Choosing received shows the orderPrice value, and choosing not received shows the
            // paymentPrice value, so the user can switch between them before committing.
            case R.id.id_refund_pop_receipt:
                mHasReceiptOrnot.setText("已收到货");
                mRefundMoney.setText("￥" + mRefundMoneyWithFreight);
                mIsReceivedOrnot = true;
                mPopupWindowReceipt.dismiss();
                break;
            case R.id.id_refund_rea_different:
                mReasonWhy.setText("宝贝与描述不符");
                mPopupWindowReason.dismiss();
                break;
            case R.id.id_refund_rea_other:
                mReasonWhy.setText("其他");
                mPopupWindowReason.dismiss();
                break;
            case R.id.id_refund_pop_no_receipt:
                mRefundMoney.setText("￥" + mRefundMoneyWithoutFreight);
                mHasReceiptOrnot.setText("未收到货");
                mIsReceivedOrnot = false;
                mPopupWindowReceipt.dismiss();
                break;
            // Cancel leaves the label, amount and flag as they were.
            case R.id.id_refund_pop_cancel:
                mPopupWindowReceipt.dismiss();
                break;
        }
    }

    private void commitApplyRefund() {
        String receiptOrnot = mHasReceiptOrnot.getText().toString();
        String reasonWhy = mReasonWhy.getText().toString();
        String reasonDesc = mRefundReason.getText().toString().trim();
        // A label still showing its starting prompt means its popup was never answered. The check
        // compares displayed text, so these literals must match the labels' starting text.
        if ("请选择是否收到货".equals(receiptOrnot)) {
            Utils.shortToast(this, "未选择是否收到货");
            return;
        }
        if ("请选择退款原因".equals(reasonWhy)) {
            Utils.shortToast(this, "未选择申请退款原因");
            return;
        }
        if (TextUtils.isEmpty(reasonDesc)) {
            Utils.shortToast(this, "未填写退款说明");
            return;
        }
        // Length counts UTF-16 chars after trimming: 50 passes and 51 is rejected.
        if (reasonDesc.length() > 50) {
            Utils.shortToast(this, "退款说明不多于50字符");
            return;
        }
        final String userId = UserInfoVo.getInstance(this).userPid;
        DataRow object;
        // Anonymous DataRow subclass whose initializer block copies the current form state into
        // the request when it is constructed.
        object = new DataRow() {
            {
                put("orderNum", mOrderNum);
                put("userId", userId);
                put("orderUserType", "0");
                // "1" when the goods were received, "0" otherwise
                put("receiptType", mIsReceivedOrnot ? "1" : "0");
                put("refundReason", mReasonWhy.getText().toString());
                put("refundDesc", mRefundReason.getText().toString().trim());
                // voucher images are sent as voucherImg1, voucherImg2, ...
                for (int i = 0; i < mPathArray.size(); i++) {
                    String key = "voucherImg" + (i + 1);
                    String value = mPathArray.get(i);
                    put(key, value);
                }
            }
        };
        MyAsyncTask myAsyncTask = new MyAsyncTask(this, "applyRefund", true);
        myAsyncTask.execute(object);
    }

    private void showOptions() {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{"来自相册", "使用相机"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Opens the picker under request code 2 and passes the current
                                    // path count as pathSize; onActivityResult reads the chosen
                                    // list from the "imagePath" extra.
                                    case 0:

                                        Intent intent0 = new Intent(ApplyRefund.this, ImageGridSelector.class);
                                        intent0.putExtra("source", ApplyRefund.class.getSimpleName());
                                        intent0.putExtra("pathSize", mPathArray.size());
                                        startActivityForResult(intent0, 2);
                                        break;
                                    case 1:
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes the photo to this file and returns no
                                        // content address for it.
                                        File dir = new File(MEDIA_PATH);
                                        if (!dir.exists()) {
                                            dir.mkdir();
                                        }
                                        // The file is named by the current time in milliseconds
                                        // and kept in a field, because request code 1 in
                                        // onActivityResult takes the path from it.
                                        mCameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
                                        startActivityForResult(intent, 1);
                                        break;
                                    default:
                                        break;
                                }
                                // Runs for either choice, so the dialog closes before the launched
                                // activity returns.
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // only handle RESULT_OK
        if (RESULT_OK != resultCode) {
            return;
        }
        // Cancelled returns stop above and leave the thumbnails untouched. An accepted return
        // clears the row, add button included, and rebuilds it from all paths.
        mImageWrapper.removeAllViews();
        switch (requestCode) {
            case 1:
                // The photo is in the file given to the camera as its output.
                String pathFromCrema = mCameraFile.getPath();
                Log.e(pathFromCrema);
                mPathArray.add(pathFromCrema);
                break;
            case 2:
                mPathArray.addAll(data.getStringArrayListExtra("imagePath"));
                break;
        }

        // Every path is redrawn and saved again, not only the new ones.
        for (String imagePath : mPathArray) {
            showImage(imagePath);
        }

        // With two thumbnails the add button becomes the third child; with three it stays out. A
        // path whose decode throws adds no thumbnail and so leaves room for the button.
        if (mImageWrapper.getChildCount() < 3) {
            mImageWrapper.addView(mAddImage);
        }
    }

    private void showImage(String imagePath) {
        try {
            // Decoding and saving run on the calling thread. Any exception skips this thumbnail,
            // but its path stays in mPathArray and is still sent.
            Bitmap bitmap = BitMapUtil.getBitmap(imagePath,
                    480, 480);
            // The saved copy's path is not kept; the request carries the source path.
            saveCroppedImage(bitmap);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            int dp3 = Utils.dpToPx(this, 3);
            setImageViewParameter(dp3, dp3, dp3, dp3, imageView);
            mImageWrapper.addView(imageView);
            imageView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImageViewParameter(int paddingLeft, int paddingTop, int paddingRight,
                                       int paddingBottom, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The thumbnail is a fixed 80dp square with FIT_XY, so the bitmap is stretched to fill it
        // whatever its aspect ratio. The 3dp padding sits inside that square.
        int width = Utils.dpToPx(this, 80);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(width,
                width);
        imageView.setLayoutParams(pp);
        imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void saveCroppedImage(Bitmap bmp) {
        File dir = new File(MEDIA_PATH);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Two saves in the same millisecond share one name, and the later write replaces the
        // earlier. Content is written as JPEG at quality 50.
        String cropFileName = System.currentTimeMillis() + ".png";
        File file = new File(dir, cropFileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void initPopupWindowReceipt() {
        // Inflated with a null parent, so the root's layout attributes are ignored; the window
        // takes full width and wraps its height.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_receipt_ornot, null);
        if (mPopupWindowReceipt == null) {
            mPopupWindowReceipt = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Focusable plus a background drawable lets a touch outside the popup or the back key
        // close it, and that also reaches onDismiss.
        mPopupWindowReceipt.setFocusable(true);
        mPopupWindowReceipt.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowReceipt.setAnimationStyle(R.style.jump_from_bottom);
        View receipted = contentView.findViewById(R.id.id_refund_pop_receipt);
        View noReceipt = contentView.findViewById(R.id.id_refund_pop_no_receipt);
        View popCancel = contentView.findViewById(R.id.id_refund_pop_cancel);

        noReceipt.setOnClickListener(this);
        receipted.setOnClickListener(this);
        popCancel.setOnClickListener(this);
        mPopupWindowReceipt.setOnDismissListener(this);
    }

    /**
     * Builds the reason popup once.
     */
    private void initPopupWindowReason() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_reason_why, null);
        if (mPopupWindowReason == null) {
            mPopupWindowReason = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        mPopupWindowReason.setFocusable(true);
        mPopupWindowReason.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowReason.setAnimationStyle(R.style.jump_from_bottom);
        View notReceived = contentView.findViewById(R.id.id_refund_rea_noreceipt);
        View broken = contentView.findViewById(R.id.id_refund_rea_broken);
        View notMatch = contentView.findViewById(R.id.id_refund_rea_different);
        View otherReason = contentView.findViewById(R.id.id_refund_rea_other);

        broken.setOnClickListener(this);
        notReceived.setOnClickListener(this);
        notMatch.setOnClickListener(this);
        otherReason.setOnClickListener(this);
        mPopupWindowReason.setOnDismissListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing any popup still showing keeps its window from outliving the activity.
        mPopupWindowReceipt.dismiss();
        mPopupWindowReason.dismiss();
    }

    @Override
    public void onDismiss() {
        // Both popups share this listener, so whichever one closes hides the cover.
        mCoverLayout.setVisibility(View.GONE);
    }
}
