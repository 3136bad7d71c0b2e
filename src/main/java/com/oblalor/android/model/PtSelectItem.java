package com.oblalor.android.model;

import java.util.List;

public class PtSelectItem {
	public int id;
	public String name;
	public List<PtSelectItem> sub;
	public Object tag;

	/**
	 * Prints only id and name; the sub list and tag are left out.
	 */
	@Override
	public String toString() {
		// This buffer is never used for the returned string.
		StringBuffer sb = new StringBuffer();
		return "PtSelectItem{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ '}';
	}
}
