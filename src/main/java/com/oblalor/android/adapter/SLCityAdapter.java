/*
 * Binds CityEntity rows of a sectioned city list. It shows a letter header above a row only where
 * the section indexer says a section begins, and a divider line when the entity asks for one. Rows
 * come from the content inherited from AbsAdapter. The indexer must be supplied through
 * setMySectionIndexer before the list draws, since getView queries it for every city row.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.AbsAdapter;
import com.oblalor.android.pinned.MySectionIndexer;

public class SLCityAdapter extends AbsAdapter {
    /**
     * These hold the views of the row bound most recently. Each getView call looks them up again
     * from its own convertView, so they carry no state between rows.
     */
    private TextView cityTextView;
    private LinearLayout titleAllLayout;
    private TextView titleLeftTextView;
    private ImageView lineImageView;

    private MySectionIndexer mMySectionIndexer;

    public void setMySectionIndexer(MySectionIndexer mMySectionIndexer) {
        this.mMySectionIndexer = mMySectionIndexer;
    }

    public SLCityAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sl_city_listview_item, null);
        }

        if (mContent != null) {
            Object o = mContent.elementAt(position);
            if (null != o) {
                if (o instanceof CityEntity) {
                    CityEntity mCityEntity = (CityEntity) o;
                    titleAllLayout = (LinearLayout) convertView.findViewById(R.id.city_all_title);
                    titleLeftTextView = (TextView) convertView.findViewById(R.id.activity_city_title_letter);
                    cityTextView = (TextView) convertView.findViewById(R.id.activity_city_listview_item_textview);
                    lineImageView = (ImageView) convertView.findViewById(R.id.city_divider_line);

                    // Positions given to the indexer are offset by one: the header shows when
                    // position + 1 is the first position of its section. For example, if a section
                    // starts at 5, the row at position 4 shows the header and the row at position
                    // 5 hides it.
                    int secPosition = mMySectionIndexer.getSectionForPosition(position + 1);
                    if (mMySectionIndexer.getPositionForSection(secPosition) == (position + 1)) {
                        if (null != mCityEntity.cityTitle) {
                            titleLeftTextView.setText(mCityEntity.cityTitle);
                        }
                        titleAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleAllLayout.setVisibility(View.GONE);
                    }

                    cityTextView.setText(mCityEntity.cityName);

                    if (mCityEntity.isShowLine) {
                        lineImageView.setVisibility(View.VISIBLE);
                    } else {
                        lineImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }
}
