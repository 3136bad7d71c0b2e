/*
 * Holds one skill tag with its checked flag and the row widget and position that display it.
 */
package com.oblalor.android.model;

import com.oblalor.android.widget.PtServiceSkillRowWidget;

public class PtServiceSkill {
	public int id;
	public String name;
	public boolean checked = false;
	public int idxInRow = 0;
	public PtServiceSkillRowWidget row;
}
