/*
 * Shows the questions of a finished exam, either all of them or only the wrong ones, as chosen by
 * the "check_mode" intent extra. initListener reads the ExamResult from the intent and splits its
 * ";"-separated id string. It loads those questions from ExamDatabase, attaches each question's
 * saved ExamRecord, counts right and wrong answers, and wires a question ViewPager and a
 * six-column grid of question numbers. The two stay in step: tapping a number moves the pager and
 * collapses the sliding panel, and a page change posts a delayed message through
 * ExamMessageHandler that moves the grid highlight. The title bar's right button toggles whether
 * the current question is collected, stored as status-1 answer records, and a banner ad fills the
 * top area unless it fails or is closed.
 */
package com.symezo.subjectone.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.ad.AdCallback;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.util.AssistantManager;
import com.symezo.subjectone.util.StringUtils;
import com.symezo.subjectone.ui.adapter.ExamModePagerAdapter;
import com.symezo.subjectone.ui.adapter.QuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.DepthPageTransformer;
import com.symezo.subjectone.ui.widget.pager.TransViewPager;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看试卷
 */
public class ExamOfCheckActivity extends BaseActivity {
    /**
     * Page mode handed to ExamModePagerAdapter; it is the only mode this screen uses.
     */
    private static final int EXAM_MODE = 1;
    private static final int REFRESH_SELECT = 1001;//刷新侧边选中
    private static final int GO_TO_CURRENT = 1002;//跳转到当前位置

    private CommonTitleBar titleBar;

    /**
     * Created in initListener; onPageSelected posts grid-highlight messages through it and the ad
     * failure callback posts its hide step through it.
     */
    private Handler handler;

    private ExamModePagerAdapter pagerAdapter;//问题的pager
    private QuestionSheetAdapter sheetAdapter;//题号的adapter
    /**
     * Read from the "exam_result" extra; supplies car type, subject, id and the two id lists.
     */
    private ExamResult examResult;//考试结果

    private List<ExamQuestions> questions;//问题清单
    /**
     * Each question matched to a record whose result is 1 adds one here.
     */
    private int correctCount;//正确的数量
    private int wrongCount;//错误的数量

    /**
     * Kept in step by onPageSelected and used by the collect button, so the toggle always applies
     * to the question on screen.
     */
    private int currentIndex;//当前的位置
    private int pageMode;//当前模式

    private RecyclerView questionSheetView;//题号的view
    private TransViewPager questionPager;//问题的pager
    private TextView progressText, correctText, wrongText;//进度，正确数量，错误数量
    private SlidingUpPanelLayout slidingPanel;//问题的滑动面板
    private ConstraintLayout panelMask;//滑动面板的遮罩

