/*
 * Shows a shop's auctions as a two-column grid of cards and opens MineAuctionInfoActivity when one
 * is tapped. display sizes each cell from the parent's width on every bind and sets separator
 * lines by grid position. It then either fills the card or blanks it, depending on whether the
 * row's id is empty. Filled cells store the auction id as their tag for onClick to read; blank
 * cells get no listener, so they never reach onClick.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.mine.MineAuctionInfoActivity;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class ShopAuctionListAdapter extends BaseBizAdapter implements View.OnClickListener {
    private Context context;

    public ShopAuctionListAdapter(Context context, int layoutRes, MyData data) {
        super(context, layoutRes, data);
        this.context = context;
    }

    /**
     * Relies on the caller passing the list's parent as the first vararg. With a 720 px parent,
     * cells become 360 px wide and 360 px plus 50 dp tall. The size is reset on every bind, so
     * recycled views also pick up width changes.
     */
    @Override
    protected void display(int position, View convertView, MyRow row, ViewGroup... parent) {
        int width = parent[0].getWidth() / 2;
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(width, width+Utils.dpToPx(mContext,50));
        convertView.setLayoutParams(p);

        View lineTop = convertView.findViewById(R.id.view_line_top);
        View lineBot = convertView.findViewById(R.id.view_line_bot);
        View lineLef = convertView.findViewById(R.id.view_line_lef);
        View lineRig = convertView.findViewById(R.id.view_line_rig);
        // The bottom line is always hidden. The top line is hidden in the first row (positions 0
        // and 1), the left line in the left column (even positions) and the right line in the
        // right column (odd positions). Position 2, for example, shows top and right.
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

        // 没拍品.
        if (row.get("id").equals("")) {
            // A row whose id is empty is a filler cell: name, image and price are hidden and the
            // click listener is removed, so only the separator lines remain.
            convertView.findViewById(R.id.search_paipin_name).setVisibility(View.GONE);
            convertView.findViewById(R.id.search_auction).setVisibility(View.GONE);
            convertView.findViewById(R.id.search_paipin_price).setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        } else {
            // Each view hidden in the filler branch is made visible again here, because a recycled
            // cell may have been a filler before.
            convertView.findViewById(R.id.search_paipin_name).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.search_auction).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.search_paipin_price).setVisibility(View.VISIBLE);
            Utils.setNetImage(context, row.getString("img1") + "280_280", convertView, R.id.search_auction);
            Utils.setEText(convertView, R.id.search_paipin_name, row.getString("auctionName"));
            TextView auctionPrice = (TextView) convertView.findViewById(R.id.search_paipin_price);
            // The price key (not startPrice as in search results) is formatted into
            // shop_qipai_price and parsed as HTML.
            auctionPrice.setText(Html.fromHtml(mContext.getString(R.string.shop_qipai_price, row.getString("price"))));
            ImageView search_auction = (ImageView) convertView.findViewById(R.id.search_auction);
            // The image height is half the parent width minus 10 px, e.g. 350 px for a 720 px
            // parent, with 5 dp margins set on the params once attached.
            LinearLayout.LayoutParams ily = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width-10);
            search_auction.setLayoutParams(ily);
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)search_auction.getLayoutParams();
            int dp5 = Utils.dpToPx(mContext,5);
            imageParams.setMargins(dp5,dp5,dp5,dp5);
            // The tag holds the auction id read in onClick; placeholder cells have no listener.
            convertView.setTag(row.getString("id"));
            convertView.setOnClickListener(this);
        }
    }

    /**
     * Starts MineAuctionInfoActivity with the tag's auction id as the auctionId extra; only filled
     * cells carry this listener.
     */
    @Override
    public void onClick(View view) {
        String auctionId = (String) view.getTag();
        Intent intent = new Intent(context, MineAuctionInfoActivity.class);
        intent.putExtra("auctionId",auctionId);
        context.startActivity(intent);
    }
}
