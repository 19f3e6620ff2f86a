/*
 * Shows the result of one finished exam, which arrives as a serialized ExamResult extra; the
 * screen closes at once when none is present. initWidget binds the views and initView wires the
 * buttons and the title bar's ranking link. initListener fills in the score, pass badge, avatar,
 * car type, subject, duration and date, then picks an ad and decides whether the coupon entry
 * shows. The two ad loaders are created lazily and kept in fields, so onDestroy releases only the
 * ones that were made. The buttons open the answer check screen in one of two modes, start a new
 * exam, or open the coupon screen.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdDispatcher;
import com.symezo.subjectone.ads.AdShowConfig;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.ad.AdMarker;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.symezo.subjectone.ui.widget.transform.CircleTransform;
import com.squareup.picasso.Picasso;

/**
 * 考试-结果报告
 */

public class ExamOfReportActivity extends BaseActivity implements View.OnClickListener{

    private TextView resultTip;
    private TextView scoreText;
    private TextView categoryText;
    private TextView subjectText;
    private TextView durationText;
    private TextView dateText;
    private TextView resultBadge;
    private TextView viewPaperButton;
    private TextView viewWrongButton;
    private TextView retryButton;
    private TextView couponButton;
    private ImageView avatarView;

    private CommonTitleBar titleBar;

    private ExamResult examResult;

    /**
     * Created only on the first showFeedAd call and null until then, which onDestroy checks before
     * releasing it.
     */
    private GdtAdManager expressAdLoader;

    //穿山甲插屏广告对象
    private AdDispatcher csjInsertAd;

    //展示广告
    private void showAd() {

        // Mode 1 always calls showFeedAd and modes 2 and 3 always call showInsertAd. Every other
        // mode alternates on AppConfig.adRotation. Mode 5 inserts on odd counts and mode 6 on
        // even counts. Mode 7 inserts only when count % 3 == 1, so counts 0, 1, 2 give feed,
        // insert, feed. Any other value behaves like mode 5.
        if (AdShowConfig.getDialogAdShow(context) == 1  ){
            showFeedAd();
        } else if (AdShowConfig.getDialogAdShow(context) == 2 || AdShowConfig.getDialogAdShow(context) == 3 ){
            showInsertAd();
        } else {
            if (AdShowConfig.getDialogAdShow(context) == 5 ){
                if (AppConfig.adRotation % 2 != 0) {
                    showInsertAd();
                } else {
                    showFeedAd();
                }
            } else if (AdShowConfig.getDialogAdShow(context) == 6 ) {
                if (AppConfig.adRotation % 2 == 0) {
                    showInsertAd();
                } else {
                    showFeedAd();
                }
            } else if (AdShowConfig.getDialogAdShow(context) == 7 ){
                if (AppConfig.adRotation % 3 != 0 && AppConfig.adRotation % 3 == 1) {
                    showInsertAd();
                } else {
                    showFeedAd();
                }
            }  else  {
                if (AppConfig.adRotation % 2 != 0) {
                    showInsertAd();
                } else {
                    showFeedAd();
                }
            }
            // Only the rotating modes advance AppConfig.adRotation; modes 1, 2 and 3 return
            // without changing it.
            AppConfig.adRotation ++;
        }

    }

    //展示穿山甲插屏广告
    private void showInsertAd() {
        Log.i("liuqf","loadCsjInsertAd");
        // One dispatcher is kept per activity and reused on later calls, so onDestroy has a single
        // instance to release.
        if (csjInsertAd == null) {
            csjInsertAd = new AdDispatcher(context, this);
        }
        csjInsertAd.loadFeedAd(new AdMarker() {

        });
    }

