/*
 * Lists SLEmployeeComment records, one row each, showing the evaluation level, phone number,
 * content and creation time. Row views are reused through a ViewHolder kept in the view tag.
 * setDatas replaces the backing list without notifying, so callers refresh with
 * notifyDataSetChanged.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLEmployeeComment;

import java.util.ArrayList;
import java.util.List;

public class SLEmployeeCommentAdapter extends BaseAdapter {
    public static final String TAG = "SLEmployeeComment";

    List<SLEmployeeComment> mDataList = new ArrayList<SLEmployeeComment>();
    private LayoutInflater mInflater;

    AdapterOperationListener mOperationListener;

    public SLEmployeeCommentAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOperationListener(
            AdapterOperationListener operationListener) {
        mOperationListener = operationListener;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show up after
     * the next refresh.
     */
    public void setDatas(List<SLEmployeeComment> dataList) {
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
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row; a recycled row brings its
        // ViewHolder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_employee_comment_item, null);
            holder = new ViewHolder();
            holder.eval_level = (TextView) convertView.findViewById(R.id.txt_eval_level);
            holder.phonenumber = (TextView) convertView.findViewById(R.id.txt_phonenumber);
            holder.comment_content = (TextView) convertView.findViewById(R.id.txt_comment_content);
            holder.create_at = (TextView) convertView.findViewById(R.id.txt_create_at);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SLEmployeeComment employee = (SLEmployeeComment) getItem(position);
        // String.valueOf turns the comment type into text. Passing an int directly to setText
        // would be read as a string resource id.
        holder.eval_level.setText(String.valueOf(employee.commentType));
        holder.phonenumber.setText(employee.phonenumber);
        holder.comment_content.setText(employee.content);
        // All four fields are set on every bind, so a recycled row keeps none of the previous
        // comment's text.
        holder.create_at.setText(employee.createAt);

        return convertView;
    }

    private final class ViewHolder {
        TextView eval_level;
        TextView phonenumber;
        TextView comment_content;
        TextView create_at;

    }
}
