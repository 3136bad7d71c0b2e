/*
 * Base activity that shows its dialogs through the showDialog, onCreateDialog and onPrepareDialog
 * cycle, using three dialog ids. Each show method first calls reset(), then stores the title,
 * message, cancelable flag and listeners in fields and calls showDialog. onCreateDialog builds the
 * dialog once per id: a single custom-layout dialog when customDialogLayoutResID was positive at
 * onCreate, otherwise platform AlertDialog or ProgressDialog instances. onPrepareDialog copies the
 * stored fields into the dialog each time it is shown. The activity also applies open and close
 * transitions from intent extras, restarts the launch activity when GJApplication.processGuarder
 * is null, and shows toasts, reusing one static Toast for plain text.
 */
package com.oblalor.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.lib.util.DLog;

public class GJActivity extends FragmentActivity {

	/** 有取消与确定按钮的弹框 */
	public static final int DIALOG_ID_CONFIRM = 670;
	/** 等待弹框 */
	public static final int DIALOG_ID_PROGRESS = 671;
	/** 有确定按钮的弹框 */
	public static final int DIALOG_ID_ALERT = 689;

	/** 页面动画-打开页面进入 */
	public static final String EXTRA_OPEN_ANIM_IN = "extra_open_anim_in";
	/** 页面动画-打开页面退出 */
	public static final String EXTRA_OPEN_ANIM_OUT = "extra_open_anim_out";
	/** 页面动画-关闭页面进入 */
	public static final String EXTRA_CLOSE_ANIM_IN = "extra_close_anim_in";
	/** 页面动画-关闭页面退出 */
	public static final String EXTRA_CLOSE_ANIM_OUT = "extra_close_anim_out";

	/**
	 * Static switch read only in onCreate, so changing it affects activities created afterwards. A
	 * positive value must be a layout containing every view id looked up in bindCustomDialogViews
	 * and onCreateDialog.
	 */
	public static int customDialogLayoutResID = 0;

	private boolean mIsCustomDialog;

	/**
	 * 显示自定义的dialog，包括标题、描述、确定、取消， 当customDialogLayoutResID > 0是生效，更新定制化dialog时需更新layout文件
	 */
	private Dialog mCustomDialog;

	/** 普通的AlertDialog，只有标题、描述和确定按钮 */
	private AlertDialog mAlertDialog;

	/** ProgressDialog,只有描述没有标题 */
	private AlertDialog mProgressDialog;

	/** 显示标题和取消、确定按钮 的AlertDialog（默认dialog样式） */
	private AlertDialog mConfirmDialog;

	// 自定义对话框具体布局
	private View mMainPanel;
	/**
	 * These point at the views of the most recently created or prepared custom dialog. They stay
	 * null until a custom dialog exists, which is why the public setters check for null.
	 */
	private View mTitlePanel;
	private TextView mTitleView;
	private View mProgressbar;
	private TextView mMessageView;
	private View mButtonPanel;

	/**
	 * The left button acts as cancel and the right button as confirm. They are protected so
	 * subclasses can relabel them, and are only assigned in custom-dialog mode.
	 */
	protected Button mLeftBtn;
	protected Button mRightBtn;

	/**
	 * Values staged for the next dialog and read by onPrepareDialog and the button handlers;
	 * reset() restores the defaults before every show call.
	 */
	private boolean mCancelable = true;
	private String mDialogTitle;
	private String mDialogMessage;
	private DialogInterface.OnCancelListener mOnCancelListener;
	private DialogInterface.OnClickListener mOnOkButtonClickListener;
	private DialogInterface.OnClickListener mOnCancelButtonClickListener;

	// Toast
	public static Toast toast;

	// 动画
	protected int mDefaultOpenAnimationIn = R.anim.activity_slide_in_right;

