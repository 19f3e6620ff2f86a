/*
 * A clickable text span that passes taps to a callback given by the caller. It draws its text in
 * an optional color resource, with an underline chosen at construction.
 */
package com.symezo.subjectone.ui.widget.privacy;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class CommonClickableSpan extends ClickableSpan {
	private int mColorId; //超链接颜色
	private Context mContext;
	private SpanClickListener mSpanClickListener;
	private boolean mShowUnderLine;

	public CommonClickableSpan(Context context, int colorId, boolean showUnderLine, SpanClickListener clickListener) {
		mContext = context;
		mColorId = colorId;
		mShowUnderLine = showUnderLine;
		mSpanClickListener = clickListener;
	}

	@Override
	public void onClick(@NonNull View widget) {
		// A null listener makes the tap do nothing; any exception thrown by the callback is
		// printed and swallowed, so it does not propagate out of the click handling.
		try {
			if (mSpanClickListener != null) {
				mSpanClickListener.onClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		super.updateDrawState(ds);
		// A value of -1 keeps the paint's default link color. The underline follows the flag given
		// at creation.
		if (mColorId != -1) {
			ds.setColor(mContext.getResources().getColor(mColorId));
		}
		ds.setUnderlineText(mShowUnderLine);
	}

	public interface SpanClickListener {
		void onClick();
	}
}