    private RelativeLayout adContainer;//广告容器
    private RelativeLayout adLayout;//广告布局
    private CommonDialog quitDialog;//退出弹框
    /**
     * 0 shows all questions of the exam, 1 only the wrong ones; defaults to 0 when the extra is
     * absent.
     */
    private int checkMode;
    private GdtAdManager adManager;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exam_of_check);
    }

    @Override
    protected void initListener() {
        handler = new ExamMessageHandler(this);
        if (getIntent() != null) {
            // The extra must hold a Serializable ExamResult, since it is cast directly.
            examResult = (ExamResult) getIntent().getSerializableExtra("exam_result");
            checkMode = getIntent().getIntExtra("check_mode", 0);//0:查看试卷 1：查看错题
        }
        titleBar.setTitle(checkMode == 1 ? "查看错题" : "查看试卷");
        if (examResult == null) {
            finish();
            return;
        }
        String qidsStr = examResult.getQuestionIds();
        // In wrong-question mode the wrong-id list replaces the full id list.
        if (checkMode == 1) {
            qidsStr = examResult.getWrongIds();
        }
        if (TextUtils.isEmpty(qidsStr)) {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
            finish();
            return;
        }
        // For example "12;35;;7" splits into "12", "35", "" and "7"; the empty piece is skipped in
        // the loop below.
        String[] qids = qidsStr.split(";");
        if (qids == null || qids.length == 0) {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
            finish();
            return;
        }
        List<Integer> questionIds = new ArrayList<>();
        for (String item : qids) {
            if (!TextUtils.isEmpty(item)) {
                int qid = StringUtils.toInt(item);
                // A piece that converts to a negative number is dropped, so the id list holds only
                // values of zero or above.
                if (qid < 0) continue;
                questionIds.add(qid);
            }
        }
        //从数据库查找这些问题
        questions = ExamDatabase.getInstance().queryQuestions(examResult.getCarType(), examResult.getSubject(), "", -1, -1, questionIds);
        if (questions != null && questions.size() > 0) {
            //查找答题记录
            List<ExamRecord> records;
            if (checkMode == 1)
                records = ExamDatabase.getInstance().queryRecords(examResult.getCarType(), examResult.getSubject(), examResult.getId());
            else
                records = ExamDatabase.getInstance().queryRecords(examResult.getCarType(), examResult.getSubject(), examResult.getId());
            if (records != null && records.size() > 0) {
                // For each question, the first record with the same question id is attached to it.
                for (ExamQuestions item : questions) {
                    if (item == null) continue;
                    for (ExamRecord record : records) {
                        if (record == null) continue;
                        if (item.getQuestionId().equals(record.getQuestionId())) {
                            item.setExamRecord(record);
                            // A record with result 1 counts as correct.
                            if (record.getResult() == 1) correctCount++;
                            // Removing the matched record shortens the scan for later questions
                            // and stops one record from being attached twice. The break right
                            // after it keeps the for-each from going on over the changed list,
                            // which would throw ConcurrentModificationException.
                            records.remove(record);
                            break;
                        }
                    }
                }
            }
            // Wrong means every question without a result-1 record, including unanswered ones. For
            // example, 100 questions with 92 correct gives 8. The clamp keeps the count from going
            // below zero.
            wrongCount = questions.size() - correctCount;
            if (wrongCount < 0) wrongCount = 0;
            pageMode = EXAM_MODE;

            correctText.setText(correctCount + "");
            wrongText.setText(wrongCount + "");
            clearState();
            //显示广告
            showAd();

            //设置问题的pager
            pagerAdapter = new ExamModePagerAdapter(ExamOfCheckActivity.this, questions, pageMode);
            questionPager.setAdapter(pagerAdapter);
            questionPager.setPageTransformer(true, new DepthPageTransformer());
            // Keeps one page on each side of the current one alive.
            questionPager.setOffscreenPageLimit(1);
            currentIndex = 0;
            questionPager.setCurrentItem(currentIndex);
            // Shows position plus one over the total, so the first of 100 questions reads "1/100".
            progressText.setText((currentIndex + 1) + "/" + questions.size());
            // Sets the collect text for the first question, since no page change has happened yet.
            updateCollectState(currentIndex);

            //设置题号记录的列表
            GridLayoutManager gridLayoutManager = new GridLayoutManager(ExamOfCheckActivity.this, 6);
            questionSheetView.setLayoutManager(gridLayoutManager);
            // The sheet starts with currentIndex, which is 0 here, highlighted.
            sheetAdapter = new QuestionSheetAdapter(context, questions, currentIndex);
            sheetAdapter.setOnItemClickListener(new QuestionSheetAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Ignores a position at or past the end of the question list.
                    if (position < questions.size()) {
                        //跳转到当前题目
                        if (questionPager != null)
                            questionPager.setCurrentItem(position);
                        //关闭题号的面板
                        if (slidingPanel != null)
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });
            questionSheetView.setAdapter(sheetAdapter);
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCollect(currentIndex);
            }
        });
        // Tapping the faded area outside the panel collapses it.
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        panelMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an expanded or anchored panel is collapsed; a panel in any other state is
                // left as it is.
                if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //刷新列表的选中
                handler.removeMessages(REFRESH_SELECT);
                Message msg = handler.obtainMessage();
                msg.what = REFRESH_SELECT;
                msg.arg1 = position;
                handler.sendMessageDelayed(msg, 500);
                currentIndex = position;
                //更新进度
                progressText.setText((currentIndex + 1) + "/" + questions.size());
                updateCollectState(currentIndex);
                //关闭语音助手
                if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking())
                    AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initWidget() {
        slidingPanel = findViewById(R.id.slidingPanel);
        panelMask = findViewById(R.id.panelMask);

        questionPager = findViewById(R.id.questionPager);
        questionSheetView = findViewById(R.id.questionSheetView);
        progressText = findViewById(R.id.progressText);
        correctText = findViewById(R.id.correctText);
        wrongText = findViewById(R.id.wrongText);
        titleBar = findViewById(R.id.common_titlebar_check);
        adContainer = findViewById(R.id.adContainer);
        // adLayout is the view with id titleLayout; showAd and the ad callbacks switch its
        // visibility.
        adLayout = findViewById(R.id.titleLayout);
    }

    /**
     * 切换收藏
     */
    private void toggleCollect(int index) {
        if (questions == null) return;
        // An index past the end, or a null entry, leaves everything unchanged.
        if (index >= questions.size()) {
            return;
        }
        ExamQuestions question = questions.get(index);
        if (question == null) {
            return;
        }
        // A null collected flag counts as not collected here.
        Boolean collected = question.getCollected();
        if (collected != null && collected) {
            // Un-collecting restores the collect text and removes the question's status-1 record
            // from the database.
            titleBar.setTvRight(context.getString(R.string.collect));
            question.setCollected(false);
            ExamDatabase.getInstance().removeAnswer(question.getCarType(), question.getSubject(), question.getQuestionId(), 1);
            CommonToast.getInstance().showToast(context, context.getString(R.string.removed_from_collect));
        } else {
            // Collecting switches to the cancel text and saves a new status-1 AnswerRecord for
            // this question.
            titleBar.setTvRight(context.getString(R.string.cancel_collect));
            question.setCollected(true);
            final AnswerRecord record = new AnswerRecord();
            record.setQuestionId(question.getQuestionId());
            record.setCarType(AppConfig.carType);
            record.setSubject(question.getSubject());
            record.setChapter(question.getChapter());
            record.setSpecialType(question.getSpecialType());
            // Status 1 matches the 1 passed to removeAnswer and countMarkedQuestions, so both find this
            // row.
            record.setStatus(1);
            ExamDatabase.getInstance().saveAnswerRecord(record);
            CommonToast.getInstance().showToast(context, context.getString(R.string.collected));
        }
    }

    /**
     * Sets the title bar text for the question at index. The collected flag is queried from the
     * database only while it is still null, through countMarkedQuestions with status 1, and is
     * then cached on the question so later visits skip the query.
     */
    private void updateCollectState(int index) {
        if (questions == null) return;
        if (index >= questions.size()) {
            return;
        }
        ExamQuestions question = questions.get(index);
        if (question == null) {
            return;
        }
        Boolean collected = question.getCollected();
        if (collected == null) {
            long count = ExamDatabase.getInstance().countMarkedQuestions(AppConfig.carType, question.getSubject(), question.getChapter(), 1, question.getQuestionId());
            collected = count > 0;
            question.setCollected(collected);
        }
        if (collected) {
            titleBar.setTvRight(context.getString(R.string.cancel_collect));
        } else {
            titleBar.setTvRight(context.getString(R.string.collect));
        }
    }

    /**
     * Holds the activity through a WeakReference so delayed messages do not keep it alive; a
     * message that arrives after the activity has been collected is dropped.
     */
    private static class ExamMessageHandler extends Handler {
        private final WeakReference<ExamOfCheckActivity> activityRef;

        public ExamMessageHandler(ExamOfCheckActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExamOfCheckActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_SELECT: {
                        // arg1 carries the pager position sent by onPageSelected.
                        int position = msg.arg1;
                        if (activity.sheetAdapter != null)
                            activity.sheetAdapter.setSelectedPosition(position);
                        break;
                    }
                    case GO_TO_CURRENT: {
                        // This message carries the position as an Integer in obj, not in arg1.
                        int position = (int) msg.obj;
                        // Clamps a position past the end to the last question, so 120 with 100
                        // questions becomes 99; with an empty list the position is left unchanged.
                        if (activity.questions.size() > 0 && position >= activity.questions.size())
                            position = activity.questions.size() - 1;
                        if (activity.questionPager != null)
                            activity.questionPager.setCurrentItem(position);
                    }
                }
            }
        }
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // Both the outer layout and the container are shown before loading, so a loaded banner has
        // a visible place to go.
        adLayout.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        loadAd();
    }

    private void clearState() {
    }

    private void loadAd() {
        if (adManager == null) {
            // Created once and reused; onDestroy releases its banner.
            adManager = new GdtAdManager(context, this);
        }
        if (adManager.loadBannerAd(new AdCallback() {
            @Override
            public void onDownloadActive() {

            }

            @Override
            public void onRenderSuccess(View view) {

            }

            @Override
            public void onAdLoaded(View adView) {
                // The loaded banner is added to adContainer with layout params built by AdPolicy.
                adContainer.addView(adView, AdPolicy.createBannerLayoutParams(ExamOfCheckActivity.this));
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onADClosed() {
                // Closing the ad hides the whole ad area.
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed() {
                // Posted through handler so the visibility change runs on that handler's looper
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onDislike() {
            }
        })) {
        } else {
            // A false return from loadBannerAd means nothing will load, so the ad area is hidden
            // right away.
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on each back press; the screen is left only when the second button
        // is chosen.
        quitDialog = new CommonDialog(context,
                context.getString(R.string.tip),
                "您确定要退出本次查看吗？",
                new String[]{"继续查看", "马上退出"},
                new View.OnClickListener[]{
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quitDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quitDialog.dismiss();
                                finishWithAnimation();
                            }
                        }});
        quitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any speech still running as the screen goes away.
        if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking())
            AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
        if (questionPager != null) questionPager.removeAllViews();
        // The same list object was handed to both adapters, so clearing it empties what they hold
        // too.
        if (questions != null) questions.clear();
        if (pagerAdapter != null) pagerAdapter = null;
        if (sheetAdapter != null) sheetAdapter = null;
        if (adManager != null) {
            adManager.destroyBannerAd();
        }
    }
}
