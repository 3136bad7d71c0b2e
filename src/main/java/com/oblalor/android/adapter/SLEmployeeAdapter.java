/*
 * Shows a list of SLEmployee records as cards, reusing row views through a ViewHolder kept in each
 * row's tag. setDatas swaps the backing list and getView fills the text fields of a row. The map
 * and dial buttons report the row's position to the AdapterOperationListener set with
 * setOperationListener, and the dial button also passes the phone number. Without a listener the
 * buttons only log.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.utils.GUtil;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeAdapter extends BaseAdapter {
    public static final String TAG = "SLEmployee";

    List<SLEmployee> mDataList = new ArrayList<SLEmployee>();
    private LayoutInflater mInflater;

    /**
     * Receives button presses. It may stay null, in which case clicks neither call it nor show a
     * toast.
     */
    AdapterOperationListener mOperationListener;

    public SLEmployeeAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOperationListener(
            AdapterOperationListener operationListener) {
        mOperationListener = operationListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy and does not notify the view, so the
     * caller must call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setDatas(List<SLEmployee> dataList) {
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
        // The position doubles as the id, so an id only stays tied to the same employee while the
        // list order is unchanged.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its children looked up only once. Recycled views carry their
        // ViewHolder in the tag, so findViewById is not repeated while scrolling.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_employee_item_clean, null);
            holder = new ViewHolder();
            holder.mPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            holder.mRating = (RatingBar) convertView.findViewById(R.id.rt_evaluation);
            holder.mName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.mAge = (TextView) convertView.findViewById(R.id.txt_age);
            holder.mPriceLabel = (TextView) convertView.findViewById(R.id.txt_price_label);
            holder.mService = (TextView) convertView.findViewById(R.id.txt_service_time);
            holder.mHometown = (TextView) convertView.findViewById(R.id.txt_hometown);
            holder.mExperience = (TextView) convertView.findViewById(R.id.txt_experience);
            holder.mGoodAt = (TextView) convertView.findViewById(R.id.txt_good_at_label);
            holder.mSkill = (TextView) convertView.findViewById(R.id.txt_good_at);
            holder.mDistance = (TextView) convertView.findViewById(R.id.txt_distance);
            holder.mMap = (TextView) convertView.findViewById(R.id.btn_map);
            holder.mDial = (TextView) convertView.findViewById(R.id.btn_dial);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns Object, and the cast relies on every list entry being an SLEmployee,
        // which the list's element type guarantees.
        final SLEmployee employee = (SLEmployee) getItem(position);
        holder.mName.setText(employee.name);
        holder.mAge.setText(employee.age);
        holder.mPriceLabel.setText(employee.priceLabel);
        holder.mService.setText(employee.lineText1);
        holder.mHometown.setText(employee.lineText2);
        holder.mExperience.setText(employee.lineText3);
        holder.mGoodAt.setText(employee.beGoodAt);
        holder.mSkill.setText(employee.skills);

        // Listeners are replaced on every bind so the captured position and employee belong to the
        // row now shown, not to the row the view was first built for.
        holder.mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(TAG, "map:" + String.valueOf(employee));
                if (mOperationListener != null) {
                    mOperationListener.onAction(position);
                    GUtil.showToast("显示位置");
                }
            }
        });
        holder.mDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(TAG, "dial:" + String.valueOf(employee));
                // The dial callback gets the employee's phone number along with the position. The
                // toast is shown only after the listener has been called.
                if (mOperationListener != null) {
                    mOperationListener.onDial(position, employee.phonenumber);
                    GUtil.showToast("开始拨号");
                }
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        ImageView mPortrait;
        RatingBar mRating;
        TextView mCategory;
        TextView mName;
        TextView mAge;
        TextView mPriceLabel;
        TextView mService;
        TextView mHometown;
        TextView mExperience;
        TextView mGoodAt;
        TextView mSkill;
        TextView mDistance;
        TextView mMap;
        TextView mDial;
    }
}
