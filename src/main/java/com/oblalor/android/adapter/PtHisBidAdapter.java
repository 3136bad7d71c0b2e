package com.oblalor.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.PtBid;

import java.util.List;

public class PtHisBidAdapter extends BaseAdapter implements ListAdapter {
    private int mLayoutId = R.layout.pt_his_item;

    private LayoutInflater mInflater;

    private PtActivity mPtActivity;

    private List<PtBid> mBids;

    private OnClickListener mDial;

    private OnClickListener mReport;

    public PtHisBidAdapter(PtActivity pt, List<PtBid> bids, OnClickListener d,
            OnClickListener r) {
        super();
        this.mBids = bids;
        this.mPtActivity = pt;
        this.mDial = d;
        this.mReport = r;

        this.mInflater = (LayoutInflater) this.mPtActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list reference only; the caller notifies the ListView to redraw.
     */
    public void setBids(List<PtBid> bids) {
        this.mBids = bids;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);

            // Only a row freshly inflated for the last position gets 4dp top and 6dp bottom
            // padding.
            if (position == getCount() - 1) {
                convertView.setPadding(Utils.dipToPixel(0f), Utils
                        .dipToPixel(4f), Utils.dipToPixel(0f), Utils
                        .dipToPixel(6f));
            }

            holder = new ViewHolder();

            holder.line2 = (TextView) convertView.findViewById(R.id.pt_line2);
            holder.line3 = (TextView) convertView.findViewById(R.id.pt_line3);
            holder.line4_left = (TextView) convertView
                    .findViewById(R.id.pt_line4_left);
            holder.line4_right = (TextView) convertView
                    .findViewById(R.id.pt_line4_right);
            // Read right after inflation, before any bind recolors the view, so it holds the
            // layout's own color used as the fallback.
            holder.line4_right_colors = holder.line4_right.getTextColors();
            holder.line5_left = (TextView) convertView
                    .findViewById(R.id.pt_line5_left);
            holder.line5_right = (TextView) convertView
                    .findViewById(R.id.pt_line5_right);
            holder.line6_left = (TextView) convertView
                    .findViewById(R.id.pt_line6_left);
            holder.line6_right = (TextView) convertView
                    .findViewById(R.id.pt_line6_right);
            holder.bidstate = (TextView) convertView
                    .findViewById(R.id.pt_bid_state);
            // Saved the same way, so the status label can return to its layout color for statuses
            // other than 0 and 1.
            holder.bidstate_colors = holder.bidstate.getTextColors();
            holder.line7 = (TextView) convertView.findViewById(R.id.pt_line7);

            holder.mainCate = (TextView) convertView
                    .findViewById(R.id.pt_main_category);
            holder.subCate = (TextView) convertView
                    .findViewById(R.id.pt_sub_category);

            holder.comment_box = convertView
                    .findViewById(R.id.pt_his_comment_box);
            holder.bid_dial = (ImageView) convertView
                    .findViewById(R.id.pt_bid_dial);
            holder.rpt_txt = (TextView) convertView
                    .findViewById(R.id.pt_his_report_txt);
            holder.rpt_btn = (Button) convertView
                    .findViewById(R.id.pt_his_report_btn);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        PtBid bid = mBids.get(position);

        // When myBidStatus is 1 the dial icon and listener are enabled and line 4 right turns
        // orange. Other statuses restore line 4 right to the color it was inflated with.
        if (bid.myBidStatus == 1) {
            // Tag and listener are set only in this branch; in the other branch the icon is GONE,
            // so it cannot be tapped.
            holder.bid_dial.setTag(bid);
            holder.bid_dial.setVisibility(View.VISIBLE);
            holder.bid_dial.setOnClickListener(mDial);
            holder.line4_right.setTextColor(mPtActivity.getResources().getColor(R.color.pt_bidstate_orange));
        } else {
            holder.bid_dial.setVisibility(View.GONE);
            holder.line4_right.setTextColor(holder.line4_right_colors);
        }

        // 0 is orange and 1 is green. Any other status restores the color it was inflated with.
        if (bid.myBidStatus == 0) {
            holder.bidstate.setTextColor(mPtActivity.getResources().getColor(R.color.pt_bidstate_orange));
        } else if (bid.myBidStatus == 1) {
            holder.bidstate.setTextColor(mPtActivity.getResources().getColor(R.color.pt_bidstate_green));
        } else {
            holder.bidstate.setTextColor(holder.bidstate_colors);
        }

        // Because rows are recycled, a view may still show the previous bid's hidden box or report
        // controls. Each bind therefore starts from box shown and both report controls hidden, and
        // the switch below turns parts on.
        holder.comment_box.setVisibility(View.VISIBLE);
        holder.rpt_txt.setVisibility(View.GONE);
        holder.rpt_btn.setVisibility(View.GONE);

        switch (bid.commentType) {
            case -1:
                holder.comment_box.setVisibility(View.GONE);
                break;
            case 1:
                holder.line6_left.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_green));
                break;
            case 2:
                holder.line6_left.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_green));
                break;
            case 3:
                holder.line6_left.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_red));
                // hadComplain 1 means a report exists, so only the text shows. Otherwise the bid
                // keeps a reference to the report text so code handling the button can reveal it
                // later.
                if (bid.hadComplain == 1) {
                    holder.rpt_txt.setVisibility(View.VISIBLE);
                } else {
                    bid.reportTxt = holder.rpt_txt;

                    holder.rpt_btn.setTag(bid);
                    holder.rpt_btn.setVisibility(View.VISIBLE);
                    holder.rpt_btn.setOnClickListener(mReport);
                }
                break;
            default:
                break;
        }

        // All text lines are rebound on every call, so a recycled row never keeps another bid's
        // text.
        holder.mainCate.setText(bid.line_1_left);
        holder.subCate.setText(bid.line_1_right);

        holder.bidstate.setText(bid.line_1_right_2);

        holder.line2.setText(bid.line_2);
        holder.line3.setText(bid.line_3);
        holder.line4_left.setText(bid.line_4_left);
        holder.line4_right.setText(bid.line_4_right);
        holder.line5_left.setText(bid.line_5_left);
        holder.line5_right.setText(bid.line_5_right);
        holder.line6_left.setText(bid.line_6_left);
        holder.line6_right.setText(bid.line_6_right);
        holder.line7.setText(bid.line_7);

        return convertView;
    }

    /**
     * Besides the views, holds the two ColorStateLists captured at inflation time that serve as
     * restore colors.
     */
    private final class ViewHolder {
        TextView mainCate;
        TextView subCate;
        TextView line2;
        TextView line3;
        TextView line4_left;
        TextView line4_right;
        ColorStateList line4_right_colors;
        TextView line5_left;
        TextView line5_right;
        TextView line6_left;
        TextView line6_right;
        TextView line7;
        TextView bidstate;
        ColorStateList bidstate_colors;

        ImageView bid_dial;
        View comment_box;

        TextView rpt_txt;
        Button rpt_btn;
    }
}
