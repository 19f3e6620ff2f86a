/*
 * Entry screen shown before a computer-style exam. It shows the examinee's nickname, taken from
 * the user info JSON saved under "user_info" through SpUtils. The start button opens either
 * VipPayActivity with "must_pay" set, or ExamOfComputerActivity directly, depending on the user's
 * remaining experience and AdPolicy.isPayNeeded. The back button uses the normal back handling.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.base.BaseActivity;

/**
 * 考试开始前的准备
 */
public class ExamOfComputerPreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView startButton, nicknameText;
    private UserInfoEntity userInfo;


    @Override
    protected void initData() {
        setContentView(R.layout.activity_exam_of_computer_pre);
    }

    @Override
    protected void initListener() {
        //获取用户信息
        if (userInfo == null) {
            String userInfoJson = SpUtils.getString(context, "user_info");
            // Missing or empty saved JSON leaves userInfo null, so the nickname text stays as laid
            // out.
            if (TextUtils.isEmpty(userInfoJson)) return;
            userInfo = JsonUtils.fromJson(userInfoJson, UserInfoEntity.class);
        }
        if (userInfo != null)
            nicknameText.setText(getString(R.string.computer_exam_examinee, userInfo.getNickname()));
    }

    @Override
    protected void initView() {
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void setStatusBarColor() {
        // This screen runs full screen instead of setting a status bar colour.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initWidget() {
        backButton = findViewById(R.id.backButton);
        startButton = findViewById(R.id.btn_exam_start);

        nicknameText = findViewById(R.id.nicknameText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exam_start: {
                // Reads the saved user info again on each tap, so changes saved since the screen
                // opened are picked up.
                userInfo = JsonUtils.fromJson(SpUtils.getString(context, "user_info"), UserInfoEntity.class);
                //判断体验时间
                if (userInfo.getExperience() <= 0 && AdPolicy.isPayNeeded(context)) {
                    Intent intent = new Intent(context, VipPayActivity.class);
                    intent.putExtra("must_pay", true);
                    startActivityForResultWithAnimation(intent, 1001);
                } else {
                    startActivityWithAnimation(new Intent(context,
                            ExamOfComputerActivity.class));
                }
                break;
            }
            case R.id.backButton: {
                // Routes the back button through the same handling as the system back key.
                onBackPressed();
                break;
            }
        }
    }
}
