/*
 * Shows a fixed eleven-step guide to booking a driving exam in the 12123 app, with a button that
 * opens the app-store page for that app. initWidget looks up the views, initListener fills the
 * title and step texts, and initView registers this activity as the button's click listener.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import java.util.Calendar;

public class OnlineBookExamActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One text view per guide step, in the order the steps are shown.
     */
    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;
    private TextView step4Text;
    private TextView step5Text;
    private TextView step6Text;
    private TextView step7Text;
    private TextView step8Text;
    private TextView step9Text;
    private TextView step10Text;
    private TextView step11Text;
    private TextView reserveButton;
    private CommonTitleBar titleBar;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_online_book_exam);
    }

    @Override
    protected void initListener() {
        // The title is built from the current calendar year followed by 年, then the fixed heading.
        String bookExamDate = "" + Calendar.getInstance().get(Calendar.YEAR);
        if (!TextUtils.isEmpty(bookExamDate)) {
            bookExamDate += "年";
        }
        titleBar.setTitle(bookExamDate + "考试预约流程");
        // Each step text begins with two full-width spaces that act as a paragraph indent.
        step1Text.setText("　　首先，我们要安装好“交管12123”APP，并在APP中登录我们的个人账号，没有账号的可以自己注册一个。");
        step2Text.setText("　　登录完成后，在首页中找到“考试预约”的按钮，打开它");
        step3Text.setText("　　接着我们会进入考生信息确认页面，这时候我们需要仔细确认我们的个人信息以及报考城市等，确认后，点击“确认信息”按钮");
        step4Text.setText("　　接着我们需要选择我们要考试的考场，点击“考场”栏目进入考场选择页面");
        step5Text.setText("　　在系统提供的考场中选择一个你比较方便的考场，一般选择距离最近或者是驾校统一去的那个");
        step6Text.setText("　　接着我们会进入“考试预约业务须知”阅读界面，等待5s我们即可点击页面底部的“阅读并同意”按钮来进入下一步");
        step7Text.setText("　　接着，我们需要选择我们考试的时间，我们先点击页面中的日历选择考试日期（一般只能预约未来7-14天的考试）");
        step8Text.setText("　　接着我们需要选择考试的场次，可以根据个人情况选择。");
        step9Text.setText("　　选择好考试场次后，点击页面右下角的“预约”按钮提交预约信息");
        step10Text.setText("　　接着我们会收到车管所发来的一条验证码短信，在APP中输入收到的验证码（一直收不到验证码可以联系驾校或者车管所）");
        step11Text.setText("　　输入好验证码后点击“提交”按钮即可完成我们的预约申请（这时候只是提交了预约申请，具体有没有预约成功可以在第二天或晚一些收到短信通知）");
    }

    @Override
    protected void initView() {
        // Clicks are routed to this activity's onClick, which dispatches on the view id.
        reserveButton.setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        // These lookups must run before initListener and initView, which both use the views found
        // here.
        step1Text = findViewById(R.id.online_book_exam_step1_text);
        step2Text = findViewById(R.id.online_book_exam_step2_text);
        step3Text = findViewById(R.id.online_book_exam_step3_text);
        step4Text = findViewById(R.id.online_book_exam_step4_text);
        step5Text = findViewById(R.id.online_book_exam_step5_text);
        step6Text = findViewById(R.id.online_book_exam_step6_text);
        step7Text = findViewById(R.id.online_book_exam_step7_text);
        step8Text = findViewById(R.id.online_book_exam_step8_text);
        step9Text = findViewById(R.id.online_book_exam_step9_text);
        step10Text = findViewById(R.id.online_book_exam_step10_text);
        step11Text = findViewById(R.id.online_book_exam_step11_text);
        reserveButton = findViewById(R.id.online_book_exam_reserve_button);
        titleBar = findViewById(R.id.online_book_exam_top_bar);
    }

    @Override
    public void onClick(View v) {
        // Only the reserve button's id is handled; clicks from other views fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.online_book_exam_reserve_button://页面预约按钮
                // The button does nothing unless isAdAllowed(context) returns true.
                if (AdPolicy.isAdAllowed(context)) {
                    // A market URI for package com.tmri.app.main is sent as an ACTION_VIEW intent,
                    // so any installed store that handles market links can open it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.tmri.app.main"));

                    //华为手机，则指定华为应用市场
                    if (AppUtils.getChannel(context).contains("huawei") && !AdPolicy.isAdAllowed(context)) {
                        intent.setPackage("com.huawei.appmarket");
                    }
                    // The chooser lets the user pick which store opens the page, and its title
                    // asks them to download the 12123 app to start booking.
                    context.startActivity(Intent.createChooser(intent, "下载交管12123开始预约吧"));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the superclass cleanup runs; this activity holds nothing of its own to release.
        super.onDestroy();
    }

}
