/*
 * Binds CityEntity items from mContent to rows of a city filter list, showing the city name plus a
 * search icon, a clear icon or no icon, according to the item's showIcon value.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.R;
import com.oblalor.android.data.datamode.CityEntity;

public class SearchCityAdapter extends AbsAdapter {

	public SearchCityAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		// A new row is inflated and its three views are cached in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_city_filter_listview_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.searchImageView = (ImageView) convertView
					.findViewById(R.id.activity_city_filter_search_image);
			viewHolder.cleanImageView = (ImageView) convertView
					.findViewById(R.id.activity_city_filter_clear_image);
			viewHolder.cityTextView = (TextView) convertView
					.findViewById(R.id.activity_city_filter_listview_item_textview);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Object item = mContent.elementAt(position);
		// A null item or an item of another type leaves a recycled row showing its previous
		// content.
		if (item != null && item instanceof CityEntity) {
			CityEntity city = (CityEntity) item;
			// showIcon: 0 no icon, 1 search icon, 2 clear icon
			if (city.showIcon == 0) {
				holder.searchImageView.setVisibility(View.GONE);
				holder.cleanImageView.setVisibility(View.GONE);
			} else if (city.showIcon == 1) {
				holder.cleanImageView.setVisibility(View.GONE);
				holder.searchImageView.setVisibility(View.VISIBLE);
			} else if (city.showIcon == 2) {
				holder.searchImageView.setVisibility(View.GONE);
				holder.cleanImageView.setVisibility(View.VISIBLE);
			}
			holder.cityTextView.setText(city.cityName);
		}
		return convertView;
	}

	class ViewHolder {
		TextView cityTextView;
		ImageView searchImageView;
		ImageView cleanImageView;
	}
}
