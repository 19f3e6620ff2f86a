/*
 * Runs a timed computer-style practice exam on one screen. Questions come from ExamDatabase, or
 * from saved state, and are laid into an 11-column answer sheet with label cells; they are shown
 * one at a time and answered through a radio group. Every move, whether by the prev/next buttons
 * or by tapping the sheet, first records the current choice with saveAnswer, which locks that
 * question and updates the counts and scores, and may then show a wrong-answer analysis dialog. A
 * java.util.Timer posts a message each second to ExamTimerHandler, which counts remainingSeconds
 * down and submits when it reaches zero. submitExam is reached from the timer and from the submit,
 * back and unqualified dialogs; it builds an ExamResult, uploads it, stores it with its answer
 * records locally, and shows the score dialog.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ExamApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.adapter.ComputerQuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonComputerDialog;
import com.symezo.subjectone.ui.widget.common.ComputerImageDialog;
import com.symezo.subjectone.ui.widget.common.ComputerWrongDialog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All exam state lives in fields, so every handler reads and changes the same currentIndex,
 * questions list and counters. Grid positions, not question numbers, are used as indices
 * throughout.
 */
public class ExamOfComputerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent empty by the timer thread once a second; ExamTimerHandler turns each one into a single
     * updateCountdown call.
     */
    private static final int MSG_COUNTDOWN = 1001; // 消息标识
    /**
     * Number of real questions in the paper, leaving out the sheet's label cells, so the
     * unanswered count can be taken as totalCount - correctCount - wrongCount.
     */
    private int totalCount;
    private ImageView avatarView;
    private TextView nameText;
    private TextView sexText;
    private TextView carTypeText;
    private TextView subjectText;
    private RecyclerView questionRecycler;
    private ImageView backButton;       //返回按钮
    private TextView questionText;      //题目
    private TextView optionAText;       //选项A
    private TextView optionBText;       //选项B
    private TextView optionCText;       //选项C
    private TextView optionDText;       //选项D
    private TextView tipText;           // 操作提示
    private TextView typeTipText;       // 类型提示 (单选题/判断题)
    private ImageView questionImage;    // 题目配图
    private TextView answerText;        // 答案文本
    private RadioGroup optionGroup;     // 选项组
    private RadioButton radioA;         // 选项A
    private RadioButton radioB;         // 选项B
    private RadioButton radioC;         // 选项C
    private RadioButton radioD;         // 选项D
    private TextView prevButton;
    private TextView nextButton;
    private TextView submitButton;

    /**
     * A position in the grid list, not a question number. Question n sits at (1 + (n-1)/10) * 11 +
     * 1 + (n-1)%10, so question 1 is at 12, question 10 at 21 and question 11 at 23.
     */
    private int currentIndex;//当前索引
    /**
     * Grid list that is also handed to the sheet adapter. It mixes label cells, which have a
     * non-empty label, with questions whose answers are stored on each item as an ExamRecord.
     */
    private List<ExamQuestions> questions;//题目
    private ComputerQuestionSheetAdapter sheetAdapter;
    private UserInfoEntity userInfo;//用户信息
    private TextView timeText;
    /**
     * Built by submitExam; the review button of the score dialog passes this field to the report
     * screen.
     */
    private ExamResult examResult;//考试结果
    //考试设计分数
    private int maxScore = 100; //总分
    /**
     * Loaded per car type and subject in initListener. Once wrongScore goes above it, closing a
     * wrong-answer dialog can bring up the unqualified dialog.
     */
    private int maxWrongScore = 10;// 最大错题分数
    /**
     * Added to correctScore or wrongScore once for each recorded answer; for example, with 2
     * points a question, 45 right answers score 90.
     */
    private int pointsPerQuestion = 1; // 每道题的分数
    //考试结果分数
    private int wrongScore = 0;//错题分数
    private int correctScore = 0;//正确分数
    /**
     * correctCount and wrongCount are counted from existing records in initListener and then
     * raised by saveAnswer. They fill the submit and unqualified dialogs.
     */
    private int correctCount;//正确数量
    private int wrongCount;//错题数量
    // 用于计算已用时间
    private int totalSeconds;  // 总时间(秒)
    //退出考试弹框
    private CommonComputerDialog exitDialog;
    //提交考试弹框
    private CommonComputerDialog submitDialog;
    //错题弹框
    private ComputerWrongDialog wrongDialog;
    //考试不合格
    private CommonComputerDialog unqualifiedDialog;
    //考试结果提示
    private CommonComputerDialog scoreDialog;
    //题目图片弹框
    private ComputerImageDialog imageDialog;
    /**
     * The Timer runs its task on its own thread. It is replaced in startCountdown and cancelled in
     * updateCountdown, submitExam and onDestroy.
     */
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    /**
     * -1 means there is no saved value, so startCountdown starts from the full duration; any other
     * value from restoreState carries the clock on.
     */
    private int remainingSeconds = -1; // "剩余秒数"
    /**
     * Created in initListener and bound to that thread's looper. The timer thread only posts to
     * it, so countdown updates and view changes happen on that thread.
     */
    private Handler handler;
    // 计时任务使用的暂停标记
    private int paused = 0;
    /**
     * Set when the checked option changes while the current question has no record, and cleared at
     * the end of every showWrongDialog call. It decides whether the question just left gets its
     * analysis dialog.
     */
    private boolean wrongDialogPending = false;    // 是否需要显示错题解析弹框

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Restores the clock as it stood when saved; startCountdown keeps this value because it is
        // not -1.
        remainingSeconds = savedInstanceState.getInt("time_remaining");
        // A list that is already set is kept. A saved list is the full grid with its labels and
        // prefixed texts, and initListener detects this and leaves it unchanged.
        if (questions == null) {
            Serializable serializable = savedInstanceState.getSerializable("exam_questions");
            if (serializable instanceof List) {
                // The cast is unchecked; the items are taken to be ExamQuestions as
                // onSaveInstanceState wrote them.
                questions = (List<ExamQuestions>) serializable;
            }
        }

    }

    @Override
    protected void initData() {
        // Only inflates the exam layout, which the findViewById calls in initWidget depend on.
        setContentView(R.layout.activity_exam_computer);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initListener() {
        // Builds the exam. The handler must exist before startCountdown posts to it at the end of
        // this method.
        handler = new ExamTimerHandler(this);
        //加载用户信息
        loadUserInfo();
        // Index 12 is the first question cell, after the 11 cells of the header row and the row
        // label at index 11.
        currentIndex = 12;

        maxScore = 100; //总分
        // 初始化考试分数等信息
        maxWrongScore = AppUtils.getMaxWrongScore(AppConfig.carType, AppConfig.subject);
        pointsPerQuestion = AppUtils.getScorePerQuestion(AppConfig.carType, AppConfig.subject);

        // A list restored from saved state is the grid as it was: numbered, prefixed and with its
        // label cells.
        boolean restored = questions != null && questions.size() > 0;
        //题目
        if (questions == null || questions.size() <= 0) {
            // A fresh paper is read from the database only when no list was restored.
            questions = ExamDatabase.getInstance().getExamQuestions(AppConfig.carType, AppConfig.subject);
        }
        //题目
        if (questions == null || questions.size() <= 0) {
            // Without questions there is nothing to show, so the screen closes before any sheet or
            // timer setup.
            finish();
            return;
        }
        //总数量
        totalCount = questions.size();
        //正确数量和错误数量
        correctCount = 0;
        wrongCount = 0;
        // One pass numbers and prefixes fresh questions and recounts answers already recorded, so
        // a restored paper gets back its counts and scores.
        for (int i = 0; i < questions.size(); i++) {
            ExamQuestions question = questions.get(i);
            // A restored grid's label cells are not questions, and its questions keep their texts.
            if (restored && !TextUtils.isEmpty(question.getLabel())) {
                totalCount--;
                continue;
            }
            if (!restored) {
                // Numbering uses the list position before the label cells are inserted, so the
                // first question reads "1." followed by its text.
                question.setQuestion((i + 1) + "." + question.getQuestion());
                // Type 0 is a true/false question. Its option texts are blanked, and the radio
                // buttons show ✓ and ✕ instead.
                if (question.getType() == 0) {
                    question.setOptionA("");
                    question.setOptionB("");
                    question.setOptionC("");
                    question.setOptionD("");
                } else {
                    // The prefixes A. to D. are added only here, for a fresh list; a restored list
                    // already carries them.
                    question.setOptionA("A." + question.getOptionA());
                    question.setOptionB("B." + question.getOptionB());
                    question.setOptionC("C." + question.getOptionC());
                    question.setOptionD("D." + question.getOptionD());
                }
            }
            // 统计已作答题目的数量和分数
            if (question != null && question.getExamRecord() != null) {
                // Result 1 is right and -1 is wrong; any other result adds to neither count, so
                // that question stays unanswered.
                if (question.getExamRecord().getResult() == 1) {
                    correctCount += 1;
                    correctScore += pointsPerQuestion;  // 累加正确得分
                } else if (question.getExamRecord().getResult() == -1) {
                    wrongCount += 1;
                    wrongScore += pointsPerQuestion;    // 累加错误得分
                }
            }
        }

        // 插入答题卡表头：第一行为列号，每行首格为行号
        if (!restored) {
            for (int i = 0; i < (AppConfig.carType == 3 || AppConfig.subject == 4 ? 66 : 121); i++) {
                // Inserting shifts the questions right, so every index that is a multiple of 11, and
                // the whole first row, becomes a label cell. With carType 3 or subject 4 the loop makes 66 cells
                // (50 questions + 16 labels = 6 rows of 11). Otherwise it makes 121 cells (100 + 21 =
                // 11 rows). The loop expects enough questions for those inserts.
                if (i == 0) {
                    // Cell 0 is the corner of the sheet.
                    ExamQuestions labelCell = new ExamQuestions();
                    labelCell.setLabel("题目");
                    questions.add(i, labelCell);
                } else if (i >= 1 && i <= 10) {
                    ExamQuestions labelCell = new ExamQuestions();
                    // Cells 1 to 10 are the column headers 1列 to 10列, matching ten questions per
                    // row.
                    labelCell.setLabel(i + "列");
                    questions.add(i, labelCell);
                } else if (i % 11 == 0) {
                    ExamQuestions labelCell = new ExamQuestions();
                    // Row labels are numbered from 1: cell 11 reads 1行 and cell 22 reads 2行.
                    labelCell.setLabel(i / 11 + "行");
                    questions.add(i, labelCell);
                }
            }
        }
        //初始化答题卡
        GridLayoutManager layoutManager = new GridLayoutManager(this, 11);
        // Eleven spans per row lay the list out as a label column plus ten question columns,
        // matching the inserted labels.
        questionRecycler.setLayoutManager(layoutManager);
        // Receives the grid list and the start position; every later move passes the new position
        // through setSelectedPosition.
        sheetAdapter = new ComputerQuestionSheetAdapter(context, questions, currentIndex);
        //题目点击回调
        sheetAdapter.setOnQuestionClickListener(new ComputerQuestionSheetAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int position) {
                // Positions past the end of the list are ignored. So are label cells, which carry
                // a non-empty label.
                if (position < questions.size()) {
                    // The question being left is read before currentIndex changes, so
                    // showWrongDialog can judge the answer that is about to be saved.
                    ExamQuestions previousQuestion = questions.get(currentIndex);
                    ExamQuestions nextQuestion = questions.get(position);
                    if (nextQuestion == null || !TextUtils.isEmpty(nextQuestion.getLabel())) {
                        return;
                    }
                    // The current choice must be recorded before moving, because showQuestion
                    // clears the radio group.
                    saveAnswer(currentIndex);
                    currentIndex = position;
                    // 已作答则显示错题解析弹框
                    showWrongDialog(previousQuestion, nextQuestion);

                    showQuestion(nextQuestion);
                    //刷新适配器
                    sheetAdapter.setSelectedPosition(currentIndex);
                }
            }
        });
        questionRecycler.setAdapter(sheetAdapter);

        //显示 题目
        showQuestion(questions.get(currentIndex));

        //定时器 启动
        startCountdown();
    }

    /**
     * A static class holding a weak reference, so queued countdown messages do not keep a closed
     * activity in memory. Once the activity is collected, messages are dropped.
     */
    private static class ExamTimerHandler extends Handler {
        private final WeakReference<ExamOfComputerActivity> activityRef;

        public ExamTimerHandler(ExamOfComputerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ExamOfComputerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_COUNTDOWN) {
                activity.updateCountdown();
            }
        }
    }

    /**
     * 设置监听器
     */
    @Override
    protected void initView() {
        // Wires clicks and the option listener. Both read questions and currentIndex, so they
        // expect initListener to have filled these before any tap.
        questionImage.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // 设置选项监听器
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fires for user taps and also for the clearCheck and setChecked calls in
                // showQuestion, so it runs on question changes too. After clearCheck checkedId is
                // -1, which leaves the answer text empty.
                ExamQuestions question = questions.get(currentIndex);
                Log.i("examdev", "onCheckedChanged:" + (question.getExamRecord() == null));
                int type = question.getType();
                String answer = "";
                // The displayed answer follows the question type: on a true/false question A shows
                // ✓ and B shows ✕, while saveAnswer still records A or B.
                switch (checkedId) {
                    case R.id.radio_a:
                        answer = type == 0 ? "✓" : "A";
                        break;
                    case R.id.radio_b:
                        answer = type == 0 ? "✕" : "B";
                        break;
                    case R.id.radio_c:
                        answer = "C";
                        break;
                    case R.id.radio_d:
                        answer = "D";
                        break;
                }
                answerText.setText(answer);
                // Only an unrecorded question arms the analysis dialog. Recorded questions are
                // read-only, and their check comes from showQuestion.
                if (question.getExamRecord() == null) {
                    wrongDialogPending = true;
                }
            }
        });
    }

    @Override
    protected void setStatusBarColor() {
        Window window = getWindow();
        // The full-screen flags hide the status bar rather than colour it.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initWidget() {
        // Looks up every view used later; each id must exist in activity_exam_computer, which
        // initData inflates.
        questionRecycler = findViewById(R.id.rv_question_sheet);
        questionText = findViewById(R.id.tv_question);
        optionAText = findViewById(R.id.tv_option_a);
        optionBText = findViewById(R.id.tv_option_b);
        optionCText = findViewById(R.id.tv_option_c);
        optionDText = findViewById(R.id.tv_option_d);
        tipText = findViewById(R.id.tv_tip);
        typeTipText = findViewById(R.id.tv_type_tip);
        questionImage = findViewById(R.id.iv_question_image);
        answerText = findViewById(R.id.tv_answer);
        optionGroup = findViewById(R.id.rg_options);
        radioA = findViewById(R.id.radio_a);
        radioB = findViewById(R.id.radio_b);
        radioC = findViewById(R.id.radio_c);
        radioD = findViewById(R.id.radio_d);
        prevButton = findViewById(R.id.btn_prev);
        nextButton = findViewById(R.id.btn_next);
        submitButton = findViewById(R.id.btn_submit);
        timeText = findViewById(R.id.tv_time);
        // 初始化侧边栏组件
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        carTypeText = findViewById(R.id.tv_car_type);
        sexText = findViewById(R.id.tv_sex);
        subjectText = findViewById(R.id.tv_subject);
        backButton = findViewById(R.id.iv_back);//back按钮
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Confirming submits the paper, and the score dialog then
        // finishes the screen; the other choice only closes this dialog.
        exitDialog = new CommonComputerDialog(context, "考试确认窗口", "若您离开考试页面，则视为自动交卷，请确认是否离开？",
                new String[]{"确认离开", "继续考试"},
                new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                        submitExam();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                    }
                }});
        exitDialog.show();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handles the image, navigation, submit and back views registered in initView.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_question_image:
                ExamQuestions question = questions.get(currentIndex);
                // Label cells and questions without an image open no viewer.
                if (question != null && !TextUtils.isEmpty(question.getImage())) {
                    imageDialog = new ComputerImageDialog(this, question.getImage());
                    imageDialog.show();
                }
                break;
            case R.id.btn_prev:
                // Read before saving and moving, so the wrong-answer dialog can refer to the
                // question just left.
                ExamQuestions previousQuestion = questions.get(currentIndex);
                // 保存当前答案
                saveAnswer(currentIndex);

                // 移动到上一题
                if (currentIndex % 11 == 1) {
                    currentIndex -= 2;
                } else {
                    currentIndex--;
                }
                sheetAdapter.setSelectedPosition(currentIndex);
                ExamQuestions nextQuestion = questions.get(currentIndex);
                showWrongDialog(previousQuestion, nextQuestion);
                // 显示当前题目
                showQuestion(nextQuestion);
                break;
            case R.id.btn_next:
                ExamQuestions previousQuestions = questions.get(currentIndex);
                // 保存当前答案
                saveAnswer(currentIndex);

                // 移动到下一题
                if (currentIndex % 11 == 10) {
                    currentIndex += 2;
                } else {
                    currentIndex++;
                }
                ExamQuestions nextQuestions = questions.get(currentIndex);
                showWrongDialog(previousQuestions, nextQuestions);
                // 显示当前题目
                showQuestion(nextQuestions);
                // 刷新适配器，同步已答/未答状态
                sheetAdapter.setSelectedPosition(currentIndex);

                break;
            case R.id.btn_submit:
                // The option checked on screen is recorded first, so the counts agree with the
                // score. Once recorded, the question shows read-only, as on a revisit.
                saveAnswer(currentIndex);
                if (questions.get(currentIndex).getExamRecord() != null) {
                    showQuestion(questions.get(currentIndex));
                    sheetAdapter.setSelectedPosition(currentIndex);
                }
                // The dialog text takes the correct, wrong and unanswered counts; for example, 100
                // questions with 80 right and 5 wrong gives 15 unanswered.
                submitDialog = new CommonComputerDialog(context, "考试确认窗口",
                        context.getString(R.string.popup_exam_pagination, correctCount, wrongCount, totalCount - correctCount - wrongCount),
                        new String[]{"确认交卷", "继续考试"},
                        new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitDialog.dismiss();
                                submitExam();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitDialog.dismiss();
                            }
                        }});
                submitDialog.show();
                break;
        }
    }

    /**
     * 保存答案
     *
     * @param index
     */
    private void saveAnswer(int index) {
        // Records the checked option for the question at index at most once. A question that
        // already has a record is never changed, and nothing is recorded when no option is
        // checked.
        ExamQuestions question = questions.get(index);
        if (question.getExamRecord() != null) {
            return;
        }
        String userAnswer = "";
        // Answers are always stored as letters, so a true/false question stores A for ✓ and B for
        // ✕. getAnswer must use the same letters for a match.
        switch (optionGroup.getCheckedRadioButtonId()) {
            case R.id.radio_a:
                userAnswer = "A";
                break;
            case R.id.radio_b:
                userAnswer = "B";
                break;
            case R.id.radio_c:
                userAnswer = "C";
                break;
            case R.id.radio_d:
                userAnswer = "D";
                break;
        }
        if (TextUtils.isEmpty(userAnswer)) {
            return;
        }
        ExamRecord record = new ExamRecord();
        record.setQuestionId(question.getQuestionId());
        record.setCarType(AppConfig.carType);
        record.setSubject(question.getSubject());
        record.setAnswer(question.getAnswer());
        record.setUserAnswer(userAnswer);
        int result = 0;
        if (!TextUtils.isEmpty(userAnswer)) {
            // An exact string match decides: the result is 1 when the letter equals the stored
            // answer and -1 otherwise.
            result = userAnswer.equals(question.getAnswer()) ? 1 : -1;
        }
        record.setResult(result);
        // Storing the record on the question locks it: showQuestion then disables the options, and
        // later calls return early.
        question.setExamRecord(record);
        if (result == -1) {
            // A wrong answer is also saved as an AnswerRecord with status 0, in addition to the
            // exam records written at submit.
            AnswerRecord answerRecord = new AnswerRecord();
            answerRecord.setQuestionId(question.getQuestionId());
            answerRecord.setCarType(AppConfig.carType);
            answerRecord.setSubject(question.getSubject());
            answerRecord.setChapter(question.getChapter());
            answerRecord.setSpecialType(question.getSpecialType());
            answerRecord.setStatus(0);
            ExamDatabase.getInstance().saveAnswerRecord(answerRecord);
        }
        // The early return above keeps an answer from being counted twice. Apart from
        // initListener's recount, the counts change only here.
        if (result == 1) {
            correctCount += 1;
            correctScore += pointsPerQuestion;  // 使用每题分数
        } else if (result == -1) {
            wrongCount += 1;
            wrongScore += pointsPerQuestion;    // 使用每题分数
        }
    }

    /**
     * 显示错题弹窗
     *
     * @param currentQuestion
     */
    private void showWrongDialog(ExamQuestions currentQuestion, ExamQuestions nextQuestion) {
        // Two cases are checked in order. If the question just left was answered wrong on this
        // visit, its analysis shows, and closing it may lead to the unqualified dialog. Otherwise,
        // moving onto a question already answered wrong shows that question's analysis for review.
        if (currentQuestion.getExamRecord() != null && currentQuestion.getExamRecord().getResult() == -1 && wrongDialogPending) {
            wrongDialog = new ComputerWrongDialog(this, currentQuestion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrongDialog.dismiss();
                    // 检查是否超过错题限制
                    if (wrongScore > maxWrongScore && unqualifiedDialog == null) {
                        unqualifiedDialog = new CommonComputerDialog(context, "考试不合格提示",
                                context.getString(R.string.popup_exam_pagination, correctCount, wrongCount, totalCount - correctCount - wrongCount),
                                new String[]{"确认交卷", "继续考试"},
                                new View.OnClickListener[]{new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        unqualifiedDialog.dismiss();
                                        submitExam();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        unqualifiedDialog.dismiss();
                                    }
                                }});
                        unqualifiedDialog.show();
                    }
                }
            });
            wrongDialog.show();
        } else if (nextQuestion.getExamRecord() != null && nextQuestion.getExamRecord().getResult() == -1) {
            wrongDialog = new ComputerWrongDialog(this, nextQuestion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrongDialog.dismiss();
                }
            });
            wrongDialog.show();
        }
        // Cleared on every move, so each new answer has to arm the dialog again.
        wrongDialogPending = false;
    }

    /**
     * 显示题目
     *
     * @param question
     */
    private void showQuestion(ExamQuestions question) {
        // Redraws the whole question area from the item and resets the radio group. The question's
        // record, if it has one, is then shown checked and read-only.
        questionText.setText(question.getQuestion());
        optionAText.setText(question.getOptionA());
        optionBText.setText(question.getOptionB());
        optionCText.setText(question.getOptionC());
        optionDText.setText(question.getOptionD());
        // 根据题目类型调整UI
        if (question.getType() == 0) { // 判断题
            // 使用✓和✕符号
            radioA.setText("✓");
            radioB.setText("✕");
            // Hiding C and D leaves only ✓ and ✕ to choose from.
            radioC.setVisibility(View.GONE);
            radioD.setVisibility(View.GONE);
            // 设置题目字体颜色
            questionText.setTextColor(ContextCompat.getColor(this, R.color.retrieve_press));
            tipText.setText("操作提示: 判断题");
            typeTipText.setText("本题为判断题，请判断对错！");
        } else { // 单选题
            radioA.setText("A");
            radioB.setText("B");
            radioC.setVisibility(View.VISIBLE);
            radioD.setVisibility(View.VISIBLE);
            // 设置题目字体颜色
            questionText.setTextColor(ContextCompat.getColor(this, R.color.common_text_color));
            tipText.setText("操作提示: 单选题");
            typeTipText.setText("本题为单选题，请在备选答案中选择一个你认为正确的答案！");
        }
        // 显示图片
        if (!TextUtils.isEmpty(question.getImage())) {
            // Images are assets under one/ with a .webp ending, so an image named q1 loads
            // one/q1.webp. A failed load hides the view rather than leaving the previous picture.
            String path = "one/" + question.getImage() + ".webp";
            Bitmap bitmap = AssetImageLoader.loadBitmap(context, path);
            if (bitmap != null) {
                questionImage.setImageBitmap(bitmap);
                questionImage.setVisibility(View.VISIBLE);
            } else {
                questionImage.setVisibility(View.GONE);
            }
        } else {
            questionImage.setVisibility(View.GONE);
        }
        // 清空答案显示
        answerText.setText("");
        // 清空选项组
        optionGroup.clearCheck();
        //设置上一题 下一题
        if (currentIndex <= 12) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }
        // The last list entry is a question in both grid sizes (indices 65 and 120 are column 10),
        // so next turns off on the final question.
        if (currentIndex >= (questions.size() - 1)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        // A recorded answer is redrawn: the options are locked, the letter or symbol is shown, and
        // the matching button is checked.
        if (question.getExamRecord() != null) {//已经做过记录
            setOptionsEnabled(false);
            String answer = question.getExamRecord().getUserAnswer();
            if (question.getType() == 0) { // 判断题
                if (answer.equals("A")) {
                    answerText.setText("✓");
                } else if (answer.equals("B")) {
                    answerText.setText("✕");
                }
            } else {
                answerText.setText(answer);
            }
            // Any answer other than A, B or C falls through to radioD.
            RadioButton radioButton = "A".equals(answer) ? radioA : "B".equals(answer) ? radioB : "C".equals(answer) ? radioC : radioD;
            radioButton.setChecked(true);
        } else {
            setOptionsEnabled(true);
        }
    }

    //设置选项是否可选
    private void setOptionsEnabled(boolean isEnabled) {
        // Disabled buttons block taps, but setChecked in showQuestion still checks them.
        radioA.setEnabled(isEnabled);
        radioB.setEnabled(isEnabled);
        radioC.setEnabled(isEnabled);
        radioD.setEnabled(isEnabled);
    }


    //启动定时器
    private void startCountdown() {
        // 获取考试总时间(秒)
        totalSeconds = AppUtils.getExamDuration(AppConfig.carType, AppConfig.subject);
        // -1 means a new paper; a restored value keeps the time that was left.
        if (remainingSeconds == -1) {
            remainingSeconds = totalSeconds;
        }
        //立即显示一次剩余时间
        updateCountdown();
        //如果被实例化 则销毁之前的释放，创建新的
        if (countdownTimer != null) {
            // Cancelling any earlier timer keeps a single task ticking, so calling this again does
            // not double the speed of the clock.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        //创建新的定时器
        countdownTimer = new Timer();
        // The task runs on the Timer thread and never touches views; it only posts MSG_COUNTDOWN.
        // It skips ticks while paused, so time does not run while the screen is in the background.
        countdownTask = new TimerTask() {

            @Override

            public void run() {
                //仅在未暂停时更新倒计时
                if (paused == 0) {
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                }
            }
        };
        // The first tick comes after one second, then one every second; updateCountdown has
        // already shown the starting time.
        countdownTimer.schedule(countdownTask, 1000, 1000);
        paused = 0;//恢复计时
    }

    //更新时间
    private void updateCountdown() {
        // Shows the current value as mm:ss and then decrements, so each tick displays the time
        // left before that second passes. For example, 2700 shows 45:00 and 65 shows 01:05.
        if (remainingSeconds > 0) {
            String minuteString = "" + remainingSeconds / 60;
            // 一位数则拼上0
            if (minuteString.length() == 1) {
                minuteString = "0" + minuteString;
            }
            String secondString = "" + remainingSeconds % 60;
            if (secondString.length() == 1) {
                secondString = "0" + secondString;
            }
            // 分:秒
            timeText.setText(minuteString + ":" + secondString);
            remainingSeconds--;
        } else {
            // 时间到，自动交卷
            timeText.setText("00:00");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            submitExam();
        }
    }

    //交卷卷子
    private void submitExam() {
        // Closes the confirmation, analysis and score dialogs, since several of them can lead here
        // and the score dialog takes their place.
        if (scoreDialog != null && scoreDialog.isShowing()) {
            scoreDialog.dismiss();
        }
        if (unqualifiedDialog != null && unqualifiedDialog.isShowing()) {
            unqualifiedDialog.dismiss();
        }
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (wrongDialog != null && wrongDialog.isShowing()) {
            wrongDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // The clock stops here, so running out of time cannot submit the paper a second time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // The option checked on the question on screen counts like any other answer.
        saveAnswer(currentIndex);
        // 保存考试记录
        examResult = new ExamResult();
        // The ids of every real question go into questionIds, only wrong ones into wrongIds, and
        // only answered questions into records.
        StringBuilder questionIds = new StringBuilder();
        StringBuilder wrongIds = new StringBuilder();
        List<ExamRecord> records = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            ExamQuestions question = questions.get(i);
            // Label cells of the sheet are not part of the paper.
            if (question == null || !TextUtils.isEmpty(question.getLabel())) {
                continue;
            }
            questionIds.append(question.getQuestionId());
            if (i < questions.size() - 1) {
                questionIds.append(";");
            }
            if (question.getExamRecord() == null) {
                continue;
            }
            records.add(question.getExamRecord());
            if (question.getExamRecord().getResult() == -1) {
                // A separator goes before every id after the first, so wrong ids 7 and 15 give
                // 7;15.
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
        // The score is capped at maxScore, which is 100.
        if (correctScore > maxScore) {
            correctScore = maxScore;
        }
        examResult.setScore(correctScore);//得分
        // Time used is the full duration minus what was left; with 2700 total and 600 left, it is
        // 2100 seconds.
        examResult.setDuration(totalSeconds - remainingSeconds);//用时
        examResult.setCreateTime(System.currentTimeMillis());//时间
        //上传到服务器
        uploadExamResult(examResult);
        //入库到本地
        long rowId = ExamDatabase.getInstance().insertExamResult(examResult);
        for (ExamRecord record : records) {
            if (record == null) {
                continue;
            }
            record.setExamResultId(rowId);
        }
        ExamDatabase.getInstance().insertExamRecords(records);
        // 90 is the pass mark. The nickname is blank when no user info was loaded.
        String message = correctScore >= 90 ? context.getString(R.string.popup_score_adequate, userInfo != null ? userInfo.getNickname() : "", correctScore)
                : context.getString(R.string.popup_score_inadequate, userInfo != null ? userInfo.getNickname() : "", correctScore);
        String title = correctScore >= 90 ? "考试合格" : "考试不合格";
        // Both buttons finish this screen. Close just ends it, while review first opens the report
        // screen with the result.
        scoreDialog = new CommonComputerDialog(context, title, message, new String[]{"\u2000\u2000关闭\u2000\u2000", "回顾试卷"}, new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scoreDialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreDialog.dismiss();
                //回顾试卷
                Intent intent = new Intent(context, ExamOfReportActivity.class);
                intent.putExtra("exam_result", examResult);
                startActivityWithAnimation(intent);
                finish();
            }
        }}, Gravity.CENTER);
        scoreDialog.show();
    }

    //  结束时，停止计时器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and its task so no tick is posted after the screen closes, then empties
        // the question list.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (questions != null) {
            questions.clear();
        }
        if (sheetAdapter != null) {
            sheetAdapter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing makes the timer task skip its ticks. remainingSeconds is not touched, so the
        // clock resumes from the same value.
        if (paused == 0) {
            setPaused(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the timer task post ticks again.
        if (paused != 0) {
            setPaused(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The grid list and remaining seconds are kept so a recreated screen can continue the same
        // paper and clock. A copy is kept, since onDestroy clears this list.
        outState.putSerializable("exam_questions", new ArrayList<>(questions));
        outState.putInt("time_remaining", remainingSeconds);
    }

    //加载用户数据到侧边栏
    private void loadUserInfo() {
        // User info is stored as JSON under user_info. When it is absent, only the car type and
        // subject are filled in.
        if (userInfo == null) {
            String jsonInfo = SpUtils.getString(context, "user_info");
            Log.i("examdev", "userInfo:" + jsonInfo);
            if (!TextUtils.isEmpty(jsonInfo)) {
                userInfo = JsonUtils.fromJson(jsonInfo, UserInfoEntity.class);
            }
        }
        // The avatar loads from the head image URL, with avatar_default shown on failure.
        if (userInfo != null) {
            //头像
            Picasso.with(context)
                    .load(userInfo.getHeadimgurl())
                    .error(R.drawable.avatar_default)
                    .into(avatarView);
            // 姓名
            nameText.setText("姓名：" + userInfo.getNickname());
            // 性别判断
            String sex = userInfo.getSex() == 1 ? "男" : userInfo.getSex() == 2 ? "女" : "保密";
            // Sex 1 is 男, 2 is 女, and any other value is 保密.
            sexText.setText("性别：" + sex);
        }
        // 车型和科目
        carTypeText.setText("车型：" + AppUtils.getCarTypeName(AppConfig.carType));
        subjectText.setText("科目：" + AppUtils.getSubjectName(AppConfig.subject));
    }

    /**
     * 上传考试结果数据
     */
    private void uploadExamResult(ExamResult examResult) {
        // Uses the same lookup as loadUserInfo. Without a user nothing is uploaded, while the
        // local storage in submitExam still goes ahead.
        if (userInfo == null) {
            String jsonInfo = SpUtils.getString(context, "user_info");
            if (TextUtils.isEmpty(jsonInfo)) {
                return;
            }
            userInfo = JsonUtils.fromJson(jsonInfo, UserInfoEntity.class);
        }
        if (userInfo == null) {
            return;
        }
        //上传考试结果
        ExamApi.submitExamResult(examResult, userInfo.getUnionid(), new ResultCallback<CommonResult<Object>>() {

            // The callbacks only log the reply or the error.
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(CommonResult<Object> data) {
                Log.i("examdev", "addExamResult onNext:" + data.toString());
            }

            @Override
            public void onError(Throwable e) {
                Log.i("examdev", "addExamResult onError:" + e.toString());
            }
        });
    }

    //是否暂停定时器任务(Activity切换应用 和 回到应用时)
    private void setPaused(int paused) {
        // Any value other than 1 resumes, so paused only ever holds 0 or 1.
        if (paused == 1) {
            this.paused = 1;
        } else {
            this.paused = 0;
        }
    }
}
