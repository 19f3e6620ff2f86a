/*
 * Shows a login dialog that cannot be closed by touching outside it and whose back-key dismissal
 * can be switched off with setBackPressFail. Once the layout is inflated, the content panel is
 * sized to 85% of the screen width.
 */
package com.symezo.subjectone.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;

public class LoginDialog extends AlertDialog {
    private Context mContext;
    private ConstraintLayout mClCommon;
    private String mCode;
    private boolean mIsBackFailed;

    public LoginDialog(Context context, String code) {
        super(context, R.style.dialog);
        mContext = context;
        mCode = code;
    }

    private void setData() {
    }

    private void setListener() {
    }

    private void setView() {
        mClCommon = findViewById(R.id.cl_common);
        int width = AppUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = mClCommon.getLayoutParams();
        // For a 1080-pixel-wide screen this gives 918; the cast drops any fraction.
        layoutParams.width = (int) (width * 0.85);
        mClCommon.setLayoutParams(layoutParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The flag is read on each press, so setBackPressFail works even after the dialog is
        // showing; it starts false, so back dismisses by default.
        if (!mIsBackFailed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_login);
        setView();
        setListener();
        setData();
    }

    public void setBackPressFail(boolean backPressFail) {
        mIsBackFailed = backPressFail;
    }
}
