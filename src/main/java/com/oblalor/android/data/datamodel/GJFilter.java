package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.GJApplication;
import com.oblalor.android.data.datamode.Serialized;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DistrictInfor;
import com.oblalor.android.data.db.StreetInfor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The filter information get from the script.
 * 
 * 
 */
public class GJFilter implements Serialized, Serializable {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = -2582675617933684949L;

	/**
	 * The item show to the user.
	 */
	private String displayName = "";

	/**
	 * The item key field.
	 */
	private String fieldName = "";

	/**
	 * The default item value that show to the user.
	 */
	private String defaultValue = "";

	/**
	 * The filter item list.
	 */
	private Vector filterItems;

	/**
	 * the type of the item value.
	 */
	private byte valueType;

	/**
	 * true if the item can show to the user, false otherwise.
	 */
	private boolean showable;

	/**
	 * Always non-null after readObject, because writeObject stores an empty item in place of null.
	 */
	private GJFilterItem curValue;

	private GJFilterItem curSubValue;

	public final static byte TYPE_RANGE = 1;

	public final static byte TYPE_NORMAL = 2;

	public final static byte TYPE_INPUT = 3;

	private int currentIndex = 0;

	private static final String KEY_S = "s";

	private static final String KEY_VS = "vs";

	private static final String KEY_T = "t";

	private static final String KEY_F = "f";

	private static final String KEY_V = "v";

	private static final String KEY_NAME = "n";

	/**
	 * Transient and not written by writeObject, so it is lost on both kinds of serialization.
	 */
	private transient Cityinfor cityinfor;

	public GJFilter() {
		currentIndex = 0;
		displayName = "";
		fieldName = "";
		defaultValue = "";
	}