    private void showFeedAd() {
        // Same lazy creation as the other loader; the field is what lets onDestroy find it later.
        if (expressAdLoader == null) {
            expressAdLoader = new GdtAdManager(context, this);
        }
        expressAdLoader.loadInterstitialAd(null);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exam_of_report);
    }

    @Override
    protected void initListener() {
        // The result must come under the key exam_result. A missing intent or extra leaves
        // examResult null, and the screen closes before any view is filled.
        if (null != getIntent()) {
            examResult = (ExamResult) getIntent().getSerializableExtra("exam_result");
        }

        if (examResult == null) {
            finish();
            return;
        }

        // A score of 90 or more passes, so 90 gets the green badge and tip and 89 gets the red
        // ones.
        if (examResult.getScore() >= 90) {
            scoreText.setTextColor(ContextCompat.getColor(context, R.color.color_00b092));
            resultTip.setText("恭喜您通过考试");
            resultTip.setTextColor(ContextCompat.getColor(context, R.color.color_00b092));
            resultBadge.setText("合格");
            resultBadge.setBackgroundResource(R.drawable.bg_oval_solid_green);
        } else {
            scoreText.setTextColor(ContextCompat.getColor(context, R.color.color_ff5847));
            resultTip.setText("很遗憾未通过考试");
            resultTip.setTextColor(ContextCompat.getColor(context, R.color.color_ff5847));
            resultBadge.setText("不合格");
            resultBadge.setBackgroundResource(R.drawable.bg_oval_solid_red);
        }

        // The avatar shows only when stored user info exists, parses, and has a non-empty head
        // image URL. If any of these steps fails, the view is hidden rather than left blank.
        String userInfoStr = SpUtils.getString(context, "user_info");
        if (!TextUtils.isEmpty(userInfoStr)) {
            UserInfoEntity userInfoEntity = JsonUtils.fromJson(userInfoStr, UserInfoEntity.class);
            if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getHeadimgurl())) {
                avatarView.setVisibility(View.VISIBLE);

                // Loads the image asynchronously and crops it to a circle. If the download fails,
                // the default avatar is shown instead.
                Picasso
                        .with(context)
                        .load(userInfoEntity.getHeadimgurl())
                        .transform(new CircleTransform())
                        .error(R.drawable.ic_default_avatar_square)
                        .into(avatarView);
            } else {
                avatarView.setVisibility(View.GONE);
            }
        } else {
            avatarView.setVisibility(View.GONE);
        }

        scoreText.setText(examResult.getScore() + "分");
        categoryText.setText(AppUtils.getCarTypeName(examResult.getCarType()));
        subjectText.setText(AppUtils.getSubjectName(examResult.getSubject()));

        // Duration is in seconds and is split into whole minutes and the remaining seconds; for
        // example, 125 gives 2 and 5, shown as 2分5秒.
        int duration = examResult.getDuration();
        int min = duration / 60;
        int second = duration - min * 60;
        durationText.setText(min + "分" + second + "秒");

        // createTime is formatted with a day-only pattern, so the time of day is dropped.
        long time = examResult.getCreateTime();
        dateText.setText(DateUtils.formatDate(time, "yyyy-MM-dd"));

        //展示广告
        showAd();

        // The coupon button is shown or hidden each time the data is filled, so its visibility
        // never depends on the layout default.
        if (AppUtils.isShowCoupon()) {
            couponButton.setVisibility(View.VISIBLE);
        } else {
            couponButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        // All four buttons share this activity's onClick, which tells them apart by view id.
        viewPaperButton.setOnClickListener(this);
        viewWrongButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RankingActivity.class);
                startActivityWithAnimation(intent);
            }
        });
    }

    @Override
    protected void initWidget() {
        // Every view field used elsewhere is assigned only here. initListener and initView use
        // these fields without null checks, so this method must run before them.
        resultTip = findViewById(R.id.tv_result_tip);
        scoreText = findViewById(R.id.tv_score);
        categoryText = findViewById(R.id.tv_category);
        subjectText = findViewById(R.id.tv_difficulty);
        durationText = findViewById(R.id.tv_duration);
        dateText = findViewById(R.id.tv_date);
        resultBadge = findViewById(R.id.tv_badge_result);
        // The paper button is bound to tv_wrong and the wrong-answer button to tv_right, and
        // onClick switches on these same ids; keep both places in step if the layout changes.
        viewPaperButton = findViewById(R.id.tv_wrong);
        viewWrongButton = findViewById(R.id.tv_right);
        retryButton = findViewById(R.id.tv_retry);
        couponButton = findViewById(R.id.tv_coupon);
        avatarView = findViewById(R.id.iv_avatar);
        titleBar = findViewById(R.id.title_bar_report);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wrong:
                // Mode 0 opens the check screen for the whole paper and mode 1 for wrong answers.
                // Both receive the same result object.
                Intent intent = new Intent(context, ExamOfCheckActivity.class);
                intent.putExtra("exam_result", examResult);
                intent.putExtra("check_mode", 0);
                startActivityWithAnimation(intent);
                break;
            case R.id.tv_right:
                Intent viewWrongIntent = new Intent(context, ExamOfCheckActivity.class);
                viewWrongIntent.putExtra("exam_result", examResult);
                viewWrongIntent.putExtra("check_mode", 1);
                startActivityWithAnimation(viewWrongIntent);
                break;
            case R.id.tv_retry:
                // Starts a fresh exam and finishes this report, so going back does not return to
                // the old result.
                startActivityWithAnimation(new Intent(context, ExamWithModeActivity.class));
                finish();
                break;
            case R.id.tv_coupon:
                startActivityWithAnimation(new Intent(context, CouponActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each loader is released only if showAd created it during this screen's life.
        if (expressAdLoader != null) {
            expressAdLoader.destroyInterstitialAd();
        }
        if (csjInsertAd != null) {
            csjInsertAd.destroyFeedAd();
        }
    }
}
