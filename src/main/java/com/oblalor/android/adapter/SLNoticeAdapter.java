/*
 * Lists notice messages in the reverse of the order given and switches between a normal mode and a
 * delete mode that shows a delete button on each row. getView reuses rows through a ViewHolder and
 * hands binding to updateView. updateView sets the text, the read or unread styling, a year-month
 * date and two click handlers. Row clicks go to the listener's onAction; delete clicks in delete
 * mode go to its onDial with the message itself.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLNoticeInfo;
import com.oblalor.android.model.SLNoticeMessage;

import java.util.ArrayList;
import java.util.List;

public class SLNoticeAdapter extends BaseAdapter {

    public static final String TAG = "SLNoticeAdapter";

    public final static int MODE_NORMAL = 0;
    public final static int MODE_DELETE = 1;

    List<SLNoticeMessage> mDataList;
    private LayoutInflater mInflater;
    /**
     * Read by updateView for each row; it changes only through setMode.
     */
    int mMode = MODE_NORMAL;
    AdapterOperationListener mOperationListener;
    Context mContext;

    public SLNoticeAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<SLNoticeMessage>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMode(int mode) {
        mMode = mode;
        // notifyDataSetChanged makes the list rebind its visible rows. This toggles the delete
        // buttons and refreshes the mode that each delete listener captured.
        notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

    public void setDialLogListener(AdapterOperationListener dialLogListener) {
        mOperationListener = dialLogListener;
    }

    public void setDataList(List<SLNoticeMessage> dataList) {
        // A null or empty list is ignored and the previous messages stay, so this call can never
        // empty the adapter. It also does not notify the view.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        // The internal list is cleared and refilled, so the adapter keeps its own list and later
        // changes to the caller's list do not show up.
        mDataList.clear();

        // stored in reverse order
        for (int i = dataList.size() - 1; i >= 0; i--) {
            // For input [a, b, c] the list becomes [c, b, a], so position 0 shows the last message
            // passed in.
            mDataList.add(dataList.get(i));
        }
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
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the view; the list attaches it itself.
            convertView = mInflater.inflate(R.layout.pt_notice_item, parent, false);
            holder = new ViewHolder();
            holder.lay_notice = convertView.findViewById(R.id.lay_notice);
            holder.mTitle = (TextView) convertView.findViewById(R.id.txt_msg_title);
            holder.mContent = (TextView) convertView.findViewById(R.id.txt_msg_content);
            holder.mCreateAt = (TextView) convertView.findViewById(R.id.txt_create_at);
            holder.mDelete = (TextView) convertView.findViewById(R.id.btn_delete);
            holder.mSeperator = (ImageView) convertView.findViewById(R.id.img_seperator);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        updateView(position, holder);

        return convertView;
    }

    public void updateView(final int postion, ViewHolder holder) {
        final SLNoticeMessage bean = (SLNoticeMessage) getItem(postion);
        holder.mTitle.setText(bean.title);
        holder.mContent.setText(bean.content);

        // MSG_UNREAD is drawn bold with the unread colour. Every other value gets the read style.
        if (bean.unread == SLNoticeMessage.MSG_UNREAD) {
            holder.mTitle.setTypeface(null, Typeface.BOLD);
            holder.mCreateAt.setTextColor(mContext.getResources().getColor(R.color.sl_notice_unread));
        } else {
            holder.mTitle.setTypeface(null, Typeface.NORMAL);
            holder.mCreateAt.setTextColor(mContext.getResources().getColor(R.color.sl_notice_read));
        }

        SLNoticeInfo info = bean.mNoticeInfo;
        // Without notice info the date is left unchanged, so a recycled row can keep the previous
        // message's date.
        if (info != null) {
            // begin_time is turned into a Long and formatted as year and month only.
            holder.mCreateAt.setText(TimeUtil.formatTime(Long.valueOf(info.begin_time), "yyyy-MM"));
        }

        // right delete btn
        if (mMode == MODE_NORMAL) {
            holder.mDelete.setVisibility(View.GONE);
            holder.mSeperator.setVisibility(View.GONE);
        } else {
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mSeperator.setVisibility(View.VISIBLE);
        }

        // The mode is copied at bind time, and the click handler checks this copy. The copy stays
        // current because setMode rebinds the visible rows.
        final int mode = mMode;
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_NORMAL) {
                    DLog.d(TAG, ":");
                } else {
                    DLog.d(TAG, "delete:" + String.valueOf(bean));

                    if (mOperationListener != null) {
                        // Deletion is reported through onDial, which receives the message instead
                        // of a phone number, together with its position.
                        mOperationListener.onDial(postion, bean);
                    }
                }
            }
        });

        holder.lay_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationListener != null) {
                    mOperationListener.onAction(postion);
                }
            }
        });
    }

    private final class ViewHolder {
        View lay_notice;
        TextView mTitle;
        TextView mContent;
        TextView mCreateAt;

        TextView mDelete;
        ImageView mSeperator;
    }
}