	/**
	 * Get the JSON object and deserialize it. The keys read from the JSON
	 * object are "n" "f" "v" "t" "s" "vs".
	 * 
	 * @param obj
	 *            The JSON object that contain the filter data.
	 */
	public GJFilter(JSONObject obj) {
		currentIndex = 0;
		displayName = "";
		fieldName = "";
		defaultValue = "";
		if (obj != null) {
			displayName = obj.optString(KEY_NAME);
			fieldName = obj.optString(KEY_F);
			defaultValue = obj.optString(KEY_V);
			String type = obj.optString(KEY_T);
			// A missing or unrecognised type leaves valueType at 0, which matches none of the
			// TYPE_ constants.
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("normal")) {
					valueType = TYPE_NORMAL;
				} else if (type.equals("range")) {
					valueType = TYPE_RANGE;
				} else if (type.equals("text")) {
					valueType = TYPE_INPUT;
				}
			}
			showable = obj.optBoolean(KEY_S);
			JSONArray items = obj.optJSONArray(KEY_VS);
			if (items != null && items.length() > 0) {
				int length = items.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = items.optJSONObject(i);
					if (itemObj != null) {
						// Items are appended in array order; non-object entries are skipped.
						addFilterItem(new GJFilterItem(itemObj));
					}
				}
			}
		}
	}

	// ------------------------------------getter and
	// setter---------------------------------------------------------
	
	/**
	 * get the cityinfor object
	 * 
	 * @return
	 */
	public Cityinfor getCityinfor() {
		return cityinfor;
	}

	/**
	 * set the cityinfor object
	 * 
	 * @param city
	 */
	public void setCityinfor(Cityinfor city) {
		this.cityinfor = city;
	}

	/**
	 * get current select index
	 * 
	 * @return
	 */
	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * set get current select index
	 */
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	/**
	 * 获取缺省过滤项
	 * 
	 * @return 缺省过滤项
	 */
	public int getDefaultFilterItemIndex() {
		// Returns 0 when there is no default, when the default is "-1", or when the display name
		// is "区域". Otherwise returns the position of the first item whose value equals the
		// default, or -1 if none does. It still returns 0 when there are no items.
		int index = 0;
		if (defaultValue == null 
				|| defaultValue.equals("-1")
				|| displayName.equals("区域")){
			return index;
		}
		if (filterItems != null) {
			Enumeration filters = filterItems.elements();
			if (filters != null) {
				index = 0;
				while (filters.hasMoreElements()) {
					GJFilterItem filterItem = (GJFilterItem) filters
							.nextElement();
					if (filterItem.getValue().equals(defaultValue)) {
						return index;
					}
					index++;
				}
			}
			// Reached only when the loop found no match, so index equals the item count here.
			if (index >= filterItems.size()) {
				index = -1;
			}
		}
		return index;
	}

	/**
	 * get date filters when the display name is the departure time
	 * 
	 * @return
	 */
	public Vector getFilterItems() {
		// For the departure-time filter, every call rebuilds and replaces the stored list with
		// "不限" (value "-1") followed by 20 days starting today, so items set earlier are
		// discarded.
		if (displayName != null && displayName.equals("发车时间")) {// 模糊化处理发车时间
			Vector item = new Vector();
			GJFilterItem tmpitem2 = new GJFilterItem();
			tmpitem2.setName("不限");
			tmpitem2.setValue("-1");
			item.addElement(tmpitem2);
			for (int i = 0; i < 20; i++) {
				GJFilterItem tmpitem = new GJFilterItem();
				tmpitem.setName(getDateName((long) i));
				tmpitem.setValue(getDateValue((long) (i)));
				item.addElement(tmpitem);
			}
			this.filterItems = item;
		}
		return this.filterItems;
	}

	/**
	 * Returns the first item whose display name matches exactly, or null.
	 */
	public GJFilterItem findFilterItemByName(String name) {
		if(filterItems != null){
			Enumeration filters = filterItems.elements();
			if (filters != null) {
				while (filters.hasMoreElements()) {
					GJFilterItem filterItem = (GJFilterItem) filters
							.nextElement();
					if (filterItem.getName().equals(name)) {
							return filterItem;
					}
				}
			}
		}
		return null;
	}
	
	public GJFilterItem findFilterItemByValue(String value) {
		if(filterItems != null){
			Enumeration filters = filterItems.elements();
			if (filters != null) {
				while (filters.hasMoreElements()) {
					GJFilterItem filterItem = (GJFilterItem) filters
							.nextElement();
					if (filterItem.getValue().equals(value)) {
							return filterItem;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the position of the first item with this display name, or -1 when there is no match
	 * or no list.
	 */
	public int indexOf(String name) {
		int result = -1;
		if (filterItems != null) {
			int count = filterItems.size();
			for (int i = 0; i < count; i++) {
				GJFilterItem item = (GJFilterItem)filterItems.get(i);
				if (item.getName().equals(name)) {
					return i;
				}
			}
		}
		return result;
	}
	
	/**
	 * Shared by getDateValue and getDateName; each call overwrites its time before reading fields.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Get the value of filter item.
	 * 
	 * @param day
	 *            The date number
	 * @return the item value
	 */
	private static String getDateValue(long day) {
		// day is a long, so the product is computed in long arithmetic; day 1 adds 86,400,000 ms.
		Date date = new Date(System.currentTimeMillis() + day * 24 * 60 * 60
				* 1000);
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// MONTH is zero-based, hence the +1. Month and day are zero-padded to two digits, so the
		// third month, seventh day gives "yyyy-03-07".
		String value = (month + 1) < 10 ? (dayOfMonth < 10 ? year + "-0"
				+ (month + 1) + "-0" + dayOfMonth : year + "-0" + (month + 1)
				+ "-" + dayOfMonth) : (dayOfMonth < 10 ? year + "-"
				+ (month + 1) + "-0" + dayOfMonth : year + "-" + (month + 1)
				+ "-" + dayOfMonth);
		return value;
	}

	/**
	 * Get the filter item name.
	 * 
	 * @param day
	 *            The date number
	 * @return The item name
	 */
	private static String getDateName(long day) {
		Date date = new Date(System.currentTimeMillis() + day * 24 * 60 * 60
				* 1000);
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Unpadded, so the third month, seventh day gives "3月7日".
		String name = (month + 1) + "月" + dayOfMonth + "日";
		return name;
	}

	/**
	 * Set the filter items.
	 * 
	 * @param items
	 *            The filter items.
	 */
	public void setFilterItems(Vector items) {
		this.filterItems = items;
	}

	/**
	 * Add the filter item to the item list.
	 * 
	 * @param filterItem
	 *            The filter item.
	 */
	public void addFilterItem(GJFilterItem filterItem) {
		if (this.filterItems == null) {
			filterItems = new Vector();
		}
		this.filterItems.addElement(filterItem);
	}

	/**
	 * Get the display name of the filter.
	 * 
	 * @return The display name.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Set the display name of the filter.
	 * 
	 * @param displayName
	 *            The display name.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Get the field name of the filter.
	 * 
	 * @return The field name.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * set the selected field name
	 * 
	 * @param fieldName
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Get the default value of the filter.
	 * 
	 * @return The default value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 设置缺省过滤值
	 * 
	 * @param defaultValue
	 *            缺省过滤值
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Get the value type of the filter.
	 * 
	 * @return The value type.
	 */
	public byte getValueType() {
		return valueType;
	}

	/**
	 * 设置值的类型
	 * 
	 * @param valueType
	 *            值的类型
	 */
	public void setValueType(byte valueType) {
		this.valueType = valueType;
	}

	/**
	 * 这个值是否可见
	 * 
	 * @return ture 是 false 否
	 */
	public boolean isShowable() {
		return showable;
	}

	/**
	 * 设置是否可见
	 * 
	 * @param showable
	 *            是否可见
	 */
	public void setShowable(boolean showable) {
		this.showable = showable;
	}

	public GJFilterItem getCurValue() {
		return curValue;
	}

	public void setCurValue(GJFilterItem curValue) {
		this.curValue = curValue;
	}

	public GJFilterItem getCurSubValue() {
		return curSubValue;
	}

	public void setCurSubValue(GJFilterItem curSubValue) {
		this.curSubValue = curSubValue;
	}

	// ----------------------------data store
	// methods-------------------------------------------

	public void readObject(DataInputStream dis) throws IOException {
		// The read order must match writeObject exactly: three strings, type byte, flag, item
		// count, items, current value, current sub value, index.
		displayName = dis.readUTF();
		fieldName = dis.readUTF();
		defaultValue = dis.readUTF();
		valueType = (byte) dis.read();
		showable = dis.readBoolean();
		// Items are appended to any existing list rather than replacing it.
		int filterL = dis.readInt();
		int count = filterL;
		for (int i = 0; i < count; i++) {
			GJFilterItem item = new GJFilterItem();
			item.readObject(dis);
			addFilterItem(item);
		}
		// Both current values are always present in the stream, so they are always read.
		if (curValue == null) {
			curValue = new GJFilterItem();
			curValue.readObject(dis);
		} else {
			curValue.readObject(dis);
		}
		if (curSubValue == null) {
			curSubValue = new GJFilterItem();
			curSubValue.readObject(dis);
		} else {
			curSubValue.readObject(dis);
		}
		currentIndex = dis.readInt();
	}

	public void writeObject(DataOutputStream ds) throws IOException {
		if (displayName == null) {
			ds.writeUTF("");
		} else {
			ds.writeUTF(displayName);
		}
		if (fieldName == null) {
			ds.writeUTF("");
		} else {
			ds.writeUTF(fieldName);
		}
		if (defaultValue == null) {
			ds.writeUTF("");
		} else {
			ds.writeUTF(defaultValue);
		}
		// Only the low byte is written; readObject reads it back with read().
		ds.writeByte(valueType);
		ds.writeBoolean(showable);
		int filterL = 0;
		if (filterItems != null) {
			filterL = filterItems.size();
		}
		ds.writeInt(filterL);
		for (int i = 0; i < filterL; i++) {
			GJFilterItem item = (GJFilterItem) filterItems.elementAt(i);
			item.writeObject(ds);
		}
		// An empty item stands in for null so the stream layout stays fixed for readObject.
		if (curValue == null) {
			GJFilterItem item = new GJFilterItem();
			item.writeObject(ds);
		} else {
			curValue.writeObject(ds);
		}
		if (curSubValue == null) {
			GJFilterItem item = new GJFilterItem();
			item.writeObject(ds);
		} else {
			curSubValue.writeObject(ds);
		}
		ds.writeInt(currentIndex);
	}

	/**
	 * Simple clone this object. The filter item list is shared and the
	 * current index is not copied.
	 * 
	 * @return the copy object of this object.
	 */
	public GJFilter cloneObject() {
		// currentIndex is left at 0 and cityinfor is not copied. The item vector is shared, so
		// changes to it show in both filters, while the current values are copied.
		GJFilter filter = new GJFilter();
		filter.setDisplayName(this.displayName);
		filter.setFieldName(this.fieldName);
		filter.setDefaultValue(this.defaultValue);
		filter.setValueType(this.valueType);
		filter.setShowable(this.showable);
		filter.setFilterItems(this.filterItems);
		if (this.curValue != null) {
			filter.setCurValue(this.curValue.cloneObject());
		}
		if(this.curSubValue != null) {
			filter.setCurSubValue(this.curSubValue.cloneObject());
		}
		return filter;
	}
	
	/**
	 * The current values hold the district's and street's scriptIndex as strings. As a side
	 * effect, this updates the current city's selected district and street positions, which become
	 * -1 if the objects are not in its lists.
	 */
	public static GJFilter createSelectedDistrictFilter(GJFilter filter,
			DistrictInfor districtInfor, StreetInfor streetInfor) {
		Cityinfor city = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());

		GJFilter result = new GJFilter();
		result.setFieldName(filter.getFieldName());
		result.setDisplayName(filter.getDisplayName());
		result.setValueType(filter.getValueType());
		result.setCurValue(null);
		result.setCurSubValue(null);

		if (districtInfor != null) {
			GJFilterItem curValue = new GJFilterItem();
			curValue.setValue(String.valueOf(districtInfor.scriptIndex));
			result.setCurValue(curValue);
			result.setCurSubValue(null);

			city.currentDistrictIndex = city.districtList
					.indexOf(districtInfor);
		}

		// Uses districtInfor's street list, so a street must come with its district.
		if (streetInfor != null) {
			GJFilterItem curSubValue = new GJFilterItem();
			curSubValue.setValue(String.valueOf(streetInfor.scriptIndex));
			result.setCurSubValue(curSubValue);
			city.currentStreetIndex = districtInfor.streetList
					.indexOf(streetInfor);
		}

		return result;
	}
}
