package com.oblalor.android.model;

import java.util.List;

public class PtItem {
	public int id;
	public String name;
	public List<PtItem> subItems;
	public Object tag;

	/**
	 * The constructor leaves subItems and tag null.
	 */
	public PtItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Returns only the name, which the select adapters show as the row text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
