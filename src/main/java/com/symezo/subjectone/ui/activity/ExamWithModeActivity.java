/*
 * Runs a timed mock exam over a list of questions, shown one per page in a ViewPager with a
 * six-column answer sheet in a sliding panel. Answers arrive as events of type 1002 that update
 * the correct and wrong tallies and scores, then ask ExamHandler to move to the next page. A Timer
 * thread posts a tick each second to the same handler, and the handler counts remainingTime down
 * on the main thread. Pausing stops those ticks from being posted. Submission is triggered by the
 * title bar, the finish or wrong-answer dialogs, or the clock reaching zero; it saves an
 * ExamResult with its ExamRecords, uploads the result, and opens the report screen. initListener
 * reads views bound in initWidget and a layout inflated in initData, so both must run before it.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdDispatcher;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.ads.AdShowConfig;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.ad.AdCallback;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ExamApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.adapter.ExamModePagerAdapter;
import com.symezo.subjectone.ui.adapter.QuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.DepthPageTransformer;
import com.symezo.subjectone.ui.widget.pager.TransViewPager;
import com.symezo.subjectone.ui.widget.titlebar.ExamTitleBar;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssistantManager;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counters, scores, pauseState and remainingTime are shared between the UI callbacks, the handler
 * and the timer thread; only the timer thread reads pauseState off the main thread.
 */
public class ExamWithModeActivity extends BaseActivity {

    /**
     * Created in initListener with the no-argument Handler constructor, so it runs on the looper
     * of the thread that calls initListener. It carries page-select, next-question and time-tick
     * messages.
     */
    private Handler handler;
    private ExamTitleBar titleBar;

    private RecyclerView questionSheetView;
    private TransViewPager viewPager;
    private SlidingUpPanelLayout slidingPanel;
    private ConstraintLayout bottomBar;
    private TextView progressText, correctText, wrongText;
    private RelativeLayout adContainer, adWrapper;

    private List<ExamQuestions> questions;
    private ExamModePagerAdapter pagerAdapter;
    private QuestionSheetAdapter questionSheetAdapter;
    /**
     * Set at start-up and by onPageSelected; the answer event uses it to pick which sheet cell to
     * refresh and which page comes next.
     */
    private int currentIndex;
    private int correctCount;
    private int wrongCount;

    private CommonDialog exitDialog;
    private CommonDialog finishDialog;
    private CommonDialog wrongDialog;
    private CommonDialog submitDialog;
    private CommonDialog unansweredDialog;

    /**
     * Upper bound applied to score at submission time.
     */
    private int maxScore = 100;
    /**
     * When wrongScore goes above this value, a warning dialog offers to stop the exam.
     */
    private int warnThreshold = 10;
    /**
     * Added to score for each correct answer and to wrongScore for each wrong one.
     */
    private int scorePerQuestion = 1;
    private int wrongScore = 0;
    private int score = 0;

    private Timer examTimer = null;
    private TimerTask examTimerTask = null;
    private int totalTime;
    /**
     * -1 means no countdown has been set; restoreState may overwrite it so that startTimer keeps
     * the saved countdown instead of the full duration.
     */
    private int remainingTime = -1;
    /**
     * Read by the timer thread every second; while paused no tick is posted, so remainingTime
     * stays where it is.
     */
    private int pauseState = PAUSE_STATE_RUNNING;

    private static final int PAUSE_STATE_RUNNING = 0;
    private static final int PAUSE_STATE_PAUSED = 1;

