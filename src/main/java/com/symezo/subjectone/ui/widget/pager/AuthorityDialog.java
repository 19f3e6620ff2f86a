/*
 * Shows a permission explanation dialog whose text depends on the mode passed in, and which
 * neither the back key nor an outside touch can close. onCreate inflates the layout, then setView
 * fills and shows or hides the two title/text pairs for the mode. setView also sizes the panel to
 * 80% of the screen width and wires the quit and agree buttons from the caller's listener array.
 */
package com.symezo.subjectone.ui.widget.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;

/**
 * 应用使用说明弹框
 *
 */

public class AuthorityDialog extends AlertDialog {
	private Context mContext;
	private Button mBtnQuit;
	private Button mBtnAgree;
	private TextView mTvPrivacyText1;
	private TextView mTvPrivacyText2;
	private TextView mTvPrivacy1;
	private TextView mTvPrivacy2;
	private LinearLayout mLyDialog;
	/**
	 * Index 0 goes to the quit button and index 1 to the agree button; a null or shorter array
	 * leaves the missing buttons without a listener, and extra entries are ignored.
	 */
	private View.OnClickListener[] mOnClickListeners;
	private int mMode; // 1、定位权限 2、相机与存储权限 3、手机存储权限 其他、存储与设备信息权限

	public AuthorityDialog(@NonNull Context context, View.OnClickListener[] onClickListeners) {
		// Mode 0 matches none of the explicit cases, so this constructor gives the default storage
		// and device-info texts.
		this(context, 0, onClickListeners);
	}

	public AuthorityDialog(@NonNull Context context, int mode, View.OnClickListener[] onClickListeners) {
		super(context, R.style.dialog);
		mContext = context;
		mOnClickListeners = onClickListeners;
		mMode = mode;
	}

	@Override
	public void onBackPressed() {
		//防止点击回退键退出Dialog
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		// setView looks up views in the inflated layout, so it must follow setContentView; setData
		// does nothing yet.
		setContentView(R.layout.dialog_authority);
		setView();
		setData();
	}

	private void setData() {
	}

	private void setView() {
		mTvPrivacy1 = findViewById(R.id.tv_privacy1); //权限使用
		mTvPrivacy2 = findViewById(R.id.tv_privacy2); //权限使用
		mTvPrivacyText1 = findViewById(R.id.tv_privacy_text1);
		mTvPrivacyText2 = findViewById(R.id.tv_privacy_text2);

		// Modes 1 and 3 show only the first title/text pair, while mode 2 and the default case
		// show both. Every branch sets the visibility of all four views, so the layout's initial
		// visibility never carries through.
		if (mMode == 1) { //定位权限
			mTvPrivacy1.setVisibility(View.VISIBLE);
			mTvPrivacyText1.setVisibility(View.VISIBLE);
			//隐藏第二项权限说明
			mTvPrivacy2.setVisibility(View.GONE);
			mTvPrivacyText2.setVisibility(View.GONE);

			mTvPrivacy1.setText("1、定位权限使用说明");
			mTvPrivacyText1.setText("用于定位，获取当前城市题库场景");
		} else if (mMode == 2) {
			mTvPrivacy1.setVisibility(View.VISIBLE);
			mTvPrivacyText1.setVisibility(View.VISIBLE);
			mTvPrivacy2.setVisibility(View.VISIBLE);
			mTvPrivacyText2.setVisibility(View.VISIBLE);

			mTvPrivacy1.setText("1、相机权限使用说明");
			mTvPrivacyText1.setText("用于拍照，更换头像场景");
			mTvPrivacy2.setText("2、手机存储权限使用说明");
			mTvPrivacyText2.setText("用于读写手机存储，更换头像场景");
		} else if (mMode == 3) { //手机存储权限
			//隐藏第二项权限说明
			mTvPrivacy1.setVisibility(View.VISIBLE);
			mTvPrivacyText1.setVisibility(View.VISIBLE);

			mTvPrivacy2.setVisibility(View.GONE);
			mTvPrivacyText2.setVisibility(View.GONE);

			mTvPrivacy1.setText("1、手机存储权限使用说明");
			mTvPrivacyText1.setText("用于读写手机存储，更换头像场景");
		} else {
			mTvPrivacy1.setVisibility(View.VISIBLE);
			mTvPrivacyText1.setVisibility(View.VISIBLE);
			mTvPrivacy2.setVisibility(View.VISIBLE);
			mTvPrivacyText2.setVisibility(View.VISIBLE);

			mTvPrivacy1.setText("1、手机存储权限使用说明");
			mTvPrivacyText1.setText("用于读写手机存储，更新本地题库场景");
			mTvPrivacy2.setText("2、设备信息权限使用说明");
			mTvPrivacyText2.setText("用于读取设备信息，进行问题诊断场景");
		}
		mBtnQuit = findViewById(R.id.btn_quit);
		mBtnAgree = findViewById(R.id.btn_agree);
		mLyDialog = findViewById(R.id.ly_privacy);
		int width = AppUtils.getScreenWidth(mContext);
		ViewGroup.LayoutParams layoutParams = mLyDialog.getLayoutParams();
		// For a 1080-pixel-wide screen the panel becomes 864 pixels wide.
		layoutParams.width = (int) (width * 0.8);
		mLyDialog.setLayoutParams(layoutParams);

		//监听事件绑定
		if (mOnClickListeners != null) {
			int length = mOnClickListeners.length;
			if (length >= 1) {
				mBtnQuit.setOnClickListener(mOnClickListeners[0]);
			}

			if (length >= 2) {
				mBtnAgree.setOnClickListener(mOnClickListeners[1]);
			}
		}
	}
}
