/*
 * Shows a fixed guide to getting a driving licence, made of a title bar and seven text blocks.
 * initWidget binds the views, and initListener fills them with hard-coded Chinese text and a
 * year-based title. initListener needs the fields that initWidget sets, so the setText calls
 * depend on initWidget having run first.
 */
package com.symezo.subjectone.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import java.util.Calendar;

/**
 * Static page in seven blocks, schoolText to licenceText in order: choosing a school, the medical
 * check, subjects one to four, then collecting the licence.
 */
public class TestProcessActivity extends BaseActivity {

    private TextView schoolText, medicalText, subjectOneText, subjectTwoText;

    private TextView subjectThreeText, subjectFourText, licenceText;

    private CommonTitleBar titleBar;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_test_process);
    }

    @Override
    protected void initListener() {
        // The title is the device's current calendar year followed by 年 and the fixed heading, so
        // it follows the clock rather than any stored value.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String yearText = "" + year;
        if (!TextUtils.isEmpty(yearText)) {
            yearText += "年";
        }
        titleBar.setTitle(yearText + "考驾照流程");

        // Each paragraph opens with two full-width spaces as an indent, and \n in the subject
        // texts starts a second indented paragraph.
        schoolText.setText("　　货比三家，选择靠谱的驾校。不要一味地追求低价，要从驾校规模、训练场地、驾校教练、收费是否合理等方面综合考虑。");

        medicalText.setText("　　体检合格者，才可考驾照。要求：两眼视力或矫正视力达4.9以上；听力正常；无红绿色盲；四肢健全无运动功能障碍。");

        subjectOneText.setText("　　理论知识考试。参加培训，培训学时完成后，即可预约考试。\n　　考试：试卷由100道题目组成，题型分为单选题和判断题，满分100分，90分及以上合格。考试时间为45分钟。考试不合格者，可当场补考，补考仍不合格者，就需重新预约考试。科目一的考试次数没有限制。");

        subjectTwoText.setText("　　五项必考：倒车入库、坡道定点停车与起步、直角转弯，曲线行驶，侧方位停车。培训学时完成后，方可预约考试。五个考试项目必须全部一次过关，考试才合格。\n　　考试：考一补一。第一次考试不合格，可当即进行补考。补考仍不合格，就需重新预约参加考试。");

        subjectThreeText.setText("　　总共有16个考试项目，分别是：上车准备、灯光模拟考试、起步、直线行驶、加减挡位操作、变更车道、直行通过路口、路口左转弯、路口右转弯、通过人行横道线、通过学校区域、通过公共汽车站、会车、超车、掉头、靠边停车。考试里程不得少于3公里。\n　　考试：总共有两次考试机会，考一补一。第一次考试不合格，当场进行补考。拒绝补考或者补考仍不合格者，需重新预约考试。");

        subjectFourText.setText("　　理论知识考试。科目四试卷由50道题目组成，分为单选题、多选题、判断题，满分100分，90分及以上合格。考试时间为30分钟。科目四考试次数没有限制，即在驾驶技能证明有效期内，考试合格就行。");

        licenceText.setText("　　安全文明驾驶常识考试合格后，一般在一周内就可以领取驾照了。");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initWidget() {
        // The layout ids run from 1 to 7 in the same order as the blocks.
        schoolText = findViewById(R.id.activity_test_process_1);
        medicalText = findViewById(R.id.activity_test_process_2);
        subjectOneText = findViewById(R.id.activity_test_process_3);
        subjectTwoText = findViewById(R.id.activity_test_process_4);
        subjectThreeText = findViewById(R.id.activity_test_process_5);
        subjectFourText = findViewById(R.id.activity_test_process_6);
        licenceText = findViewById(R.id.activity_test_process_7);
        titleBar = findViewById(R.id.activity_test_process_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
