/*
 * Renders search results as a two-column grid of auction cards and opens the auction detail screen
 * when a card is tapped. getView does all the binding itself. It sizes each cell from the parent's
 * width, shows separator lines by grid position, and fills the image, name, start price and status
 * badge from the row at that position. The row's id is stored as the cell's tag, and onClick reads
 * it back to build the Intent, so the two methods share state only through that tag.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class SearchAdapter extends BaseBizAdapter implements View.OnClickListener{

    private LayoutInflater mInflater = null;
    private int mWindowWidth = 0;

    public SearchAdapter(Context context, int layoutRes, MyData data) {
        super(context, layoutRes, data);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowWidth = Utils.getScreenWidth(context);
    }

    private Context context;

    /**
     * getView here does all the binding without calling display, so display below has no work to
     * do.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 拆牌 有2列
        int width = parent.getWidth() / 2;
        // The cell size is set only when a new view is inflated, so recycled views keep the size
        // from their first inflation. With a parent 720 px wide, each cell is 360 px wide and 360
        // px plus 60 dp tall.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutRes, null);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(width, width+Utils.dpToPx(mContext,60));
            convertView.setLayoutParams(p);
        }
        View lineTop = convertView.findViewById(R.id.view_line_top);
        View lineBot = convertView.findViewById(R.id.view_line_bot);
        View lineLef = convertView.findViewById(R.id.view_line_lef);
        View lineRig = convertView.findViewById(R.id.view_line_rig);
        // Separators follow the two-column grid. The bottom line is always hidden. The top line is
        // hidden for positions 0 and 1 (first row), the left line for even positions (left column)
        // and the right line for odd positions (right column). Position 3, for example, shows only
        // top and left.
        lineBot.setVisibility(View.GONE);
        if(position == 0||position == 1){
            lineTop.setVisibility(View.GONE);
        }else{
            lineTop.setVisibility(View.VISIBLE);
        }
        if(position % 2 == 0){
            lineLef.setVisibility(View.GONE);
        }else{
            lineLef.setVisibility(View.VISIBLE);
        }
        if(position % 2 == 1){
            lineRig.setVisibility(View.GONE);
        }else{
            lineRig.setVisibility(View.VISIBLE);
        }

        MyRow row = mData.get(position);
        ImageView search_auction = (ImageView) convertView.findViewById(R.id.search_auction);
        // The image fills the cell's width and is 10 px shorter than half the parent width, e.g.
        // 350 px for a 720 px parent. The 5 dp margins are then set on the same params object
        // after it is attached.
        LinearLayout.LayoutParams ily = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width-10);
        search_auction.setLayoutParams(ily);
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)search_auction.getLayoutParams();
        int dp5 = Utils.dpToPx(mContext,5);
        imageParams.setMargins(dp5,dp5,dp5,dp5);
        // The literal "280_280" is appended directly to the img1 URL with no separator.
        Utils.setNetImage(context, row.getString("img1") + "280_280", convertView, R.id.search_auction);
        Utils.setEText(convertView, R.id.search_paipin_name, row.getString("auctionName"));
        TextView auction_price = (TextView) convertView.findViewById(R.id.search_paipin_price);
        TextView auctionStatus = (TextView) convertView.findViewById(R.id.search_auction_status);
        String status = row.getString("auctionStatus");
        // Status "1" shows the upcoming label on a cyan background and "2" the in-progress label
        // on a gray one. Any other value, including null, hides the badge, because equals is
        // called on the literal.
        if ("1".equals(status)) {
            auctionStatus.setVisibility(View.VISIBLE);
            auctionStatus.setText("即将拍卖");
            auctionStatus.setBackgroundResource(R.drawable.shape_rc_cyan);
        } else if ("2".equals(status)) {
            auctionStatus.setVisibility(View.VISIBLE);
            auctionStatus.setText("正在拍卖");
            auctionStatus.setBackgroundResource(R.drawable.shape_rc_gray);
        } else {
            auctionStatus.setVisibility(View.GONE);
        }
        // startPrice is formatted into the qipai_price string resource and the result is parsed as
        // HTML, so the resource can carry markup.
        auction_price.setText(Html.fromHtml(context.getString(R.string.qipai_price, row.getString("startPrice"))));
        // Every cell shares this adapter as its listener, so the tag is the only thing that tells
        // onClick which auction was tapped.
        convertView.setTag(row.getString("id"));
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {

    }

    /**
     * Reads the auction id from the tapped cell's tag and starts AuctionInfoActivity with it as
     * the auctionId extra, using the context given to the constructor.
     */
    @Override
    public void onClick(View view) {
        String auctionId = (String) view.getTag();
        Intent intent = new Intent(context, AuctionInfoActivity.class);
        intent.putExtra("auctionId",auctionId);
        context.startActivity(intent);
    }
}
