/*
 * Lays out booking rows in two shapes chosen by position alone. Every third row, starting at 0,
 * shows a reason block; the others show a comment area with three inner blocks and a separator.
 * Row views are inflated once and reused through a ViewHolder in the view tag. The evaluation
 * button is the only view given a click handler, and pressing it reports the row position to the
 * AdapterOperationListener. The shape of a row depends on its index, not on the SLBooking at that
 * index.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLBooking;

import java.util.ArrayList;
import java.util.List;

public class SLHomeBookingAdapter extends BaseAdapter {

    List<SLBooking> mDataList = new ArrayList<SLBooking>();
    private LayoutInflater mInflater;

    AdapterOperationListener mOperationListener;

    public SLHomeBookingAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The listener may be null, in which case the evaluation button does nothing when pressed.
     */
    public void setOperationListener(
            AdapterOperationListener operationListener) {
        mOperationListener = operationListener;
    }

    /**
     * Assigns the given list itself and sends no notification; call notifyDataSetChanged after it.
     */
    public void setDatas(List<SLBooking> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mDataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position is the id, so ids shift when entries are inserted, removed or reordered.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and all its child views are looked up once, then stored in the tag
        // for later binds of this view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_home_booking_item, null);
            holder = new ViewHolder();
            holder.mCategory = (TextView) convertView.findViewById(R.id.txt_booking_category);
            holder.mPos = (TextView) convertView.findViewById(R.id.txt_booking_pos);
            holder.mStatus = (TextView) convertView.findViewById(R.id.txt_booking_status);
            holder.mRequiredAt = (TextView) convertView.findViewById(R.id.txt_required_at);
            holder.mReasonLabel = (TextView) convertView.findViewById(R.id.txt_reason_label);
            holder.mReason = (TextView) convertView.findViewById(R.id.txt_reason);
            holder.mCreateAt = (TextView) convertView.findViewById(R.id.txt_create_at);

            holder.mBookingDial = (Button) convertView.findViewById(R.id.btn_booking_dial);
            holder.mEval = (Button) convertView.findViewById(R.id.btn_eval);
            holder.mCommentLayout = convertView.findViewById(R.id.layout_right2);
            holder.mLay2Inner1 = convertView.findViewById(R.id.lay2_inner1);
            holder.mLay2Inner2 = convertView.findViewById(R.id.lay2_inner2);
            holder.mLay2Inner3 = convertView.findViewById(R.id.lay2_inner3);
            holder.mSeperator = convertView.findViewById(R.id.txt_seperator);

            holder.mLabel = (TextView) convertView.findViewById(R.id.txt_label);
            holder.mName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.mPriceLabel = (TextView) convertView.findViewById(R.id.txt_price_label);
            holder.mEvalBar = (RatingBar) convertView.findViewById(R.id.rt_evaluation);
            holder.mEvaluation = (TextView) convertView.findViewById(R.id.txt_eval);
            holder.mEvalPercent = (TextView) convertView.findViewById(R.id.txt_eval_percent);
            holder.mEvalGood = (TextView) convertView.findViewById(R.id.txt_eval_good);
            holder.mEvalBad = (TextView) convertView.findViewById(R.id.txt_eval_bad);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions 0, 3, 6 and so on take this branch; positions 1, 2, 4 and 5 take the other.
        // Both branches set the visibility of the same seven views, because a recycled view keeps
        // whatever visibility the row it last showed left behind.
        if (position % 3 == 0) {
            holder.mCommentLayout.setVisibility(View.GONE);
            holder.mLay2Inner1.setVisibility(View.GONE);
            holder.mLay2Inner2.setVisibility(View.GONE);
            holder.mLay2Inner3.setVisibility(View.GONE);
            holder.mSeperator.setVisibility(View.GONE);
            holder.mReasonLabel.setVisibility(View.VISIBLE);
            holder.mReason.setVisibility(View.VISIBLE);

        } else {
            holder.mCommentLayout.setVisibility(View.VISIBLE);
            holder.mLay2Inner1.setVisibility(View.VISIBLE);
            holder.mLay2Inner2.setVisibility(View.VISIBLE);
            holder.mLay2Inner3.setVisibility(View.VISIBLE);
            holder.mSeperator.setVisibility(View.VISIBLE);
            holder.mReasonLabel.setVisibility(View.GONE);
            holder.mReason.setVisibility(View.GONE);
        }

        // Creating a new listener on each bind makes the press report the position now shown,
        // rather than the one the recycled view was created for.
        holder.mEval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationListener != null) {
                    mOperationListener.onAction(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the looked-up child views of one inflated row, so later binds skip findViewById.
     */
    private final class ViewHolder {
        TextView mCategory;
        TextView mPos;
        TextView mStatus;
        TextView mRequiredAt;
        TextView mReasonLabel;
        TextView mReason;
        TextView mCreateAt;

        Button mBookingDial;
        Button mEval;
        View mCommentLayout;
        View mLay2Inner1;
        View mLay2Inner2;
        View mLay2Inner3;
        View mSeperator;

        TextView mLabel;
        TextView mName;
        TextView mPriceLabel;
        RatingBar mEvalBar;
        TextView mEvaluation;
        TextView mEvalPercent;
        TextView mEvalGood;
        TextView mEvalBad;
    }
}
