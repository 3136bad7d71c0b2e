/*
 * Renders each GJImgDir from the given list as a square cover image with the directory name and
 * image count. The list is held by reference, so the owner's changes show after
 * notifyDataSetChanged; rows reuse inflated views through a ViewHolder stored as the view's tag.
 */
package com.oblalor.android.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.Utils;

import java.util.List;

public class GridImgDirAdapter extends BaseAdapter {
    private Context mContext;
    private List<GJImageDao.GJImgDir> dataList;
    private int itemWidth = 0;

    public GridImgDirAdapter(Context c, List<GJImageDao.GJImgDir> data) {
        mContext = c;
        dataList = data;

        // Square side for the cover image, half the screen width after taking off
        // Utils.dipToPixel(84); if that call gives 252 on a 1080-pixel screen, the side is (1080 -
        // 252) / 2 = 414.
        itemWidth = (GJApplication.getWidth() - Utils.dipToPixel(7 * 12)) / 2;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public GJImageDao.GJImgDir getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        ImageView dirIcon;
        TextView dirName;
        TextView count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The size is set only when a row is first inflated, since a recycled view keeps its
        // layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_album_dir, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.dirIcon = (ImageView) convertView.findViewById(R.id.dirIcon);
            holder.dirIcon.getLayoutParams().width = itemWidth;
            holder.dirIcon.getLayoutParams().height = itemWidth;
            holder.dirName = (TextView) convertView.findViewById(R.id.dirName);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        String coverPath = dataList.get(position).coverPath;
        // A row with no cover path gets no image load.
        if (!TextUtils.isEmpty(coverPath)) {
            GJImageManager.instance().displayImage(holder.dirIcon, coverPath,
                    R.drawable.bg_album_dir, itemWidth, itemWidth);
        }

        holder.count.setText("" + dataList.get(position).dataList.size());

        String name = dataList.get(position).dirName;
        // A missing name shows a fixed placeholder text.
        if (TextUtils.isEmpty(name)) {
            holder.dirName.setText("未知");
        } else {
            holder.dirName.setText(name);
        }

        return convertView;
    }
}