	/**
	 * Set after onCreate has already restarted the launch activity and called finish(), so
	 * subclasses can check it after super.onCreate and skip their own setup.
	 */
	protected boolean mApplicationStopedUnexpectedly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Evaluated once per activity, so every dialog this activity creates uses the same mode.
		mIsCustomDialog = customDialogLayoutResID > 0;
		if (GJApplication.processGuarder == null) {
			// 进程被系统回收后恢复时，重新打开启动页
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// The package's launch intent is started and this activity finishes instead of
			// rebuilding its state. finish() is the override below, so the close transition is
			// also applied.
			startActivity(launchIntent);
			finish();
			mApplicationStopedUnexpectedly = true;
		} else {
			// An extra of -1 disables the opening transition. The defaults are a slide in from the
			// right, with no animation for the outgoing page.
			int OpenAnimIn = getIntent().getIntExtra(EXTRA_OPEN_ANIM_IN, mDefaultOpenAnimationIn);
			if (OpenAnimIn != -1) {
				overridePendingTransition(OpenAnimIn,
						getIntent().getIntExtra(EXTRA_OPEN_ANIM_OUT, R.anim.activity_no_anim));
			}
		}
	}

	/**
	 * 配置关闭动画
	 */
	private void configCloseAnimation() {
		// An explicit close-out extra wins. Otherwise the close animation is derived from the
		// opening one: push_up_in gives push_down_out, scale_in gives scale_out and slide_in_right
		// gives slide_out_right. With no extras the opening animation defaults to slide_in_right,
		// so closing slides out to the right and the incoming page uses activity_no_anim. Any
		// other opening animation, or -1, leaves -1, and no transition is overridden.
		int closeAnimOut = getIntent().getIntExtra(EXTRA_CLOSE_ANIM_OUT, -1);
		if (closeAnimOut == -1) {
			int OpenAnimIn = getIntent().getIntExtra(EXTRA_OPEN_ANIM_IN, mDefaultOpenAnimationIn);
			// 设置为-1时，不进行动画
			if (OpenAnimIn != -1) {
				if (OpenAnimIn == R.anim.activity_push_up_in) {
					closeAnimOut = R.anim.activity_push_down_out;
				} else if (OpenAnimIn == R.anim.activity_scale_in) {
					closeAnimOut = R.anim.activity_scale_out;
				} else if (OpenAnimIn == R.anim.activity_slide_in_right) {
					closeAnimOut = R.anim.activity_slide_out_right;
				}
			}
		}
		if (closeAnimOut != -1) {
			overridePendingTransition(getIntent().getIntExtra(EXTRA_CLOSE_ANIM_IN, R.anim.activity_no_anim),
					closeAnimOut);
		}
	}

	/**
	 * 系统返回键监听
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		configCloseAnimation();
	}

	@Override
	public void finish() {
		// overridePendingTransition takes effect only when called right after finish(), so the
		// order here matters.
		super.finish();
		configCloseAnimation();
	}

	/**
	 * 显示只有描述和确定按钮的对话框
	 */
	public Dialog showAlertDialog(String message) {
		// After reset(), a null title keeps the default title, and a null listener means confirm
		// only closes the dialog.
		return showAlertDialog(null, message, null);
	}

	/**
	 * 设置自定义的组合标题和确认按钮的对话框由于仅仅显示标题/描述和只有一个确认按钮
	 */
	public Dialog showAlertDialog(String title, String message,
			DialogInterface.OnClickListener okListener) {
		Dialog dialog = null;
		// While finishing, nothing is shown and null is returned, so callers must handle a null
		// result.
		if (!isFinishing()) {
			// reset() runs before the new values are assigned so that listeners and button labels
			// from an earlier dialog do not carry over.
			reset();
			mDialogTitle = title == null ? mDialogTitle : title;
			mDialogMessage = message;
			mOnOkButtonClickListener = okListener;
			showDialog(DIALOG_ID_ALERT);
			// In custom mode all three ids share mCustomDialog, which onPrepareDialog has just
			// pointed at the dialog being shown.
			dialog = mIsCustomDialog ? mCustomDialog : mAlertDialog;
		}
		return dialog;
	}

	/**
	 * 取消按钮不设置监听
	 */
	public Dialog showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
		// With no cancel listener, the cancel button only closes the dialog.
		return showConfirmDialog(null, message, okListener, null);
	}

	public Dialog showConfirmDialog(String title, String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		Dialog dialog = null;
		if (!isFinishing()) {
			reset();
			mDialogTitle = title == null ? mDialogTitle : title;
			mDialogMessage = message;
			mOnOkButtonClickListener = okListener;
			mOnCancelButtonClickListener = cancelListener;
			showDialog(DIALOG_ID_CONFIRM);
			dialog = mIsCustomDialog ? mCustomDialog : mConfirmDialog;
		}
		return dialog;
	}

	public Dialog showProgressDialog(String message) {
		return showProgressDialog(message, true);
	}

	public Dialog showProgressDialog(String message, boolean cancelable) {
		Dialog dialog = null;
		if (!isFinishing()) {
			reset();
			// The flag is applied in onPrepareDialog. The one-argument overload passes true, so
			// those dialogs can be cancelled with back.
			mCancelable = cancelable;
			mDialogMessage = message;
			showDialog(DIALOG_ID_PROGRESS);
			dialog = mIsCustomDialog ? mCustomDialog : mProgressDialog;
		}
		return dialog;
	}

	public Dialog showProgressDialog(String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = null;
		if (!isFinishing()) {
			reset();
			mCancelable = cancelable;
			mDialogMessage = message;
			// Runs when the user cancels the dialog, through the cancel listeners registered in
			// onCreateDialog; these read the field at that moment.
			mOnCancelListener = cancelListener;
			showDialog(DIALOG_ID_PROGRESS);
			dialog = mIsCustomDialog ? mCustomDialog : mProgressDialog;
		}
		return dialog;
	}

	public void dismissProgressDialog() {
		reset();
		if ((mIsCustomDialog ? mCustomDialog : mProgressDialog) != null) {
			// removeDialog, unlike dismissDialog, also drops the cached instance, so the next
			// progress dialog is rebuilt by onCreateDialog. The null check skips removal before
			// any dialog has been created.
			removeDialog(DIALOG_ID_PROGRESS);
		}
	}

	/**
	 * These affect the last bound custom dialog only. Call them after a show method, because
	 * reset() in the show methods restores the default labels.
	 */
	public void setDialogRightButtonText(String text) {
		if (mRightBtn != null) {
			mRightBtn.setText(text);
		}
	}

	public void setDialogLeftButtonText(String text) {
		if (mLeftBtn != null) {
			mLeftBtn.setText(text);
		}
	}

	public void setDialogCenterMessageCenter() {
		if (mMessageView != null) {
			mMessageView.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		if (mIsCustomDialog) {
			switch (id) {
			case DIALOG_ID_CONFIRM:
			case DIALOG_ID_PROGRESS:
			case DIALOG_ID_ALERT:
				mCustomDialog = new Dialog(this);
				Window window = mCustomDialog.getWindow();
				// requestFeature must come before setContentView, or the window rejects it.
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.setBackgroundDrawableResource(android.R.color.transparent);

				mCustomDialog.setContentView(customDialogLayoutResID);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;

				// 取消
				mCustomDialog.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is removed before the listener runs, so the listener can open
						// another dialog with the same id. Listeners receive 1 for cancel and 0
						// for confirm, not the DialogInterface BUTTON constants.
						removeDialog(id);
						if (mOnCancelButtonClickListener != null)
							mOnCancelButtonClickListener.onClick(mCustomDialog, 1);
					}
				});

				// 确定
				mCustomDialog.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(id);
						if (mOnOkButtonClickListener != null)
							mOnOkButtonClickListener.onClick(mCustomDialog, 0);
					}
				});

				// The cancel listener is attached once at creation but delegates to the field, so
				// the listener from the latest show call applies.
				mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mOnCancelListener != null)
							mOnCancelListener.onCancel(dialog);
					}
				});

				// Only the default title and labels are set here; onPrepareDialog sets the
				// visibility and content for each id.
				bindCustomDialogViews(mCustomDialog);
				mTitleView.setText(getString(R.string.app_name));
				mLeftBtn.setText("取消");
				mRightBtn.setText("确定");
				return mCustomDialog;
			}
		} else {
			switch (id) {
			case DIALOG_ID_CONFIRM:
				// The placeholder message is set at build time so the dialog has a message area
				// that onPrepareDialog's setMessage can fill. Platform dialog buttons close the
				// dialog before the listener is called.
				mConfirmDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(" ")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mOnOkButtonClickListener != null)
									mOnOkButtonClickListener.onClick(mConfirmDialog, 0);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mOnCancelButtonClickListener != null)
									mOnCancelButtonClickListener.onClick(mConfirmDialog, 1);
							}
						}).create();
				return mConfirmDialog;

			case DIALOG_ID_PROGRESS:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mOnCancelListener != null)
							mOnCancelListener.onCancel(dialog);
					}
				});
				return mProgressDialog;
			case DIALOG_ID_ALERT:
				mAlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(" ")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mOnOkButtonClickListener != null)
									mOnOkButtonClickListener.onClick(mAlertDialog, 0);
							}
						}).create();
				return mAlertDialog;
			}
		}
		// Ids other than the three dialog ids fall through to the default handling.
		return super.onCreateDialog(id);
	}

	/** Points the shared view fields at the given custom dialog's views. */
	private void bindCustomDialogViews(Dialog dialog) {
		mMainPanel = dialog.findViewById(R.id.main_panel);
		mTitlePanel = dialog.findViewById(R.id.title_panel);

		mTitleView = (TextView) dialog.findViewById(R.id.title);
		mProgressbar = dialog.findViewById(R.id.progressbar);
		mMessageView = (TextView) dialog.findViewById(R.id.message);
		mButtonPanel = dialog.findViewById(R.id.btn_panel);

		mLeftBtn = (Button) dialog.findViewById(R.id.left_btn);
		mRightBtn = (Button) dialog.findViewById(R.id.right_btn);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing and rebinds the view fields to this dialog. Progress hides the
		// title and button panels and shows the spinner; alert hides only the left button; confirm
		// shows both buttons.
		if (mIsCustomDialog) {
			switch (id) {
			case DIALOG_ID_CONFIRM:
			case DIALOG_ID_PROGRESS:
			case DIALOG_ID_ALERT:
				mCustomDialog = dialog;
				bindCustomDialogViews(dialog);
				// Dialog信息的设置
				mTitlePanel.setVisibility(id == DIALOG_ID_PROGRESS ? View.GONE : View.VISIBLE);
				mProgressbar.setVisibility(id == DIALOG_ID_PROGRESS ? View.VISIBLE : View.GONE);
				mButtonPanel.setVisibility(id == DIALOG_ID_PROGRESS ? View.GONE : View.VISIBLE);
				mLeftBtn.setVisibility(id == DIALOG_ID_ALERT ? View.GONE : View.VISIBLE);
				if (id == DIALOG_ID_PROGRESS) {
					mMainPanel.setBackgroundResource(R.drawable.bg_custom_dialog_white);
				} else {
					mMainPanel.setBackgroundResource(R.drawable.bg_custom_dialog_with_btns);
				}
				((TextView) dialog.findViewById(R.id.title)).setText(mDialogTitle);
				mMessageView.setText(mDialogMessage);
				// The cancelable flag is applied to every custom dialog, but only to the progress
				// dialog in platform mode.
				dialog.setCancelable(mCancelable);
				return;
			}
		} else {
			switch (id) {
			case DIALOG_ID_CONFIRM:
				mConfirmDialog.setTitle(mDialogTitle);
				mConfirmDialog.setMessage(mDialogMessage);
				return;
			case DIALOG_ID_PROGRESS:
				mProgressDialog.setMessage(mDialogMessage);
				mProgressDialog.setCancelable(mCancelable);
				return;
			case DIALOG_ID_ALERT:
				mAlertDialog.setTitle(mDialogTitle);
				mAlertDialog.setMessage(mDialogMessage);
				return;
			}
		}
		super.onPrepareDialog(id, dialog);
	}

	private void reset() {
		mCancelable = true;
		// The default title is used whenever a show method gets a null title.
		mDialogTitle = "提示";
		mDialogMessage = null;
		mOnOkButtonClickListener = null;
		mOnCancelButtonClickListener = null;
		mOnCancelListener = null;
		// The labels are restored on the last bound custom dialog because it is reused for later
		// ids.
		if (mLeftBtn != null) {
			mLeftBtn.setText("取消");
		}
		if (mRightBtn != null) {
			mRightBtn.setText("确定");
		}
	}

	public void toast(String msg) {
		// The first call creates the shared toast with the application context and the custom
		// layout. Later calls only replace its text, so a new message replaces the one on screen
		// instead of queueing behind it. Any exception falls back to a plain platform toast.
		try {
			if (toast == null) {
				toast = new Toast(GJApplication.getContext());
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_toast_view,
						null);
				TextView textView = (TextView) layout.findViewById(R.id.toast_textview);
				textView.setText(msg);

				toast.setView(layout);
				toast.setDuration(Toast.LENGTH_SHORT);
			} else {
				TextView textView = (TextView) toast.getView().findViewById(R.id.toast_textview);
				textView.setText(msg);

				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.show();
		} catch (Exception e) {
			Toast.makeText(GJActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 提示操作状态，如成功等
	 * 
	 */
	public void toast(int imgId, String msg) {
		// A new toast is built on every call and not stored, so cancelToast cannot hide it.
		Toast toast = new Toast(GJActivity.this);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(GJActivity.this).inflate(R.layout.custom_toast_view,
				null);
		ImageView icon = (ImageView) layout.findViewById(R.id.toast_imageview);
		icon.setVisibility(View.VISIBLE);
		TextView textView = (TextView) layout.findViewById(R.id.toast_textview);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
		Matrix matrix = new Matrix();
		float ratio = 1.5f;
		// The icon is enlarged 1.5 times with filtering; for example, a 40×40 bitmap becomes
		// 60×60.
		matrix.postScale(ratio, ratio);
		Bitmap createdBitmap = Bitmap
				.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		icon.setBackgroundDrawable(new BitmapDrawable(getResources(), createdBitmap));
		textView.setText(msg);

		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void cancelToast() {
		// Only the shared text toast from toast(String) can be cancelled here.
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * No reset() is done here, so whatever dialog state is already stored is shown as it is.
	 */
	protected void preShowDialog(int id) {
		if (!isFinishing()) {
			showDialog(id);
		}
	}

	protected void preDismissDialog(int pId) {
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown; the
			// exception is logged and otherwise ignored.
			dismissDialog(pId);
		} catch (IllegalArgumentException e) {
			DLog.d(getClass().getName(), e.toString());
		}
	}
}
