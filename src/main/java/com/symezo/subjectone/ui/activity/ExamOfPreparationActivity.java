/*
 * Shows what the exam for the current AppConfig car type and subject involves: an icon, the
 * subject and car type names, the question count and the time limit. It then starts
 * ExamWithModeActivity in one of two ways. The instudyButton path sets "is_undo_mode" to true,
 * while the start button sends no extra; either way this screen finishes once the next one is
 * started.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.util.AppUtils;

/**
 * 考试开始前的准备
 */
public class ExamOfPreparationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iconImage;//图标
    private TextView titleText, subtitleText, questionCountText,
            durationText;
    private Button startButton, undoModeButton;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exam_of_preparation);
    }

    @Override
    protected void initListener() {
        // One icon per car type 0 to 3; any other value leaves the icon as laid out.
        switch (AppConfig.carType) {
            case 0: {
                iconImage.setImageResource(R.drawable.ic_car);
                break;
            }
            case 1: {
                iconImage.setImageResource(R.drawable.ic_truck);
                break;
            }
            case 2: {
                iconImage.setImageResource(R.drawable.ic_bus);
                break;
            }
            case 3: {
                iconImage.setImageResource(R.drawable.ic_motor);
                break;
            }
        }
        titleText.setText(AppUtils.getSubjectName(AppConfig.subject));
        subtitleText.setText(AppUtils.getCarTypeName(AppConfig.carType));
        // 50 questions when subject is 4 or car type is 3, otherwise 100. Car type 3 gets 30
        // minutes and every other car type gets 45.
        questionCountText.setText(AppConfig.subject == 4
                || AppConfig.carType == 3 ? "50题" : "100题");
        durationText.setText(AppConfig.carType == 3 ? "30分钟" : "45分钟");
    }

    @Override
    protected void initView() {
        startButton.setOnClickListener(this);
        undoModeButton.setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        iconImage = findViewById(R.id.iconImage);
        titleText = findViewById(R.id.titleText);
        subtitleText = findViewById(R.id.subtitleText);
        questionCountText = findViewById(R.id.questionCountText);
        durationText = findViewById(R.id.durationText);
        TextView passText = findViewById(R.id.passText);
        startButton = findViewById(R.id.btn_start);
        undoModeButton = findViewById(R.id.instudyButton);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.instudyButton: {
                // Same target as the start button, with the extra "is_undo_mode" set to true.
                intent = new Intent(ExamOfPreparationActivity.this, ExamWithModeActivity.class);
                intent.putExtra("is_undo_mode", true);
                break;
            }
            case R.id.btn_start: {
                intent = new Intent(ExamOfPreparationActivity.this, ExamWithModeActivity.class);
                break;
            }
            default: {
                // Any other view returns here, so the start and finish steps below run only for
                // the two buttons.
                return;
            }
        }
        startActivityWithAnimation(intent);
        // Finishing takes this screen off the stack, so backing out of the exam does not return
        // here.
        finish();
    }
}