    private AdDispatcher feedAdManager;
    private GdtAdManager bannerAdManager;
    private boolean isUndoMode = false;

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Brings back the seconds left and the question list (with any answer records) written by
        // onSaveInstanceState. Bundle.getInt returns 0 for a missing key, and a restored value of
        // 0 makes the first tickTime submit at once.
        super.restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        remainingTime = savedInstanceState.getInt("time_remaining");
        if (questions == null) {
            Serializable questionsData = savedInstanceState.getSerializable("exam_questions");
            // The instanceof check drops a saved value that is not a List instead of failing on
            // the cast.
            if (questionsData instanceof List) {
                questions = (List<ExamQuestions>) questionsData;
            }
        }
    }

    @Override
    protected void initData() {
        // Only inflates the layout; the findViewById calls in initWidget depend on it.
        setContentView(R.layout.activity_exam_with_mode);
    }

    @Override
    protected void initListener() {

        if (getIntent() != null) {
            // Chooses the question source below; it defaults to the normal exam set when there is
            // no extra.
            isUndoMode = getIntent().getBooleanExtra("is_undo_mode", false);
        }

        maxScore = 100;
        // The threshold and the per-question score depend on the current car type and subject.
        warnThreshold = AppUtils.getMaxWrongScore(AppConfig.carType, AppConfig.subject);
        scorePerQuestion = AppUtils.getScorePerQuestion(AppConfig.carType, AppConfig.subject);

        handler = new ExamHandler(this);
        // Loads questions only when restoreState supplied none. In undo mode, an empty undo set
        // falls back to the full exam set.
        if (questions == null || questions.size() <= 0) {
            if (isUndoMode) {
                questions = ExamDatabase.getInstance().getUndoQuestions(AppConfig.carType, AppConfig.subject);
                if (questions == null || questions.size() == 0) {
                    questions = ExamDatabase.getInstance().getExamQuestions(AppConfig.carType, AppConfig.subject);
                }
            } else {
                questions = ExamDatabase.getInstance().getExamQuestions(AppConfig.carType, AppConfig.subject);
            }
        }
        // With no questions the screen closes, and the return skips the rest of the setup, so no
        // timer starts and no event subscription is made.
        if (questions == null || questions.size() <= 0) {
            finish();
            return;
        }
        // Tallies answers already recorded, for example after a restore. Three records with result
        // 1 and scorePerQuestion 1 give correctCount 3 and score 3. Questions without a record
        // count as unanswered.
        correctCount = 0;
        wrongCount = 0;
        for (ExamQuestions item : questions) {
            if (item == null || item.getExamRecord() == null) {
                continue;
            }
            // 1 marks a correct answer, -1 a wrong one
            if (item.getExamRecord().getResult().intValue() == 1) {
                correctCount++;
                score += scorePerQuestion;
            } else if (item.getExamRecord().getResult().intValue() == -1) {
                wrongCount++;
                wrongScore += scorePerQuestion;
            }
        }
        correctText.setText(correctCount + "");
        wrongText.setText(wrongCount + "");
        initEmptyHook();
        showAdContainer();
        pagerAdapter = new ExamModePagerAdapter(this, questions, 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps one page on each side of the current page alive, so swiping to a neighbour does
        // not rebuild it.
        viewPager.setOffscreenPageLimit(1);
        currentIndex = 0;
        viewPager.setCurrentItem(currentIndex);
        // The progress text is 1-based: with 100 questions the first page shows "1/100".
        progressText.setText((currentIndex + 1) + "/" + questions.size());

        // Lays out the answer sheet six cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        questionSheetView.setLayoutManager(layoutManager);
        questionSheetAdapter = new QuestionSheetAdapter(context, questions, currentIndex);
        questionSheetAdapter.setOnItemClickListener(new QuestionSheetAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions past the list. Jumping the pager fires onPageSelected, which
                // updates currentIndex and the highlighted cell; the sheet then collapses.
                if (position < questions.size()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                    if (slidingPanel != null) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        });
        questionSheetView.setAdapter(questionSheetAdapter);
        // Starts after the views are set up because its first tickTime writes to the title bar.
        startTimer();
        // Only events of type 1002 are handled; their data must be an Integer, because the cast to
        // int unboxes it and any other payload throws.
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                if (eventMessage == null) {
                    return;
                }
                // 1002: an answer was chosen in the current question
                if (eventMessage.getType() == 1002) {
                    int answerResult = (int) eventMessage.getData();
                    // A result of 1 counts as correct and -1 as wrong. Any other value skips the
                    // tallies but still advances and runs the completion checks.
                    if (answerResult == 1) {
                        correctCount++;
                        correctText.setText(correctCount + "");
                        score += scorePerQuestion;
                    } else if (answerResult == -1) {
                        wrongCount++;
                        wrongText.setText(wrongCount + "");
                        wrongScore += scorePerQuestion;
                        // Only a wrong answer refreshes the cell at currentIndex in the answer
                        // sheet.
                        if (questionSheetAdapter != null) {
                            questionSheetAdapter.notifyItemChanged(currentIndex);
                        }
                    }

                    // Advances 200 ms later unless this is the last page. removeMessages drops an
                    // advance that is still pending, so quick repeated answers do not skip pages.
                    if (currentIndex < questions.size() - 1) {
                        handler.removeMessages(EXAM_NEXT_QUESTION);
                        Message msg = handler.obtainMessage();
                        msg.what = EXAM_NEXT_QUESTION;
                        msg.obj = currentIndex + 1;
                        handler.sendMessageDelayed(msg, 200);
                    }
                    int answeredCount = correctCount + wrongCount;
                    // When every question is answered (for example the 100th answer of 100), the
                    // completion dialog appears. It is built once and shown again on later
                    // answers, and through the else-if it takes precedence over the wrong-answer
                    // warning.
                    if (answeredCount >= questions.size()) {
                        if (finishDialog == null) {
                            finishDialog = new CommonDialog(context, context.getString(R.string.notice),
                                    context.getString(R.string.common_exam_complete_tips, answeredCount, questions.size()),
                                    new String[] { context.getString(R.string.cancel), context.getString(R.string.submit_exam) },
                                    new View.OnClickListener[] { new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishDialog.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishDialog.dismiss();
                                            submitExam();
                                        }
                                    } });
                        }
                        finishDialog.show();
                    } else if (wrongScore > warnThreshold && wrongDialog == null) {
                        wrongDialog = new CommonDialog(context, context.getString(R.string.notice),
                                context.getString(R.string.common_order_exam_wrong_tips, wrongCount, score),
                                new String[] { context.getString(R.string.continue_exam), context.getString(R.string.exit_exam) },
                                new View.OnClickListener[] { new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        wrongDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        wrongDialog.dismiss();
                                        submitExam();
                                    }
                                } });
                        wrongDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Refuses to submit before any answer and tells the user with a toast. A new confirmation
        // dialog is built on each tap.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int answeredCount = wrongCount + correctCount;
                if (answeredCount <= 0) {
                    CommonToast.getInstance().showToast(context, "您还没有做题哦~");
                    return;
                }
                int unansweredCount = questions.size() - correctCount - wrongCount;
                if (unansweredCount < 0) {
                    return;
                }
                String content = context.getString(R.string.common_order_exam_submit_tips, unansweredCount);
                // With nothing left unanswered, a different confirmation text is used that does
                // not mention a count.
                if (unansweredCount == 0) {
                    content = context.getString(R.string.common_single_exam_submit_tips);
                }
                submitDialog = new CommonDialog(context, context.getString(R.string.notice), content,
                        new String[] { context.getString(R.string.cancel), context.getString(R.string.submit_exam) },
                        new View.OnClickListener[] { new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitDialog.dismiss();
                                submitExam();
                            }
                        } });
                submitDialog.show();
            }
        });
        titleBar.setTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the pause: pausing also shows the blocking notice with the unanswered
                // count, and resuming closes that notice if it is still open.
                if (pauseState != PAUSE_STATE_PAUSED) {
                    setTimePaused(PAUSE_STATE_PAUSED);
                    showUnansweredDialog();
                } else {
                    setTimePaused(PAUSE_STATE_RUNNING);
                    if (unansweredDialog != null && unansweredDialog.isShowing()) {
                        unansweredDialog.dismiss();
                    }
                }
            }
        });
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel != null) {
                    // Tapping the bottom bar only closes an open sheet; it never opens one.
                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                            || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The sheet highlight follows 500 ms later and is coalesced by removeMessages
                // during fast swipes. currentIndex changes at once, so the next answer event
                // targets the new page.
                handler.removeMessages(EXAM_SELECT_QUESTION);
                Message msg = handler.obtainMessage();
                msg.what = EXAM_SELECT_QUESTION;
                msg.arg1 = position;
                handler.sendMessageDelayed(msg, 500);
                currentIndex = position;
                progressText.setText((currentIndex + 1) + "/" + questions.size());
                // Stops speech that is still reading the previous question.
                if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking()) {
                    AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initWidget() {
        // Binds every view used later; each must exist in the layout inflated by initData, or
        // later calls on it fail.
        titleBar = findViewById(R.id.activity_exam_gift_set_title);
        slidingPanel = findViewById(R.id.activity_exam_sliding_layout);
        bottomBar = findViewById(R.id.constraint_bottom_bar);
        viewPager = findViewById(R.id.activity_exam_task_container);
        questionSheetView = findViewById(R.id.sliding_panel_recview);
        progressText = findViewById(R.id.exam_task_progress);
        correctText = findViewById(R.id.all_question_correct_text);
        wrongText = findViewById(R.id.all_question_wrong_text);
        adContainer = findViewById(R.id.ad_banner_layout);
        adWrapper = findViewById(R.id.ad_banner_wrapper);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, with a new dialog per press. Leaving through it
        // finishes the screen without saving a result.
        exitDialog = new CommonDialog(context, context.getString(R.string.notice), "您确定要退出本次考试吗？", new String[] {
                "继续考试", "马上退出" }, new View.OnClickListener[] { new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        finishWithAnimation();
                    }
                } });
        exitDialog.show();
    }

    private void submitExam() {
        // Closes every dialog that may be open before the screen finishes, whichever one triggered
        // the submission.
        if (finishDialog != null && finishDialog.isShowing()) {
            finishDialog.dismiss();
        }
        if (wrongDialog != null && wrongDialog.isShowing()) {
            wrongDialog.dismiss();
        }
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (unansweredDialog != null && unansweredDialog.isShowing()) {
            unansweredDialog.dismiss();
        }
        ExamResult examResult = new ExamResult();
        // Builds semicolon-separated ID lists. For questions 5, 7 and 9 with only 7 answered
        // wrong, questionIds becomes "5;7;9" and wrongIds becomes "7".
        StringBuilder questionIds = new StringBuilder();
        StringBuilder wrongIds = new StringBuilder();
        List<ExamRecord> records = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            ExamQuestions question = questions.get(i);
            if (question == null) {
                continue;
            }
            questionIds.append(question.getQuestionId());
            // The separator is decided by index, so none follows the last question.
            if (i < questions.size() - 1) {
                questionIds.append(";");
            }
            // Unanswered questions are listed in questionIds but produce no record.
            if (question.getExamRecord() == null) {
                continue;
            }
            records.add(question.getExamRecord());
            if (question.getExamRecord().getResult().intValue() == -1) {
                // wrongIds gets a separator only before its second and later entries.
                if (!TextUtils.isEmpty(wrongIds.toString())) {
                    wrongIds.append(";");
                }
                wrongIds.append(question.getQuestionId());
            }
        }

        examResult.setQuestionIds(questionIds.toString());
        examResult.setWrongIds(wrongIds.toString());
        examResult.setCarType(AppConfig.carType);
        examResult.setSubject(AppConfig.subject);
        if (score > maxScore) {
            score = maxScore;
        }
        examResult.setScore(score);
        // Elapsed seconds: a 2700-second exam submitted with 2400 seconds left records 300.
        examResult.setDuration(totalTime - remainingTime);
        examResult.setCreateTime(System.currentTimeMillis());
        // The upload uses the callback API and is started before the local insert.
        uploadExamResult(examResult);
        // The new row ID is stamped on every record before the batch insert, which links the
        // answers to this result.
        long resultId = ExamDatabase.getInstance().insertExamResult(examResult);
        for (ExamRecord item : records) {
            if (item == null) {
                continue;
            }
            item.setExamResultId(resultId);
        }
        ExamDatabase.getInstance().insertExamRecords(records);
        Intent intent = new Intent(context, ExamOfReportActivity.class);
        intent.putExtra("exam_result", examResult);
        // The result travels to the report screen in the intent. finish() keeps Back from
        // returning to the finished exam.
        startActivityWithAnimation(intent);
        finish();
    }

    private void initEmptyHook() {
    }

    private void showAdContainer() {
        // The ad area is made visible before loading; each load path hides the wrapper again on
        // failure.
        adWrapper.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        loadAd();
    }

    private void loadAd() {
        // Setting 1 always loads a banner and 2 always loads a feed ad. Any other value alternates
        // on the static AppConfig.adRotation counter: 0 gives a banner, then 1 a feed ad, and so
        // on across screens.
        if (AdShowConfig.getCommonAdShow(context) == 1) {
            loadBannerAd();
        } else if (AdShowConfig.getCommonAdShow(context) == 2) {
            loadFeedAd();
        } else {
            // No fixed ad type configured: alternate between both kinds
            if (AppConfig.adRotation % 2 == 0) {
                loadBannerAd();
            } else {
                loadFeedAd();
            }
            AppConfig.adRotation++;
        }
    }

    private boolean downloadActive = false;

    private void loadFeedAd() {
        // Clears any earlier ad and creates the dispatcher only once per screen.
        adContainer.removeAllViews();
        if (feedAdManager == null) {
            feedAdManager = new AdDispatcher(context, this);
        }
        boolean isLoaded = feedAdManager.loadRewardVideo(new AdCallback() {
            @Override
            public void onAdLoaded(View adView) {
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onRenderSuccess(View nativeView) {
                adContainer.removeAllViews();
                adContainer.addView(nativeView);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("zhangsan", "message:" + errorMsg);
                adContainer.removeAllViews();
            }

            @Override
            public void onDislike() {
                adContainer.removeAllViews();
            }

            @Override
            public void onDownloadActive() {
                if (!downloadActive) {
                    downloadActive = true;
                }
            }

            @Override
            public void onADClosed() {
            }
        });
        // A false return from the load call means no request was made, so the wrapper is hidden at
        // once.
        if (!isLoaded) {
            adWrapper.setVisibility(View.GONE);
        }
    }

    private void loadBannerAd() {
        // The banner manager is created once per screen and released in onDestroy.
        if (bannerAdManager == null) {
            bannerAdManager = new GdtAdManager(context, this);
        }
        boolean isLoaded = bannerAdManager.loadBannerAd(new AdCallback() {
            @Override
            public void onAdLoaded(View adView) {
                // Adds the banner using layout params from AdPolicy.
                adContainer.addView(adView, AdPolicy.createBannerLayoutParams(ExamWithModeActivity.this));
            }

            @Override
            public void onAdFailed() {
                // Posted through the handler so the visibility change runs on the handler's
                // thread, whatever thread the failure is reported on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adWrapper.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onRenderSuccess(View nativeView) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onDislike() {

            }

            @Override
            public void onDownloadActive() {

            }

            @Override
            public void onADClosed() {
                // Closing the banner hides the whole ad area, not just the container.
                adWrapper.setVisibility(View.GONE);
            }
        });
        if (!isLoaded) {
            adWrapper.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
        // totalTime is read again on every call, but a countdown restored earlier is kept, and
        // only the -1 sentinel is replaced by the full duration.
        totalTime = AppUtils.getExamDuration(AppConfig.carType, AppConfig.subject);
        if (remainingTime == -1) {
            remainingTime = totalTime;
        }
        // Shows the starting time at once instead of waiting a second for the first tick.
        tickTime();
        // Cancels any earlier timer and task so that two timers never tick at the same time.
        if (examTimer != null) {
            examTimer.cancel();
            examTimer = null;
        }
        if (examTimerTask != null) {
            examTimerTask.cancel();
            examTimerTask = null;
        }
        examTimer = new Timer();
        // The task runs on the Timer thread, so it only posts a message. tickTime and all view
        // updates then run on the handler's thread.
        examTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (pauseState == PAUSE_STATE_RUNNING) {
                    handler.sendEmptyMessage(EXAM_TIME_TICK);
                }
            }
        };
        // The first tick comes after one second, then one each second.
        examTimer.schedule(examTimerTask, 1000, 1000);
        pauseState = PAUSE_STATE_RUNNING;
    }

    private void tickTime() {
        // Formats the time as zero-padded mm:ss before counting down. For example, 125 seconds
        // shows "02:05" and leaves 124.
        if (remainingTime > 0) {
            String minuteString = "" + remainingTime / 60;
            if (minuteString.length() == 1) {
                minuteString = "0" + minuteString;
            }
            String secondString = "" + remainingTime % 60;
            if (secondString.length() == 1) {
                secondString = "0" + secondString;
            }
            titleBar.setExamTime(minuteString + ":" + secondString);
            remainingTime--;
        } else {
            // At zero the timer is cancelled and the exam is submitted automatically, whatever the
            // number of answers.
            titleBar.setExamTime("00:00");
            if (examTimer != null) {
                examTimer.cancel();
                examTimer = null;
            }
            submitExam();
        }
    }

    private void setTimePaused(int state) {
        // Changes only the flag and the title bar's time display. The Timer keeps running, but
        // while paused it posts nothing.
        if (state == PAUSE_STATE_PAUSED) {
            pauseState = PAUSE_STATE_PAUSED;
            titleBar.setExamTimeState(true);
        } else {
            pauseState = PAUSE_STATE_RUNNING;
            titleBar.setExamTimeState(false);
        }
    }

    private void showUnansweredDialog() {
        // Replaces any notice that is still open, so two never stack.
        if (unansweredDialog != null && unansweredDialog.isShowing()) {
            unansweredDialog.dismiss();
        }
        // For example, 100 questions with 30 correct and 5 wrong give 65 unanswered.
        int noAnswerCount = questions.size() - correctCount - wrongCount;
        unansweredDialog = new CommonDialog(context, context.getString(R.string.notice),
                context.getString(R.string.common_tips_paused, noAnswerCount),
                new String[] { context.getString(R.string.continue_exam) },
                new View.OnClickListener[] { new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unansweredDialog.dismiss();
                        // Resuming from this notice restarts the ticks as well as closing it.
                        setTimePaused(PAUSE_STATE_RUNNING);
                    }
                } });
        unansweredDialog.setBackPressFail(true);
        unansweredDialog.show();
    }

    private void uploadExamResult(ExamResult examResult) {
        // Uploads only when a stored user JSON parses into a UserInfoEntity; otherwise it returns
        // silently and the result is kept locally only.
        String userInfoJson = SpUtils.getString(context, "user_info");
        if (TextUtils.isEmpty(userInfoJson)) {
            return;
        }
        UserInfoEntity userInfoEntity = JsonUtils.fromJson(userInfoJson, UserInfoEntity.class);
        if (userInfoEntity == null) {
            return;
        }
        // The callbacks only log, so a failed upload is not retried or shown to the user.
        ExamApi.submitExamResult(examResult, userInfoEntity.getUnionid(),
                new ResultCallback<CommonResult<Object>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(CommonResult<Object> result) {
                        Log.i("zhangsan", "addExamResult onNext:" + result.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("zhangsan", "addExamResult onError:" + e.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pauseState != PAUSE_STATE_RUNNING) {
            // Resumes automatically only when the pause notice is not open, so a pause the user
            // chose stays in place after returning.
            if (unansweredDialog == null || !unansweredDialog.isShowing()) {
                setTimePaused(PAUSE_STATE_RUNNING);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses the clock, so time in the background does not count against
        // the exam.
        if (pauseState == PAUSE_STATE_RUNNING) {
            setTimePaused(PAUSE_STATE_PAUSED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases speech, the timer and both ad managers, and clears the question list, so ticks
        // or playback do not outlive the screen.
        if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking()) {
            AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        if (examTimer != null) {
            examTimer.cancel();
            examTimer = null;
        }
        if (examTimerTask != null) {
            examTimerTask.cancel();
            examTimerTask = null;
        }
        if (questions != null) {
            questions.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (questionSheetAdapter != null) {
            questionSheetAdapter = null;
        }
        if (bannerAdManager != null) {
            bannerAdManager.destroyBannerAd();
        }
        if (feedAdManager != null) {
            feedAdManager.destroyRewardAd();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the List implementation to be Serializable; restoreState reads both
        // keys back.
        outState.putSerializable("exam_questions", (Serializable) questions);
        outState.putInt("time_remaining", remainingTime);
    }

    /**
     * Handler message codes. They are separate from the event type 1002 handled in initListener,
     * even though one value matches.
     */
    private static final int EXAM_SELECT_QUESTION = 1001;
    private static final int EXAM_NEXT_QUESTION = 1002;
    private static final int EXAM_TIME_TICK = 1003;

    /**
     * Static, holding the activity through a WeakReference, so delayed messages do not keep a
     * destroyed screen alive; a collected activity makes each message a no-op.
     */
    private static class ExamHandler extends Handler {
        private final WeakReference<ExamWithModeActivity> activityRef;

        public ExamHandler(ExamWithModeActivity currentActivity) {
            activityRef = new WeakReference<ExamWithModeActivity>(currentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ExamWithModeActivity currentActivity = activityRef.get();
            if (currentActivity == null) {
                return;
            }
            switch (msg.what) {
            case EXAM_SELECT_QUESTION:
                int position = msg.arg1;
                if (currentActivity.questionSheetAdapter != null) {
                    currentActivity.questionSheetAdapter.setSelectedPosition(position);
                }
                break;
            case EXAM_NEXT_QUESTION:
                // Clamps the target to the last page: with 100 questions, a nextIndex of 100
                // becomes 99.
                int nextIndex = (int) msg.obj;
                if (currentActivity.questions.size() > 0) {
                    if (nextIndex >= currentActivity.questions.size()) {
                        nextIndex = currentActivity.questions.size() - 1;
                    }
                }
                if (currentActivity.viewPager != null) {
                    currentActivity.viewPager.setCurrentItem(nextIndex);
                }
                break;
            case EXAM_TIME_TICK:
                // Runs the countdown on the handler's thread, where it may end in submitExam.
                currentActivity.tickTime();
                break;
            default:
                break;
            }
        }
    }

}
