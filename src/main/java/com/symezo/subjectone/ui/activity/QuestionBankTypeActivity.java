/*
 * Labels four text views with the bank names for types 0 to 3, tags each with its index and
 * colours the one matching AppConfig.carType. A click writes that index into AppConfig and into
 * storage, together with the current subject, posts event 1005 and closes the screen. On first run
 * it first opens the city picker when no city is saved, or the home screen otherwise, and passes
 * the first-run flag on.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.SpUtils;

/**
 * 题库选择: picks the question bank (vehicle type). The choice is saved and posted as event 1005.
 * With "is_to_main" (first run) it goes on to the home screen, through the city choice while no
 * city is saved.
 */
public class QuestionBankTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Slot i shows bank type i; the tag set in initView carries the same index to onClick.
     */
    private final TextView[] typeViews = new TextView[4];

    @Override
    protected void initData() {
        setContentView(R.layout.activity_question_bank_type);
    }

    @Override
    protected void initWidget() {
        typeViews[0] = findViewById(R.id.tv_bank_type_0);
        typeViews[1] = findViewById(R.id.tv_bank_type_1);
        typeViews[2] = findViewById(R.id.tv_bank_type_2);
        typeViews[3] = findViewById(R.id.tv_bank_type_3);
    }

    @Override
    protected void initView() {
        for (int i = 0; i < typeViews.length; i++) {
            typeViews[i].setText(AppUtils.getCarTypeName(i) + "题库");
            typeViews[i].setTag(i);
            typeViews[i].setOnClickListener(this);
            // The bank in use is marked in the theme colour.
            typeViews[i].setTextColor(ContextCompat.getColor(context,
                    i == AppConfig.carType ? R.color.colorPrimaryDark : R.color.colorBlack));
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        AppConfig.carType = (Integer) v.getTag();
        SpUtils.putInt(context, "car_type", AppConfig.carType);
        // Both values are written on each pick so the stored pair matches the in-memory config.
        SpUtils.putInt(context, "subject", AppConfig.subject);
        EventBus.getInstance().post(EventMessage.create(1005));

        if (getIntent().getBooleanExtra("is_to_main", false)) {
            // Forwarding the flag makes the city picker go on to the home screen after its own
            // pick.
            Intent intent = new Intent(context, TextUtils.isEmpty(SpUtils.getString(context, "city_name"))
                    ? CityPickActivity.class : MainAllActivity.class);
            intent.putExtra("is_to_main", true);
            startActivityWithAnimation(intent);
        }
        finishWithAnimation();
    }
}
