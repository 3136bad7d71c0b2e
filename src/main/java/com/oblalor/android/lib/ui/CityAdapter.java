/*
 * Binds CityEntity items from the inherited content into inflated city rows, showing the section
 * title bar only on a section's first row and the divider only when the entity asks for it. The
 * section check uses the indexer passed to setMySectionIndexer, which must be set before rows are
 * bound.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.R;
import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.pinned.MySectionIndexer;

/**
 * 城市适配器
 * 
 */
public class CityAdapter extends AbsAdapter {

    /**
     * These fields hold only the last bound row's views; they are looked up again on every call.
     */
    private TextView titleLeftTextView, cityTextView;
    private MySectionIndexer mMySectionIndexer;
    private ImageView lineImageView;
    private LinearLayout titleAllLayout;

    public CityAdapter(Context context) {
        super(context);
    }

    public void setMySectionIndexer(MySectionIndexer mMySectionIndexer) {
        this.mMySectionIndexer = mMySectionIndexer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_city_listview_item, null);
        }

        // With no content, or an item that is not a CityEntity, the view is returned without
        // binding.
        if (mContent != null) {
            Object item = mContent.elementAt(position);
            if (item != null && item instanceof CityEntity) {
                CityEntity cityEntity = (CityEntity) item;
                // 赋值
                titleAllLayout = (LinearLayout) convertView.findViewById(R.id.city_all_title);
                titleLeftTextView = (TextView) convertView.findViewById(R.id.activity_city_title_letter);
                cityTextView = (TextView) convertView.findViewById(R.id.activity_city_listview_item_textview);
                lineImageView = (ImageView) convertView.findViewById(R.id.city_divider_line);
                // The indexer is asked about position + 1, and the title shows only where that
                // shifted position starts its section: if a section starts at 5, adapter position
                // 4 gets the title.
                int sectionForPosition = mMySectionIndexer.getSectionForPosition(position + 1);
                int positionFroSection = mMySectionIndexer.getPositionForSection(sectionForPosition);
                if (positionFroSection == position + 1) {
                         // A null title leaves whatever text an earlier binding put in this reused
                         // view.
                         if (cityEntity.cityTitle != null) {
                        titleLeftTextView.setText(cityEntity.cityTitle);
                    }
                    titleAllLayout.setVisibility(View.VISIBLE);
                } else {
                    titleAllLayout.setVisibility(View.GONE);
                }
                cityTextView.setText(cityEntity.cityName);
                // Both branches set visibility because a reused row may still carry another city's
                // state.
                if (cityEntity.isShowLine) {
                    lineImageView.setVisibility(View.VISIBLE);
                } else {
                    lineImageView.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }
}
