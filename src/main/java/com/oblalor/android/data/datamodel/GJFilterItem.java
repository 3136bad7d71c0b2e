package com.oblalor.android.data.datamodel;

import com.oblalor.android.data.datamode.Serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * This is the filter item value.
 * 
 * 
 */
public class GJFilterItem implements Serialized, Serializable {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 2631273125647290221L;

	/**
	 * The display name of the item.
	 */
	protected String name = "";

	/**
	 * The item value. Combination with the filter field name and value. eg.
	 * car_list_info=4.
	 */
	private String value = "";

	/**
	 * The item value limit of the upper range. Combination with the field name
	 * and value.eg. nianfen_start=1900.
	 */
	private String upRange = "";

	/**
	 * The item value limit of the lower range. Combination with the field name
	 * and value.eg. nianfen_end=2000.
	 */
	private String lowRange = "";

	/**
	 * The item field name. eg. car_list_info.
	 */
	private String field = "";

	/**
	 * JSON keys for name, value, upper range and lower range; the field name has no key and stays
	 * "" when built from JSON.
	 */
	private static final String KEY_N = "n";
	private static final String KEY_V = "v";
	private static final String KEY_U = "u";
	private static final String KEY_L = "l";

	/**
	 * Create an empty filter item.
	 */
	public GJFilterItem() {

	}

	/**
	 * create the filter instance by parameter
	 * 
	 * @param name
	 *            the display name
	 * @param value
	 *            the item value
	 * @param upRange
	 *            the limit value of the upper range
	 * @param lowRange
	 *            the limit value of the lower range
	 * @param field
	 *            the item field name
	 */
	public GJFilterItem(String name, String value, String upRange,
			String lowRange, String field) {
		this.name = name;
		this.value = value;
		this.upRange = upRange;
		this.lowRange = lowRange;
		this.field = field;
	}

	/**
	 * create the filter by JSON
	 * 
	 * @param obj
	 *            JSON object
	 */
	public GJFilterItem(JSONObject obj) {
		// Missing keys give "" from optString, so parsed fields are never null.
		if (obj != null) {
			this.name = obj.optString(KEY_N);
			this.value = obj.optString(KEY_V);
			this.upRange = obj.optString(KEY_U);
			this.lowRange = obj.optString(KEY_L);
		}
	}

	// ------------------------------getter and setter-------------------------------------------

	/**
	 * get display name
	 * 
	 * @return the display name
	 */
	public String getName() {
		return name;
	}

	/**
	 * set display name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * get the item value
	 * 
	 * @return the item value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * set the item value
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * get the upper range value
	 * 
	 * @return the upper range value
	 */
	public String getUpRange() {
		return upRange;
	}

	/**
	 * set the upper range value
	 * 
	 * @param upRange
	 */
	public void setUpRange(String upRange) {
		this.upRange = upRange;
	}

	/**
	 * get the lower range value
	 * 
	 * @return the lower range value
	 */
	public String getLowRange() {
		return lowRange;
	}

	/**
	 * set the lower range value
	 * 
	 * @param lowRange
	 */
	public void setLowRange(String lowRange) {
		this.lowRange = lowRange;
	}

	/**
	 * get the filter field name
	 * 
	 * @return the filter field name
	 */
	public String getField() {
		return field;
	}

	/**
	 * set the filter field name
	 * 
	 * @param field
	 */
	public void setField(String field) {
		this.field = field;
	}
	
	// ---------------------------persistent------------------------------
	/* (non-Javadoc)
	 * @see com.oblalor.android.data.datamode.Serialized#readObject(java.io.DataInputStream)
	 */
	public void readObject(DataInputStream dis) throws IOException {
		// Must read in the same order writeObject writes: name, value, upRange, lowRange, field.
		name = dis.readUTF();
		value = dis.readUTF();
		upRange = dis.readUTF();
		lowRange = dis.readUTF();
		field = dis.readUTF();
	}

	/* (non-Javadoc)
	 * @see com.oblalor.android.data.datamode.Serialized#writeObject(java.io.DataOutputStream)
	 */
	public void writeObject(DataOutputStream ds) throws IOException {
		// A null field is written as "", so after a round trip it reads back as "" rather than
		// null. writeUTF throws UTFDataFormatException for strings over 65535 encoded bytes.
		if (name == null) {
			ds.writeUTF("");
		} else {
			ds.writeUTF(name);
		}
		if(value == null){
			ds.writeUTF("");
		}else {
			ds.writeUTF(value);
		}
		if(upRange == null){
			ds.writeUTF("");
		}else{
			ds.writeUTF(upRange);
		}
		if(lowRange == null){
			ds.writeUTF("");
		} else {
			ds.writeUTF(lowRange);
		}
		if(field == null){
			ds.writeUTF("");
		}else{
			ds.writeUTF(field);
		}
	}
	
	/**
	 * Simple clone this object.
	 * 
	 * @return the copy of this object.
	 */
	public GJFilterItem cloneObject() {
		// Copies the same string references; strings are immutable, so the copy can be changed
		// through setters without affecting this item.
		GJFilterItem result = new GJFilterItem(name, value, upRange, lowRange,
				field);
		return result;
	}

}
