/*
 * Lays a vertical letter strip on the right edge and a centered indicator box over a
 * caller-supplied header, so that dragging along the strip jumps a ListView to the matching
 * section. initView must run first: it stores the list and builds both views, which the other
 * methods dereference. setPinnedEntitis fills the strip with one label per entry. A press on the
 * strip turns on alphabet mode; dispatchTouchEvent then maps each move's height to an entry,
 * selects its list position and shows its name, and up or cancel hides the box and ends the mode.
 */
package com.oblalor.android.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.pinned.MySectionIndexer;
import com.oblalor.android.pinned.PinnedEntity;
import com.oblalor.android.pinned.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * 字母索引框
 * 
 */
public class AlphabetIndexLayout extends RelativeLayout {

	private ListView mListView;

	private Activity mActivity;

	protected AdapterView.OnItemClickListener mOnItemClickListener;

	private TextView mIndicatorTextView;

	private LinearLayout mAlphabetLayout;

	private boolean mAlphabetMode;

	private ArrayList<PinnedEntity> mPinnedEntitis;

	/**
	 * Compared with ALL_JOB during a drag; set through setActivityType.
	 */
	private int mActivityType = 0;
	// 标志，记录指示文字是否还未第一次显示
	private boolean isEvent = true;
	public static final int ALL_JOB = 1;// 全部职位

	/**
	 * 设置调用的Activity类型，例如全部职位
	 * param activityType 类型
	 */
	public void setActivityType(int activityType) {
		mActivityType = activityType;
	}

	public AlphabetIndexLayout(Context context) {
		super(context);
	}

	public AlphabetIndexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始字母控件
	 * 
	 * param activity Activity实体，调用那个Activity，就传递哪个的实体对象。
	 * param linearLayoutHeader 自定义控件的头部View(linearLayoutHeader)
	 * param listView 列表
	 */
	public void initView(Activity activity, final View linearLayoutHeader,
			ListView listView) {
		// With a null header or list nothing is stored or built, so later calls that use the list
		// or the strip meet null fields.
		if (linearLayoutHeader == null || listView == null) {
			return;
		}
		mActivity = activity;
		mListView = listView;

		// The list itself is not added here; only the header, the indicator and the strip become
		// children, in that order, so the strip is drawn on top.
		addView(linearLayoutHeader);

		// 展现中心文字的TextView
		mIndicatorTextView = new TextView(activity);
		mIndicatorTextView.setLayoutParams(new LayoutParams(Utils
				.dipToPixel(90), Utils.dipToPixel(90)));
		mIndicatorTextView.setBackgroundResource(R.drawable.catalog_item);
		mIndicatorTextView.setTextColor(0xFFFF5500);
		mIndicatorTextView.setTextSize(40);
		LayoutParams mIndicatorTextViewLp = (LayoutParams) mIndicatorTextView
				.getLayoutParams();
		mIndicatorTextViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);

		mIndicatorTextView.setGravity(Gravity.CENTER);
		// Stays hidden until a drag in alphabet mode picks an entry.
		mIndicatorTextView.setVisibility(View.GONE);
		addView(mIndicatorTextView);

