/*
 * Shows PtComment entries in rows of the pt_comment_item layout, creating each row's ViewHolder
 * once and reusing it through the row tag. Each comment's type code chooses the color of its type
 * label and whether a report button or a reported notice shows. One report listener from the
 * caller is shared by every row, and the button's tag carries the comment so the listener knows
 * which one was tapped. setmComments swaps the list and addAll appends to it; neither notifies the
 * ListView.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.PtComment;

import java.util.List;

public class PtCommentAdapter extends BaseAdapter implements ListAdapter {
    public static final String TAG = "PtCommentAdapter";

    private int mLayoutId = R.layout.pt_comment_item;

    private LayoutInflater mInflater;

    private List<PtComment> mComments;

    private PtActivity mPtActivity;

    private OnClickListener mReport;

    public PtCommentAdapter(PtActivity pt, List<PtComment> comments,
                            OnClickListener r) {
        super();
        this.mComments = comments;
        this.mPtActivity = pt;
        this.mReport = r;
        this.mInflater = (LayoutInflater) this.mPtActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setmComments(List<PtComment> comments) {
        this.mComments = comments;
    }

    /**
     * Appends to the current list in place, so the list given to the constructor or setmComments
     * has to support addAll.
     */
    public void addAll(List<PtComment> comments) {
        this.mComments.addAll(comments);
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);

            // Only a row freshly inflated for the last position gets 4dp top and bottom padding.
            if (position == getCount() - 1) {
                convertView.setPadding(Utils.dipToPixel(0f), Utils
                        .dipToPixel(4f), Utils.dipToPixel(0f), Utils
                        .dipToPixel(4f));
            }

            holder = new ViewHolder();

            holder.mTitle = (TextView) convertView
                    .findViewById(R.id.pt_comment_title);
            holder.mCommentTime = (TextView) convertView
                    .findViewById(R.id.pt_comment_time);
            holder.mComment = (TextView) convertView
                    .findViewById(R.id.pt_comment);
            holder.mCommentTypeTxt = (TextView) convertView
                    .findViewById(R.id.pt_comment_type_txt);
            holder.mReportTxt = (TextView) convertView
                    .findViewById(R.id.pt_comment_report_txt);

            holder.report_btn = (Button) convertView
                    .findViewById(R.id.pt_comment_report_btn);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        PtComment comment = mComments.get(position);

        // Gives the model the row's reported-notice label so code holding the comment can reveal
        // it after a report.
        comment.mReportTxt = holder.mReportTxt;

        holder.mTitle.setText(comment.mTitle);
        holder.mComment.setText(comment.mContent);
        holder.mCommentTypeTxt.setText(comment.mCommentTypeText);
        holder.mCommentTime.setText(comment.mCommentTime);

        // Types 1 and 2 get green type text with both report controls hidden. Type 3 gets red text
        // and either the notice or the button. Any other type leaves these views as they were last
        // set.
        switch (comment.mCommentType) {
            case 1:
                holder.mCommentTypeTxt.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_green));
                holder.mReportTxt.setVisibility(View.GONE);
                holder.report_btn.setVisibility(View.GONE);
                break;
            case 2:
                holder.mReportTxt.setVisibility(View.GONE);
                holder.report_btn.setVisibility(View.GONE);
                holder.mCommentTypeTxt.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_green));
                break;
            case 3:
                holder.mCommentTypeTxt.setTextColor(mPtActivity.getResources().getColor(R.color.pt_text_red));
                // hadComplain 1 means the comment is already reported, so the notice shows instead
                // of the button. Otherwise the button is tagged with this comment for the
                // listener.
                if (comment.hadComplain == 1) {
                    holder.mReportTxt.setVisibility(View.VISIBLE);
                    holder.report_btn.setVisibility(View.GONE);
                } else {
                    holder.mReportTxt.setVisibility(View.GONE);
                    holder.report_btn.setVisibility(View.VISIBLE);
                    holder.report_btn.setTag(comment);

                    holder.report_btn.setOnClickListener(mReport);
                }
                break;
            default:
                break;
        }
        // The report listener is set on every row's button whatever the type; it can only be
        // tapped where the button is visible.
        holder.report_btn.setOnClickListener(mReport);
        return convertView;
    }

    private final class ViewHolder {
        TextView mTitle;
        TextView mComment;
        TextView mCommentTypeTxt;
        TextView mCommentTime;
        TextView mReportTxt;

        Button report_btn;
    }
}
