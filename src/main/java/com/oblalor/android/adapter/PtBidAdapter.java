/*
 * Binds a list of PtBid records to rows of the pt_bid_item layout for a ListView, reusing rows
 * through a ViewHolder kept in each row's tag. The owning PtActivity supplies the inflater and the
 * status colors. The two click listeners passed in by the caller are shared by every row, and each
 * control carries its PtBid as tag so a listener can tell which bid was tapped. Each bid's two
 * status codes pick the status color and whether the bid button or the dial icon shows.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.PtBid;

import java.util.List;

/**
 * 待投标项适配器
 */
public class PtBidAdapter extends BaseAdapter {
    private int mLayoutId = R.layout.pt_bid_item;

    private LayoutInflater mInflater;

    private PtActivity mPtActivity;

    private List<PtBid> mBids;

    private OnClickListener mDial;

    private OnClickListener mBid;

    public static final String TAG = "PtBidAdapter";

    public PtBidAdapter(PtActivity activity, List<PtBid> bids,
            OnClickListener diallistener, OnClickListener bidlistener) {
        this.mPtActivity = activity;
        this.mDial = diallistener;
        this.mBid = bidlistener;

        setBids(bids);

        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only replaces the list reference and does not call notifyDataSetChanged, so the caller
     * notifies the ListView to redraw.
     */
    public void setBids(List<PtBid> bids) {
        mBids = bids;
    }

    @Override
    public int getCount() {
        return mBids.size();
    }

    @Override
    public Object getItem(int position) {
        return mBids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow row order rather than identifying a bid.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);

            DLog.d(TAG, "position: " + position);

            // Only a row freshly inflated for the last position gets 4dp top and 6dp bottom
            // padding.
            if (position == getCount() - 1) {
                convertView
                        .setPadding(
                                Utils.dipToPixel(0f),
                                Utils.dipToPixel(4f),
                                Utils.dipToPixel(0f),
                                Utils.dipToPixel(6f));
            }

            holder = new ViewHolder();
            holder.mc = (TextView) convertView
                    .findViewById(R.id.pt_main_category);
            holder.sc = (TextView) convertView.findViewById(R.id.pt_sub_category);
            holder.line_2 = (TextView) convertView.findViewById(R.id.pt_line2);
            holder.line_3 = (TextView) convertView.findViewById(R.id.pt_line3);
            holder.line_4 = (TextView) convertView.findViewById(R.id.pt_line4);
            holder.line_5 = (TextView) convertView.findViewById(R.id.pt_line5);
            holder.line_6 = (TextView) convertView.findViewById(R.id.pt_line6);
            holder.state = (TextView) convertView.findViewById(R.id.pt_bid_state);
            holder.bid_get = (Button) convertView.findViewById(R.id.pt_bid_get);
            holder.bid_dial = (ImageView) convertView.findViewById(R.id.pt_bid_dial);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PtBid bid = mBids.get(position);

        // Hands the bound status label to the model so code holding this PtBid can change its
        // status text in place.
        bid.tvState = holder.state;

        holder.mc.setText(bid.line_1_left);
        holder.sc.setText(bid.line_1_right);
        holder.line_2.setText(bid.line_2);
        holder.line_3.setText(bid.line_3);
        holder.line_4.setText(bid.line_4);
        holder.line_5.setText(bid.line_5);
        holder.line_6.setText(bid.line_6);

        holder.state.setText(bid.line_1_right_2);
        // bidStatus 1 gives an orange status and anything else gives gray; myBidStatus 1 then
        // overrides to green, so bidStatus 1 with myBidStatus 1 ends up green.
        if (bid.bidStatus == 1) {
            holder.state.setTextColor(mPtActivity.getResources().getColor(R.color.pt_bidstate_orange));
        } else {
            holder.state.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_gray));
        }

        if (bid.myBidStatus == 1) {
            holder.state.setTextColor(mPtActivity.getResources().getColor(R.color.pt_bidstate_green));
        }

        // Both controls share the caller's listeners and carry the bid as tag, which is how a
        // listener learns which row was clicked.
        holder.bid_get.setOnClickListener(mBid);
        holder.bid_get.setTag(bid);

        holder.bid_dial.setOnClickListener(mDial);
        holder.bid_dial.setTag(bid);

        // The bid button shows only for bidStatus 1 with myBidStatus -1; for example, bidStatus 1
        // with myBidStatus 0 hides it.
        if (bid.bidStatus == 1
                && bid.myBidStatus == -1) {
            holder.bid_get.setVisibility(View.VISIBLE);
        } else {
            holder.bid_get.setVisibility(View.GONE);
        }

        // The dial icon shows only for myBidStatus 1, the same case that turns the status green.
        if (bid.myBidStatus == 1) {
            holder.bid_dial.setVisibility(View.VISIBLE);
        } else {
            holder.bid_dial.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views after the first findViewById lookups, so rebinding a recycled
     * row skips them.
     */
    private final class ViewHolder {
        TextView mc;
        TextView sc;
        TextView line_2;
        TextView line_3;
        TextView line_4;
        TextView line_5;
        TextView line_6;

        TextView state;
        ImageView bid_dial;
        Button bid_get;
    }
}
