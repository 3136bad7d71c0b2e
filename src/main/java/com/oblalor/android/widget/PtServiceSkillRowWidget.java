/*
 * Shows up to three skill cells in one row and lets the user toggle each one by tapping its label.
 * init inflates the row and records each cell's label, box and box id by index 0 to 2. show binds
 * a name and a PtServiceSkill to a cell, and a click flips that skill's checked flag and swaps the
 * box background. The skill objects themselves hold the selection, so callers read the choices
 * back from the objects they passed in.
 */
package com.oblalor.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.PtServiceSkill;

public class PtServiceSkillRowWidget extends LinearLayout {

	/**
	 * All four arrays are indexed by cell position 0 to 2; initCheckBox fills the first three
	 * together, and show fills skills.
	 */
	private TextView[] textViews = new TextView[3];
	private LinearLayout[] itemBoxes = new LinearLayout[3];
	private int[] itemBoxResId = new int[3];
	private PtServiceSkill[] skills = new PtServiceSkill[3];

	public PtServiceSkillRowWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PtServiceSkillRowWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public PtServiceSkillRowWidget(Context context) {
		super(context);
		this.init(context);
		// Only this constructor starts with every cell hidden; show makes a cell visible once it
		// has data.
		for (LinearLayout box : this.itemBoxes) {
			box.setVisibility(View.INVISIBLE);
		}
	}

	public void show(int index, String name, PtServiceSkill ptServiceSkill) {
		this.textViews[index].setText(name);
		this.skills[index] = ptServiceSkill;
		// check and unCheck also write the flag back to the skill, so this step sets the
		// background to match the skill's current state.
		this.itemBoxes[index].setVisibility(View.VISIBLE);
		// 根据选择的结果，更改背景
		if (ptServiceSkill.checked) {
			this.check(index);
		} else {
			this.unCheck(index);
		}
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this widget, so the findViewById calls on this reach the three
		// cells.
		mInflater.inflate(R.layout.pt_service_point_row, this);
		if (!isInEditMode()) {
			// 各个服务点
			this.initCheckBox(R.id.pt_si_0, R.id.pt_si_box_0, 0);
			this.initCheckBox(R.id.pt_si_1, R.id.pt_si_box_1, 1);
			this.initCheckBox(R.id.pt_si_2, R.id.pt_si_box_2, 2);
		}
	}

	// index:0,1,2
	private void initCheckBox(int textViewResId, int boxResId, int index) {
		TextView view = (TextView) this.findViewById(textViewResId);
		LinearLayout box = (LinearLayout) this.findViewById(boxResId);
		// The tag carries the cell index, which lets the one shared click listener know which cell
		// was tapped.
		view.setTag(index);
		view.setOnClickListener(this.clickListener);
		this.textViews[index] = view;
		this.itemBoxes[index] = box;
		this.itemBoxResId[index] = boxResId;
	}

	public void check(int index) {
		LinearLayout box = (LinearLayout) this
				.findViewById(this.itemBoxResId[index]);
		box.setBackgroundResource(R.drawable.pt_service_point_checked);
		// check, unCheck and isChecked all read skills[index], so show must have bound a skill to
		// that index first.
		skills[index].checked = true;
	}

	public void unCheck(int index) {
		LinearLayout box = (LinearLayout) this
				.findViewById(this.itemBoxResId[index]);
		box.setBackgroundResource(R.drawable.pt_service_point_unchecked);
		skills[index].checked = false;
	}

	public boolean isChecked(int index) {
		return this.skills[index].checked;
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tap toggles the cell: a checked cell becomes unchecked, and an unchecked one
			// becomes checked.
			int index = (Integer) view.getTag();
			if (PtServiceSkillRowWidget.this.isChecked(index)) {
				PtServiceSkillRowWidget.this.unCheck(index);
			} else {
				PtServiceSkillRowWidget.this.check(index);
			}
		}
	};
}
