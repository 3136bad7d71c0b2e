/*
 * About screen with an action bar whose back image finishes the screen. It shows an upgrade link
 * only when a pending update URL and version are both known, a feature button, and a logout button
 * only for a user with a token. Its state lives in static PtUtil fields. If beforeStarting is set,
 * onCreate finishes at once. Confirming logout clears the stored login, drops the current user,
 * sets finishing and beforeStarting, and then finishes.
 */
package com.oblalor.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

/**
 * 关于
 */
public class PtAboutActivity extends PtActivity{
	public static final String TAG = "PtAboutActivity";

	private PtActionBar mActionBar;
	private TextView mUpdate;
	
	private TextView mCopyRight;



	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This returns before setContentView, so none of the view lookups below run when the flag
		// is set.
		if (PtUtil.beforeStarting) {
			finish();
			return;
		}
		
		setContentView(R.layout.pt_about);
		PtUtil.addUmengEventForJiehuo("B_about");
		
		mActionBar = (PtActionBar)findViewById(R.id.pt_actionbar);
		mActionBar.setTitle("关于");

		mActionBar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mUpdate = (TextView)findViewById(R.id.pt_update);
		// Both the URL and the version must be non-null and non-empty; otherwise the upgrade view
		// keeps the visibility set in the layout.
		if (PtUtil.updateUrl != null && PtUtil.updateUrl.length() > 0 && PtUtil.updateVersion != null && PtUtil.updateVersion.length() > 0) {
			mUpdate.setText("升级到V"+PtUtil.updateVersion);
			mUpdate.setVisibility(View.VISIBLE);
			mUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(PtUtil.updateUrl));
					 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 startActivity(intent);
				}
			});
		}
		
		ImageView featureBtn = (ImageView)findViewById(R.id.pt_feature_btn);
		featureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PtAboutActivity.this, PtFeatureActivity.class);
				startActivity(intent);
			}
			
		});
		featureBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press builds a message with the agency id, the base service URL and, when
				// present, the user's isPhone value, one per line.
				String message = "渠道号：" + GJApplication.getAgencyID() + "\n" +ServiceProtocolBasic.NEW_BASE_URL;
				if (PtUtil.currentUser != null && PtUtil.currentUser.isPhone != null) {
					message =  message + "\n" + PtUtil.currentUser.isPhone;
				}
				showAlertDialog(message);
				// Returning false leaves the long press unconsumed, so the ordinary click listener
				// may also run and open the feature screen.
				return false;
			}
		});
		
		Button mExit = (Button)findViewById(R.id.pt_exit);
		// The exit button appears only when the current user has a non-empty token.
		if (PtUtil.currentUser != null && PtUtil.currentUser.token != null && PtUtil.currentUser.token.length() > 0) {
			mExit.setVisibility(View.VISIBLE);
			mExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						showConfirmDialog("退出登录?", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PtUtil.addUmengEventForJiehuo("B_logout");
								PtUtil.clearLogin();
								PtUtil.currentUser = null;
								PtUtil.finishing = true;
								// With beforeStarting set, this activity's onCreate finishes
								// immediately if the screen is opened again.
								PtUtil.beforeStarting = true;
								finish();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