		// 右侧字母索引框
		mAlphabetLayout = new LinearLayout(activity);
		mAlphabetLayout.setLayoutParams(new LayoutParams(Utils.dipToPixel(30),
				LayoutParams.MATCH_PARENT));
		mAlphabetLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams mAlphabetLayoutLp = (LayoutParams) mAlphabetLayout
				.getLayoutParams();
		mAlphabetLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mAlphabetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mAlphabetLayout.setTag("mAlphabetLayout");
		// A press on the strip enters alphabet mode, tints the strip and returns true so the strip
		// receives the gesture; from then on dispatchTouchEvent takes the moves and the release
		// before the strip sees them.
		mAlphabetLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (!mAlphabetMode) {
						mAlphabetMode = true;
						mAlphabetLayout.setBackgroundColor(0x32000000);
						return true;
					}
					break;
				}
				default:
					break;
				}
				return false;
			}
		});
		addView(mAlphabetLayout);
	}

	/**
	 * 给列表添加headerView
	 * param v 头部View
	 * 
	 */
	public void addHeaderView(View v) {
		mListView.addHeaderView(v);
	}

	/**
	 * 设置适配器
	 * param adapter 列表的adapter
	 * 
	 */
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setPinnedEntitis(ArrayList<PinnedEntity> pinnedEntitis) {
		mPinnedEntitis = pinnedEntitis;
		// A null or empty list returns before the strip is cleared, so the previous letters stay
		// shown.
		if (mPinnedEntitis == null || mPinnedEntitis.size() <= 0)
			return;
		// 绘制右侧字母
		mAlphabetLayout.removeAllViews();
		for (int i = 0; i < mPinnedEntitis.size(); i++) {
			// Each label has weight 1 and MATCH_PARENT height, so the strip's height is split
			// evenly among the labels.
			LinearLayout.LayoutParams mAlphabetItemLP = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f);
			TextView mTextView = new TextView(getContext());
			mTextView.setLayoutParams(mAlphabetItemLP);

			PinnedEntity pe = mPinnedEntitis.get(i);
			if (pe == null)
				continue;
			mTextView.setText(pe.mRightName);

			mTextView.setTextColor(getContext().getResources().getColor(R.color.medium_gray));
			// Larger text is used when GJApplication.getHeight() is above 960.
			if (GJApplication.getHeight() > 960) {
				mTextView.setTextSize(13);
			} else {
				mTextView.setTextSize(11);
			}
			mTextView.setGravity(Gravity.CENTER_VERTICAL);

			mAlphabetLayout.addView(mTextView);
		}
	}

	public void setMySectionIndexer(MySectionIndexer mySectionIndexer) {
		// Ignored unless the list is a PinnedHeaderListView.
		if (mListView != null && mListView instanceof PinnedHeaderListView) {
			PinnedHeaderListView mPinnedTempListView = (PinnedHeaderListView) mListView;
			mPinnedTempListView.setSectionIndexer(mySectionIndexer);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mOnItemClickListener = l;
		mListView.setOnItemClickListener(l);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mAlphabetMode) {
				if (mPinnedEntitis != null && mPinnedEntitis.size() > 0) {
					// The touch height, taken in this layout's coordinates, is scaled to an entry
					// index: with 26 entries, a strip 520 px tall and y = 130, 26 * 130 / 520 =
					// 6.5, truncated to entry 6.
					int position = (int) (mPinnedEntitis.size() * y / mAlphabetLayout
							.getMeasuredHeight());
					// Touches above the top or below the bottom give an out-of-range index and
					// select nothing, yet the move is still consumed.
					if (position >= 0 && position < mPinnedEntitis.size()) {
						PinnedEntity pe = mPinnedEntitis.get(position);
						if (pe != null) {
							// The entry's mMap value is used as the list position to jump to.
							mListView.setSelection(pe.mMap);
							if (mIndicatorTextView.getVisibility() != VISIBLE) {
								if (mActivityType == ALL_JOB && isEvent) {
									isEvent = false;
								}
								mIndicatorTextView.setVisibility(VISIBLE);
							}
							mIndicatorTextView.setText(pe.mMidderName);
						}
					}
				}
				// Returning true in alphabet mode keeps moves from reaching the list, so it does
				// not scroll while the strip is dragged.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (mAlphabetMode) {
				// Up and cancel both hide the indicator, clear the strip tint and end alphabet
				// mode.
				mIndicatorTextView.setVisibility(GONE);
				mAlphabetLayout.setBackgroundColor(0x00000000);
				mAlphabetMode = false;
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (mAlphabetMode) {
				mIndicatorTextView.setVisibility(GONE);
				mAlphabetLayout.setBackgroundColor(0x00000000);
				mAlphabetMode = false;
				return true;
			}
			break;
		}
		default:
			break;
		}
		// A press always passes through here, which is how it reaches the strip's touch listener.
		return super.dispatchTouchEvent(ev);
	}
}
