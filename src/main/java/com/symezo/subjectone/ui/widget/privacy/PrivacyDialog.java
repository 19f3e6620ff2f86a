/*
 * Shows the privacy-policy dialog, which the back key and outside touches cannot close. onCreate
 * inflates the layout, then setView finds the views, sizes the panel to 85% of the screen width
 * and binds the caller's know and quit listeners. setData then turns two phrases inside the
 * disclaimer text into links. The links open pages through PrivacyClickableSpan, with type 0 for
 * the privacy_protocol phrase and type 1 for the youngth_protocol phrase.
 */
package com.symezo.subjectone.ui.widget.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.StringUtils;

/**
 * 隐私政策弹框
 *
 */

public class PrivacyDialog extends AlertDialog {
	private Context mContext;
	private CheckBox mCbAllow;
	private Button mBtnQuit;
	private Button mBtnKnow;
	private LinearLayout mLyDialog;
	private TextView mTvPrivacy;
	private View.OnClickListener mKnowClickListener;
	private View.OnClickListener mQuitClickListener;

	public PrivacyDialog(@NonNull Context context, View.OnClickListener knowClickListener, View.OnClickListener quitClickListener) {
		super(context, R.style.dialog);
		mContext = context;
		mKnowClickListener = knowClickListener;
		mQuitClickListener = quitClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_privacy);
		setView();
		setData();
	}

	private void setData() {
		String source = mContext.getString(R.string.disclaimer_content);
		String privacy_agreement = mContext.getString(R.string.privacy_protocol);
		String youngth_agreement = mContext.getString(R.string.youngth_protocol);
		// Each phrase is located within the disclaimer text; a negative index is treated as
		// absent, and no link is added for it.
		int privacyIndex = StringUtils.indexOf(source, privacy_agreement);
		int youngthIndex = StringUtils.indexOf(source, youngth_agreement);
		SpannableString spannableString = new SpannableString(source);

		if (privacyIndex >= 0 && !TextUtils.isEmpty(privacy_agreement)) {
			// The span covers exactly the phrase, for example a phrase at index 10 with length 6
			// spans 10 to 16; the exclusive flags keep text inserted at either edge out of the
			// link.
			spannableString.setSpan(new PrivacyClickableSpan(mContext, 0, R.color.colorPrimaryDark), privacyIndex, privacyIndex + privacy_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (youngthIndex >= 0 && !TextUtils.isEmpty(youngth_agreement)) {
			spannableString.setSpan(new PrivacyClickableSpan(mContext, 1, R.color.colorPrimaryDark), youngthIndex, youngthIndex + youngth_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		mTvPrivacy.setText(spannableString);
		// LinkMovementMethod makes the spans respond to taps; without it the text would show
		// links, but clicks would do nothing.
		mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		mTvPrivacy.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮

		mCbAllow.setChecked(true);
	}

	private void setView() {
		mTvPrivacy = findViewById(R.id.tv_privacy);
		mCbAllow = findViewById(R.id.cb_allow);
		mBtnKnow = findViewById(R.id.btn_know);
		mLyDialog = findViewById(R.id.ly_privacy);
		mBtnQuit = findViewById(R.id.btn_quit);
		int width = AppUtils.getScreenWidth(mContext);
		ViewGroup.LayoutParams layoutParams = mLyDialog.getLayoutParams();
		layoutParams.width = (int) (width * 0.85);
		mLyDialog.setLayoutParams(layoutParams);

		//监听事件绑定
		mBtnKnow.setOnClickListener(mKnowClickListener);
		mBtnQuit.setOnClickListener(mQuitClickListener);
	}

	@Override
	public void onBackPressed() {
		//防止点击回退键退出Dialog
	}
}
