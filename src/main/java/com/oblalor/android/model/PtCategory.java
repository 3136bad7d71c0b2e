/*
 * Holds one category with its price items and skills; id, status, parent and workingYear use -1
 * for unset, and both lists start empty so decoders can add to them directly.
 */
package com.oblalor.android.model;

import java.util.ArrayList;
import java.util.List;

public class PtCategory {

	public static final String TAG = "PtCategory";

	public int id = -1;
	public String name;
	public String umengName;
	public int status = -1;
	public String statusName = "";
	public int parent = -1;
	public int workingYear = -1;
	public boolean isNew = true;

	public List<PtServicePrice> prices = new ArrayList<PtServicePrice>();
	public List<PtServiceSkill> skills = new ArrayList<PtServiceSkill>();

	public PtCategory() {
	}
}
