/*
 * A clickable text span that opens WebPageActivity with a page address in the detail_url extra. It
 * picks the page from the span type and the app channel, and always draws underlined text in an
 * optional color resource.
 */
package com.symezo.subjectone.ui.widget.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.activity.WebPageActivity;
import com.symezo.subjectone.util.AppUtils;

public class PrivacyClickableSpan extends ClickableSpan {
	private int mColorId; //超链接颜色
	private Context mContext;
	private int mType;

	public PrivacyClickableSpan(Context context, int type, int colorId) {
		mContext = context;
		mColorId = colorId;
		mType = type;
	}

	@Override
	public void onClick(@NonNull View widget) {
		try {
			// Any exception in the steps below, from building the intent through the channel
			// lookup to starting the activity, is printed and swallowed, so a failed tap does
			// nothing visible.
			Intent intent = new Intent(mContext, WebPageActivity.class);
			String channel = AppUtils.getChannel(mContext);
			// Type 0 opens the bundled asset page. Any other type opens a remote page, and the
			// channel string picks which one.
			String url = mType == 0 ? "file:///android_asset/web/011310324062.html" : channel.contains("huawei") ? "https://www.appsite.example/privacy/newone/" : "https://www.appsite.example/privacy/one/";
			intent.putExtra("detail_url", url);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		super.updateDrawState(ds);
		// A value of -1 leaves the paint's default link color in place.
		if (mColorId != -1) {
			ds.setColor(mContext.getResources().getColor(mColorId));
		}
		ds.setUnderlineText(true);

	}
}
