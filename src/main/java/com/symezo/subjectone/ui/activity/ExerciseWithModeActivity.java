/*
 * Runs one practice session over a set of exam questions. It picks the question source from the
 * launch extras: a local database query, a fixed id list, or a server request for "high_wrong". It
 * then shows the questions in a paging view, with an answer-sheet grid in a sliding panel. Answer
 * events from the event bus update the right and wrong tallies, and a correct answer posts a
 * delayed jump to ActivityHandler. Page changes save the current question id under the key from
 * buildProgressKey and refresh the collect label. initListener uses views that initWidget looks
 * up, so initWidget must run first. Bottom banner and read-mode interstitial ads pick a provider
 * by config or by the shared AppConfig.adRotation counter.
 */
package com.symezo.subjectone.ui.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.ad.AdCallback;
import com.symezo.subjectone.ad.AdMarker;
import com.symezo.subjectone.ads.AdDispatcher;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.ads.AdShowConfig;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ExamApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.entity.AnswerStates;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssistantManager;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.adapter.ExerciseModePagerAdapter;
import com.symezo.subjectone.ui.adapter.QuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.DepthPageTransformer;
import com.symezo.subjectone.ui.widget.pager.TransViewPager;
import com.symezo.subjectone.ui.widget.titlebar.ExerciseTitleBar;
import com.gavin.com.library.BaseDecoration;
import com.gavin.com.library.StickyDecoration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 刷题页面，支持做题模式和背题模式
 */
public class ExerciseWithModeActivity extends BaseActivity implements View.OnClickListener {


    private ExerciseTitleBar titleBar;
    private TransViewPager viewPager;
    private SlidingUpPanelLayout slidingPanel;

    private RecyclerView questionSheetView;
    private ConstraintLayout panelHeader;


    /**
     * 0 is do mode and 1 is read mode, as set by the two title-bar listeners; the pager adapter is
     * told of each change through setMode.
     */
    private int displayMode;
    /**
     * Stays null when the launch extra is missing or empty; null then loads through the final else
     * branch and gets an empty progress key.
     */
    private String exerciseType;

    /**
     * Shared with pagerAdapter, sheetAdapter and ActivityHandler; removeCurrentQuestion and
     * onDestroy mutate it in place, so every holder sees the change.
     */
    private List<ExamQuestions> questions;
    private ExerciseModePagerAdapter pagerAdapter;
    private QuestionSheetAdapter sheetAdapter;
    /**
     * Index of the page last reported by onPageSelected or restored by findSavedIndex; the
     * answer-event consumer derives the next-question target from it.
     */
    private int currentIndex;
    /**
     * Running tallies seeded from stored records in loadQuestions, then adjusted by answer events,
     * removals and the clear dialog.
     */
    private int rightCount;
    private int wrongCount;
    private TextView progressText;
    private TextView rightCountText;
    private TextView wrongCountText;
    private TextView clearButton;
    /**
     * -1 when the launch extra is absent; buildProgressKey appends chapterType or specialType only
     * when it is 0 or more.
     */
    private int chapterType;
    private int specialType;
    private Handler handler;
    /**
     * Empty means progress is neither saved nor restored.
     */
    private String progressKey;
    private CommonDialog clearDialog;
    private RelativeLayout adContainer;

    //广点通广告管理器
    private GdtAdManager expressAdManager;
    //穿山甲广告管理器
    private AdDispatcher csjAdManager;
    private CommonDialog exitDialog;
    private RelativeLayout adLayout;
    private boolean downloadStarted = false;

    /**
     * Sets the layout that all findViewById calls in initWidget depend on.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.activity_do_question_new);
    }

    /**
     * 显示广告区域并加载底部广告
     */
    private void showAdArea() {
        // Both the outer layout and the container are made visible before loading, since the
        // banner failure paths hide adLayout again.
        adLayout.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        showBannerAd();
    }

    @Override
    protected void initListener() {
        // getStringExtra is read twice, once to test for emptiness and once to store, so an empty
        // string leaves exerciseType null.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("exercise_type"))) {
            exerciseType = getIntent().getStringExtra("exercise_type");
        }
        chapterType = -1;
        if (getIntent() != null) {
            chapterType = getIntent().getIntExtra("chapter_type", -1);
        }
        specialType = -1;
        if (getIntent() != null) {
            specialType = getIntent().getIntExtra("special_type", -1);
        }

        // The key must exist before loadQuestions, because findSavedIndex reads it to restore the
        // position.
        buildProgressKey(exerciseType, chapterType, specialType);
        // Created before any question loading, because the banner failure callback, the answer
        // consumer and the page listener all post through this handler.
        handler = new ActivityHandler(this);

        // Hidden at start; the panel slide listener shows it only while the panel is open.
        clearButton.setVisibility(View.GONE);
        displayMode = 0;
        titleBar.getTvDoMode().setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        titleBar.getTvReadMode().setTextColor(ContextCompat.getColor(context, R.color.color_8C8C8C));

        // Remains null for types without an id filter, and queryQuestions then receives null.
        List<Integer> includeQuestionIds = null;
        // 查询错题
        if ("mistake".equals(exerciseType)) {
            // The last argument is 0 here and 1 for collection, matching the 1-or-0 flag
            // removeCurrentQuestion passes to removeAnswer for the same two types.
            includeQuestionIds = ExamDatabase.getInstance().queryIdsByChapter(AppConfig.carType, AppConfig.subject, chapterType, 0);
            loadQuestions(includeQuestionIds);
        } else if ("collection".equals(exerciseType)) {
            includeQuestionIds = ExamDatabase.getInstance().queryIdsByChapter(AppConfig.carType, AppConfig.subject, chapterType, 1);
            loadQuestions(includeQuestionIds);
        } else if ("undo".equals(exerciseType)) {
            includeQuestionIds = ExamDatabase.getInstance().queryUndoIds(AppConfig.carType, AppConfig.subject);
            loadQuestions(includeQuestionIds);
        } else if ("simplify".equals(exerciseType)) {
            // A fixed list of question ids passed as the include filter; Arrays.asList returns a
            // fixed-size list backed by the array.
            includeQuestionIds = Arrays.asList(1010521, 1010931, 1010555, 1010495, 2110113, 1011333, 2110087, 1010423, 1010487, 1010479, 1010424, 1010458, 1010232, 1010930, 1010552, 1010028, 2110050, 2310002, 2110034, 1010290, 2310132, 1010346, 2110081, 1010501, 1010470, 1010020, 1210001, 2310037, 1010260, 2110019, 1010329, 1010014, 1010522, 1010235, 2310123, 2310014, 1010317, 1010472, 1010407, 2110028, 2110025, 2110051, 1010269, 1011168, 1011153, 1010496, 1010437, 1010514, 1010268, 1010002, 1010473, 1010325, 1010556, 1010010, 2310003, 2310040, 1010316, 1010560, 1010347, 2110029, 2110024, 2110069, 2110037, 1010488, 2110015, 1010338, 1010511, 1010455, 1010001, 1010425, 1010285, 1010283, 1010439, 1010313, 1010435, 1010302, 1010287, 1010296, 2310013, 2310004, 2310010, 1010255, 1011205, 1010372, 1011314, 2110052, 2110075, 1010362, 1010489, 1010450, 1010513, 1010261, 1010003, 1010275, 1010022, 1010463, 2110066, 2310041, 2310141, 2310126, 2310017, 1010322, 1010039, 2110083, 2110073, 1010412, 2110046, 2110020, 2110057, 1010248, 1010328, 1011182, 1011183, 1010233, 1010013, 1010331, 1010021, 1010557, 1010278, 1010291, 1011184, 1010006, 2210021, 2310042, 2310009, 2310033, 2310023, 2310011, 1010037, 1010172, 1011306, 2110004, 2110027, 2010161, 1310010, 2110074, 2110059, 2110082, 2110045, 1011332, 2210013, 1010321, 1010246, 1011157, 1010312, 1010493, 1010456, 1010308, 2110061, 1010234, 1010300, 1010031, 1810012, 2310127, 2310026, 2310094, 2310044, 1011245, 1510006, 2310025, 1410020, 1010474, 1011281, 1010029, 1010452, 1010043, 1010364, 1010420, 1011302, 1010007, 1010253, 2310039, 2310019, 2310015, 2310031, 2310006, 2310114, 2310008, 2310043, 1010266, 1011241, 1011226, 1011264, 1011211, 1011253, 1011250, 1010371, 1011232, 1011330, 2110033, 2110038, 2110072, 2110053, 2110032, 1011218, 2110060, 2110044, 2110030, 1011263, 2110047, 2110068, 1010353, 1010263, 2010058, 1011317, 1010491, 2110079, 1010281, 1011222, 1210042, 1011276, 1010295, 1010044, 1010257, 1010009, 1010026, 1011199, 1010706, 1010309, 1010005, 1010025, 1010294, 1010024, 1010181, 1010438, 1010523, 1010114, 2310117, 2310029, 2310143, 2410012, 2310069, 2310016, 2310047, 2310045, 1010267, 1011247, 1011206, 1011223, 1011255, 1011315, 1011214, 1011249, 1011221, 1011305, 1011140, 1011236, 1010304, 2110178, 2110018, 2110179, 2110055, 2110036, 2010145, 2110095, 2110021, 1011319, 1010137, 2110017, 1710009, 2010131, 2010087, 1010410, 2110031, 2110058, 1010436, 1710023, 1010306, 1010277, 1010252, 1011185, 1011196, 1010454, 1011272, 1011200, 1010315, 1011288, 1010515, 1011268, 1010377, 1010297, 1010319, 1010042, 1010814, 1010131, 1010619, 1010465, 1010471, 1010449, 1010755, 1010096, 1010320, 1010326, 1010033, 2010017, 1010764, 2110042, 1010015, 1010339, 1010840, 1010311, 1010434, 1210015, 1010179, 1011207, 2310027, 2310110, 2310005, 2310103, 2310020, 2310034, 2310083, 2310119, 1011235, 1011254, 1011210, 1011229, 1011212, 1011225, 1010140, 1010571, 1011251, 1011230, 1011266, 2010023, 2110023, 1010903, 1011334, 1010374, 2010133, 1011316, 1010905, 1010665, 1010898, 2110048, 2110026, 1011138, 1010935, 1010899, 1010421, 1010586, 2010044, 2010137, 1011259, 1010902, 2010165, 1810018, 2110039, 2110078, 2110062, 1010178, 1011099, 1011242, 1010967, 1010681, 1010714, 1010551, 1010480, 1010333, 1010882, 1010250, 1010282, 1010129, 1011216, 1011303, 1010844, 1011291, 1010790, 1010115, 1010850, 2010060, 1010773, 1010713, 1010286, 1011286, 1010754, 1011308, 1010679, 1010774, 1010800, 1010842, 1010847, 1010098, 1011287, 1010428, 1010859, 1010825, 1010736, 1010258, 1010676, 1010982, 1010808, 1010469, 1011322, 1010070, 1010543, 1010735, 1010655, 1010467, 1010041, 1010731, 1011156, 1010441, 1011024, 1010561, 1010365, 1010481, 1010519, 1010159, 1010298, 1010166, 1011008, 1010100, 1011329, 1010299, 1010370, 1010180, 1010995, 1710017, 2310097, 2310088, 2310107, 2410007, 2310064, 2310101, 2310137, 2410010, 2310080, 2310048, 2310028, 2310046, 2310106, 2310024, 2310051, 2310022, 2410016, 2310071, 2310131, 2310057, 2410018, 2310144, 2310121, 2310058, 2310120, 2310036, 2310012, 2310145, 2310079, 2410013, 2310122, 2310133, 2310142, 2310111, 1010209, 1010382, 1011215, 1011258, 1010192, 1210041, 1010225, 1010546, 1010090, 1010226, 1010215, 1010541, 1011107, 1011328, 1010593, 1010121, 1010265, 1011108, 1010165, 1011217, 1011231, 1011132, 2110040, 1011311, 1010964, 2110164, 1210010, 1011295, 1011122, 1010765, 1010219, 1011163, 1011150, 1010102, 1011040, 1010485, 1011300, 1011025, 1010251, 1011030, 1010262, 1010110, 1010092, 1011034, 1010394, 2310052, 1010883);

            loadQuestions(includeQuestionIds);
        } else if ("dense_roll".equals(exerciseType)) {
            includeQuestionIds = Arrays.asList(2310035, 1010425, 2310010, 2310021, 2210014, 2310030, 1010257, 1010024, 1010035, 2310102, 2410012, 2310069, 2310047, 1710009, 1010272, 1010793, 2310091, 2110066, 2310116, 2310017, 1010018, 1010264, 1011099, 1010954, 1710004, 1010186, 2310074, 1010522, 1010235, 1010556, 1010313, 2310134, 2310141, 1011220, 1011261, 1011264, 1011211, 2110067, 1011014, 1010544, 2110113, 1010424, 2310002, 2110034, 1010269, 1010451, 2110081, 1510002, 2110076, 1010332, 2010072, 1210001, 1010724, 1010633, 1010071, 1010058, 1010848, 1010730, 1010864, 1010956, 2310100, 1010527, 1010878, 1010129, 1011308, 2410007, 1011309, 1010260, 1010280, 2110077, 2010073, 2010112, 1010552, 1010368, 1010274, 1010501, 1011154, 2110019, 1010323, 1010247, 2310004, 1010246, 1010521, 1010555, 1010931, 1010495, 1010423, 1010487, 1011205, 1011227, 1011314, 1011213, 2110178, 2110179, 1011271, 1011193, 1010470, 1011268, 1011304, 1010029);
            loadQuestions(includeQuestionIds);
        } else if ("high_wrong".equals(exerciseType)) {

            // Questions load only when the response arrives, so the pager stays empty until then.
            // On a non-success result or an error, the screen shows a toast and closes.
            ExamApi.fetchExamWrongs(AppConfig.carType, AppConfig.subject, new ResultCallback<CommonResult<List<String>>>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onNext(CommonResult<List<String>> result) {
                    // A result counts as usable only when it is non-null, has code 0 and has a
                    // non-null data list. The string ids are converted to integers before
                    // querying.
                    if (result!=null && result.getCode()==0 && result.getData()!=null) {
                        List<String> ids = result.getData();
                        List<Integer> questionIds = new ArrayList<>();
                        for (String idStr : ids) {
                            questionIds.add(Integer.parseInt(idStr));
                        }
                        loadQuestions(questionIds);
                    } else {
                        CommonToast.getInstance().showToast(context, "数据请求结果异常，请重试");
                        finishWithAnimation();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    CommonToast.getInstance().showToast(context, "数据请求异常，请重试");
                    finishWithAnimation();
                }
            });
        } else {
            // Covers the types without an id filter, including a null type, so the selection rests
            // on exerciseType, chapterType and specialType alone.
            loadQuestions(includeQuestionIds);
        }

        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                // Type 1001 carries an AnswerStates. Per the comments below, state 0 is
                // unanswered, 1 is right and -1 is wrong.
                if (eventMessage == null) return;
                if (eventMessage.getType() == 1001) {
                    AnswerStates states = (AnswerStates) eventMessage.getData();
                    int oldState = states.getOldState();
                    int newState = states.getNewState();

                    // A first answer increments one tally. For example, with rightCount 3 and
                    // oldState 0, newState 1 gives 4.
                    if (oldState == 0) {
                        //刚开始做这道题
                        if (newState == 1) {
                            rightCount++;
                            rightCountText.setText(rightCount + "");
                        } else if (newState == -1) {
                            wrongCount++;
                            wrongCountText.setText(wrongCount + "");
                        }
                    } else {
                        //原来答错了，现在答对了，正确数加1，错误数减1，或反之
                        if (newState != oldState) {
                            if (oldState == 1 && newState == -1) {
                                //原来答对了，现在答错了
                                rightCount--;
                                wrongCount++;
                            } else if (oldState == -1 && newState == 1) {
                                //原来错了，现在正确了
                                rightCount++;
                                wrongCount--;
                            }
                            rightCountText.setText(rightCount + "");
                            wrongCountText.setText(wrongCount + "");
                        }
                    }


                    //自动跳到下一题
                    if (newState == 1) {
                        handler.removeMessages(1002);
                        Message questionAnswerMessage = handler.obtainMessage();
                        questionAnswerMessage.what = 1002;
                        questionAnswerMessage.obj = currentIndex + 1;
                        handler.sendMessageDelayed(questionAnswerMessage, 200);
                    } else if (newState == -1) {
                        //更新答题卡上当前题的状态
                        if (sheetAdapter != null) {
                            // A wrong answer keeps the user on the question, so only its sheet
                            // cell is redrawn.
                            sheetAdapter.notifyItemChanged(currentIndex);
                        }
                    }


                    // Checked after every answer event, so answering on the last page shows the
                    // toast each time.
                    if (currentIndex >= questions.size() - 1) {
                        CommonToast.getInstance().showToast(context, "这是最后一题啦~");
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        // For collection and mistake sessions the right button removes the question from that
        // list; for every other type it toggles the collect mark.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"collection".equals(exerciseType) && !"mistake".equals(exerciseType)) {
                    toggleCollect(currentIndex);
                } else {
                    removeCurrentQuestion(currentIndex);
                }
            }
        });

        titleBar.setDoModeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return skips recoloring and the adapter update when the mode is
                // already active.
                if (displayMode == 0) return;
                displayMode = 0;
                titleBar.getTvDoMode().setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                titleBar.getTvReadMode().setTextColor(ContextCompat.getColor(context, R.color.color_8C8C8C));

                if (pagerAdapter != null) {
                    pagerAdapter.setMode(displayMode);
                }
            }
        });

        titleBar.setReadModeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayMode == 1) return;
                displayMode = 1;
                titleBar.getTvDoMode().setTextColor(ContextCompat.getColor(context, R.color.color_8C8C8C));
                titleBar.getTvReadMode().setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                if (pagerAdapter != null) {
                    pagerAdapter.setMode(displayMode);
                }

                // An interstitial is requested each time read mode is entered from do mode.
                showInsertAd();
            }
        });


        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        panelHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel != null) {
                    // A header tap only closes an open panel; in the collapsed state this listener
                    // does nothing.
                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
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
                // The 500 ms delay plus removeMessages means a fast run of swipes syncs the answer
                // sheet only to the final page.
                handler.removeMessages(1001);
                Message message = handler.obtainMessage();
                message.what = 1001;
                message.arg1 = position;
                handler.sendMessageDelayed(message, 500);

                // currentIndex must be updated here before the next answer event, since that event
                // computes its jump target as currentIndex + 1.
                currentIndex = position;
                progressText.setText((currentIndex + 1) + "/" + questions.size());
                // The question id, not the index, is stored, so findSavedIndex can find the
                // question again even if the list order or size differs.
                saveProgress(currentIndex);

                if (!"collection".equals(exerciseType) && !"mistake".equals(exerciseType)) {
                    // Collection and mistake sessions keep their fixed right-button label set in
                    // loadQuestions.
                    updateCollectState(currentIndex);
                }

                // Any speech still playing for the previous question is stopped.
                if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking()) {
                    AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        clearButton.setOnClickListener(this);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset 0 means fully collapsed, so for types other than mistake, collection
                // and undo the clear button shows whenever the panel is even partly open. onClick
                // acts on it only once the panel is EXPANDED.
                if (!"mistake".equals(exerciseType) && !"collection".equals(exerciseType) && !"undo".equals(exerciseType)) {
                    if (slideOffset == 0) clearButton.setVisibility(View.GONE);
                    else clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
    }

    @Override
    protected void initWidget() {
        adLayout = findViewById(R.id.layout_ad);

        titleBar = findViewById(R.id.view_do_exercise_title);
        slidingPanel = findViewById(R.id.sliding_panel);
        panelHeader = findViewById(R.id.layout_panel_header);
        viewPager = findViewById(R.id.view_pager_question);
        questionSheetView = findViewById(R.id.recycler_question_sheet);
        progressText = findViewById(R.id.tv_question_progress);
        clearButton = findViewById(R.id.tv_clear_record);
        rightCountText = findViewById(R.id.tv_question_right);
        wrongCountText = findViewById(R.id.tv_question_wrong);
        adContainer = findViewById(R.id.ad_container);
    }

    //生成保存做题进度的键，随机和未做题模式不保存进度
    private void buildProgressKey(String exerciseType, int chapterType, int special) {
        // Empty, random and undo sessions get an empty key, which turns off saving and restoring.
        if (TextUtils.isEmpty(exerciseType) || "random".equals(exerciseType) || "undo".equals(exerciseType)) {
            progressKey = "";
        } else {
            // Example: with car type 1, subject 2 and chapter 3, a chapter exercise saves under
            // exercise_1_2_chapter_3. Types other than chapter and special get no number suffix,
            // so all their progress shares one key.
            progressKey = "exercise_" + AppConfig.carType + "_" + AppConfig.subject;
            if (!TextUtils.isEmpty(exerciseType))
                progressKey = progressKey + "_" + exerciseType;

            if ("chapter".equals(exerciseType) && chapterType >= 0) {
                progressKey = progressKey + "_" + chapterType;
            }

            if ("special".equals(exerciseType) && special >= 0) {
                progressKey = progressKey + "_" + special;
            }
        }
    }

    /**
     * Returns the index of the question whose id matches the saved one, or 0 when the key is empty
     * or no question matches. The loop does not stop early, so if an id repeats, the last match
     * wins; for example, a saved id at index 7 gives 7.
     */
    private int findSavedIndex() {
        if (TextUtils.isEmpty(progressKey)) return 0;
        int savedQuestionId = SpUtils.getInt(context, progressKey);
        int savedIndex = 0;
        for (int i = 0; i < questions.size(); i++) {
            ExamQuestions question = questions.get(i);
            // Questions with a null id are skipped instead of being unboxed.
            if (question.getQuestionId() != null && question.getQuestionId() == savedQuestionId) {
                savedIndex = i;
            }
        }

        return savedIndex;
    }

    /**
     * Stores the id of the question at index, or 0 when that id is null. Indexes past the end are
     * ignored.
     */
    private void saveProgress(int index) {
        if (TextUtils.isEmpty(progressKey)) return;
        if (index < questions.size()) {
            int questionId = 0;
            if (questions.get(index).getQuestionId() != null) {
                questionId = questions.get(index).getQuestionId().intValue();
            }
            SpUtils.putInt(context, progressKey, questionId);
        }
    }

    /**
     * Fills questions from the database and seeds the tallies from stored records. It then builds
     * the pager, restores the position and sets up the answer sheet. A null or empty result closes
     * the screen before any view is configured.
     */
    private void loadQuestions(List<Integer> includeQuestionIds) {
        questions = ExamDatabase.getInstance().queryQuestions(AppConfig.carType, AppConfig.subject,
                exerciseType, chapterType, specialType, includeQuestionIds);
        if (questions == null || questions.size() <= 0) {
            finishWithAnimation();
            return;
        }

        rightCount = 0;
        wrongCount = 0;
        // Mistake and undo sessions attach no stored records, so their counts start at 0.
        if (!"mistake".equals(exerciseType) && !"undo".equals(exerciseType)) {
            List<ExerciseRecord> records = ExamDatabase.getInstance().queryExerciseRecords(AppConfig.carType, AppConfig.subject, exerciseType, chapterType);
            if (records != null) {
                // Each question takes the first record with the same id, and that record's result
                // feeds the tallies. The matched record is removed so later searches are shorter,
                // and the break leaves the for-each before it can advance over the changed list
                // and throw ConcurrentModificationException. The cost is at most questions times
                // records comparisons.
                for (ExamQuestions question : questions) {
                    for (ExerciseRecord record : records) {
                        Log.i("liuqf", "setData:" + record.getQuestionId() + ";" + question.getQuestionId());
                        if (record.getQuestionId().intValue() == question.getQuestionId().intValue()) {
                            question.setExerciseRecord(record);
                            if (record.getResult() == 1) {
                                rightCount++;
                            } else if (record.getResult() == -1) {
                                wrongCount++;
                            }
                            records.remove(record);
                            break;
                        }
                    }
                }
            }
        }



        rightCountText.setText(rightCount + "");
        wrongCountText.setText(wrongCount + "");

        onQuestionsLoaded();
        // Ads load only after a non-empty list, because the early return above skips this.
        showAdArea();


        // The adapter takes the current displayMode, so a mode chosen before loading finishes is
        // kept.
        pagerAdapter = new ExerciseModePagerAdapter(this, questions, displayMode, exerciseType, specialType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        currentIndex = findSavedIndex();
        viewPager.setCurrentItem(currentIndex);
        // The progress label is set directly here as well as in onPageSelected.
        progressText.setText((currentIndex + 1) + "/" + questions.size());

        // Collection and mistake sessions label the right button with their removal text; other
        // types show the stored collect state of the restored question.
        if ("collection".equals(exerciseType)) {
            titleBar.setTvRight(context.getString(R.string.cancel_collect));
        } else if ("mistake".equals(exerciseType)) {
            titleBar.setTvRight(context.getString(R.string.remove_from_mistake));
        } else {
            updateCollectState(currentIndex);
        }

        // Sheet cells are grouped under sticky headers by chapter name. Positions outside the list
        // return null.
        StickyDecoration.Builder builder = StickyDecoration.Builder.init(new com.gavin.com.library.listener.GroupListener() {
            @Override
            public String getGroupName(int position) {
                if (questions.size() > position && position > -1) {
                    return AppUtils.getChapterName(questions.get(position).getChapter());
                }
                return null;
            }
        });
        int lineColor = Color.parseColor("#F7F7F7");
        builder.setDivideColor(lineColor);
        builder.setGroupHeight(AppUtils.dp2px(this, 36));
        int bgColor = Color.parseColor("#F7F7F7");
        builder.setGroupBackground(bgColor);
        builder.setDivideHeight(AppUtils.dp2px(this, 0));
        int textColor = Color.parseColor("#555555");
        builder.setGroupTextColor(textColor);
        builder.setGroupTextSize(AppUtils.sp2px(this, 13));
        builder.setTextSideMargin(AppUtils.dp2px(this, 16));

        BaseDecoration decoration = builder.build();
        // The sheet grid has 6 columns. Chapter headers are used only for sequential sessions, and
        // resetSpan receives the manager before it is attached to the view.
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        if ("sequential".equals(exerciseType)) {
            decoration.resetSpan(questionSheetView, manager);
        }
        questionSheetView.setLayoutManager(manager);
        if ("sequential".equals(exerciseType)) {
            questionSheetView.addItemDecoration(decoration);
        }

        // currentIndex gives the initially highlighted cell; later changes arrive through
        // ActivityHandler message 1001.
        sheetAdapter = new QuestionSheetAdapter(context, questions, currentIndex);
        sheetAdapter.setOnItemClickListener(new QuestionSheetAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tapped cell inside the list moves the pager there, which in turn fires
                // onPageSelected, and then collapses the panel.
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
        questionSheetView.setAdapter(sheetAdapter);
    }

    private void onQuestionsLoaded() {

    }


    /**
     * The collected flag is cached on the question. Null means not yet checked, so the database is
     * counted once for status-1 marks and the result is stored for later pages.
     */
    private void updateCollectState(int index) {
        if (questions == null || index >= questions.size()) return;
        ExamQuestions question = questions.get(index);
        if (question == null) return;
        Boolean collected = question.getCollected();
        if (collected == null) {
            long count = ExamDatabase.getInstance().countMarkedQuestions(AppConfig.carType, AppConfig.subject, question.getChapter(), 1, question.getQuestionId());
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
     * Flips the cached collected flag, using null as not collected, and updates the label at once.
     * Un-collecting deletes the status-1 mark through removeAnswer; collecting saves a new
     * AnswerRecord with status 1.
     */
    private void toggleCollect(int index) {
        if (questions == null || index >= questions.size()) return;
        ExamQuestions question = questions.get(index);
        if (question == null) return;
        Boolean collected = question.getCollected();
        if (collected != null && collected) {
            titleBar.setTvRight(context.getString(R.string.collect));
            question.setCollected(false);
            ExamDatabase.getInstance().removeAnswer(question.getCarType(), question.getSubject(), question.getQuestionId(), 1);
            CommonToast.getInstance().showToast(context, context.getString(R.string.removed_from_collect));
        } else {
            titleBar.setTvRight(context.getString(R.string.cancel_collect));
            question.setCollected(true);
            AnswerRecord record = new AnswerRecord();
            record.setQuestionId(question.getQuestionId());
            record.setCarType(AppConfig.carType);
            record.setSubject(question.getSubject());
            record.setChapter(question.getChapter());
            // The session's specialType is recorded when one was passed in; otherwise the
            // question's own special type is kept.
            record.setSpecialType(specialType >= 0 ? String.valueOf(specialType) : question.getSpecialType());
            record.setStatus(1); // 1表示收藏
            ExamDatabase.getInstance().saveAnswerRecord(record);
            CommonToast.getInstance().showToast(context, context.getString(R.string.collected));
        }
    }

    /**
     * Deletes the current question's mark from the database and drops it from the shared list. It
     * then refreshes both adapters and the progress label, and takes back any tally the question's
     * record added.
     */
    private void removeCurrentQuestion(int index) {
        if (questions == null || index >= questions.size()) return;
        ExamQuestions question = questions.get(index);
        if (question == null) return;
        boolean collectionType = "collection".equals(exerciseType);

        // Flag 1 removes the collection mark and 0 the mistake mark, matching the values queried
        // in initListener.
        ExamDatabase.getInstance().removeAnswer(question.getCarType(), question.getSubject(), question.getQuestionId(), collectionType ? 1 : 0);
        questions.remove(index);
        pagerAdapter.notifyDataSetChanged();
        sheetAdapter.notifyDataSetChanged();
        // With an empty list the label reads 0/0. Otherwise the label uses the pager's current
        // item plus one over the new size.
        int position = 0;
        if (questions.size() > 0) {
            position = viewPager.getCurrentItem() + 1;
        }
        progressText.setText((position) + "/" + questions.size());

        // Tallies are reduced only when a record is attached. In mistake sessions loadQuestions
        // attaches none, so a record appears here only if one was set after loading.
        if (question.getExerciseRecord() != null) {
            if (question.getExerciseRecord().getResult() == 1) {
                rightCount--;
                rightCountText.setText(rightCount + "");
            } else if (question.getExerciseRecord().getResult() == -1) {
                wrongCount--;
                wrongCountText.setText(wrongCount + "");
            }
        }

        // When the last question is removed the screen closes, with an empty-list toast for
        // collection or mistake.
        if (questions.size() == 0) {
            finishWithAnimation();
            if (collectionType) {
                CommonToast.getInstance().showToast(context, context.getString(R.string.collection_is_empty));
            } else if ("mistake".equals(exerciseType)) {
                CommonToast.getInstance().showToast(context, context.getString(R.string.mistake_is_empty));
            }
        } else {
            if (collectionType) {
                CommonToast.getInstance().showToast(context, context.getString(R.string.removed_from_collect));
            } else if ("mistake".equals(exerciseType)) {
                CommonToast.getInstance().showToast(context, context.getString(R.string.removed_from_mistake));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly; the second button of the confirm dialog closes the screen,
        // and the first only dismisses it.
        exitDialog = new CommonDialog(context, context.getString(R.string.double_confirm), "您确定要退出本次练习吗？", new String[]{"继续练习", "马上退出"}, new View.OnClickListener[]{new View.OnClickListener() {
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
        }});
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_record:
                // The clear dialog opens only when the panel is fully EXPANDED, even though the
                // button is visible during partial slides.
                if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    clearDialog = new CommonDialog(context, context.getString(R.string.double_confirm),
                            "您是否要清除做题记录？", new String[]{context.getString(R.string.cancel), context.getString(R.string.sure)},
                            new View.OnClickListener[]{new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Stored records are cleared for other types. Sessions built from
                            // fixed lists or the server request reset only their in-memory state
                            // below.
                            if (!exerciseType.equals("simplify") && !exerciseType.equals("dense_roll") && !exerciseType.equals("high_wrong")) {
                                ExamDatabase.getInstance().clearExerciseRecords(AppConfig.carType, AppConfig.subject, exerciseType, chapterType, specialType);

                            }

                            clearDialog.dismiss();

                            // Detaching the records keeps removeCurrentQuestion from later undoing
                            // tallies that were already reset to zero.
                            for (ExamQuestions question : questions) {
                                if (question != null && question.getExerciseRecord() != null) {
                                    question.setAnswered(false);
                                    question.setExerciseRecord(null);
                                }
                            }

                            if (pagerAdapter != null) {
                                pagerAdapter.markRefreshAll();
                            }

                            if (sheetAdapter != null) {
                                sheetAdapter.notifyDataSetChanged();
                                questionSheetView.scrollToPosition(0);
                            }

                            // Counts, labels, panel and position all return to the start; moving
                            // to page 0 also saves progress through onPageSelected when the page
                            // changes.
                            rightCount = 0;
                            wrongCount = 0;
                            rightCountText.setText(rightCount + "");
                            wrongCountText.setText(wrongCount + "");
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            viewPager.setCurrentItem(0);
                        }
                    }});
                    clearDialog.show();
                }
                break;
        }
    }

    /**
     * 展示底部广告
     */
    private void showBannerAd() {
        //按配置选择广告来源，未指定时广点通和穿山甲轮流展示
        if (AdShowConfig.getCommonAdShow(context) == 1) {
            showExpressBannerAd();
        } else if (AdShowConfig.getCommonAdShow(context) == 2) {
            showCsjBannerAd();
        } else {
            if (AppConfig.adRotation % 2 == 0) {
                showExpressBannerAd();
            } else {
                showCsjBannerAd();
            }
            AppConfig.adRotation++;
        }
    }

    /**
     * 展示穿山甲的底部广告
     */
    private void showCsjBannerAd() {
        // Old banner views are cleared first; a false return from the loader hides the whole ad
        // layout.
        adContainer.removeAllViews();
        if (csjAdManager == null) {
            csjAdManager = new AdDispatcher(context, this);
        }

        boolean res = csjAdManager.loadRewardVideo(new AdCallback() {
            @Override
            public void onAdLoaded(View adView) {
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onRenderSuccess(View adView) {
                // The rendered view replaces whatever the container holds, so only one banner
                // shows.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("liuqf", "message:" + errorMsg);
                // Errors and dislikes empty the container but leave adLayout visible.
                adContainer.removeAllViews();
            }

            @Override
            public void onDislike() {
                adContainer.removeAllViews();
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onDownloadActive() {
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }
        });
        if (!res) {
            adLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 加载穿山甲的插屏广告
     */
    private void loadCsjInsertAd() {
        // Shares the lazily created AdDispatcher with the banner path, so both reuse one instance
        // per activity.
        Log.i("liuqf", "loadCsjInsertAd");
        if (csjAdManager == null) {
            csjAdManager = new AdDispatcher(context, this);
        }

        csjAdManager.loadFeedAd(new AdMarker() {
        });
    }

    /**
     * Uses the dialog config, where 1 picks the express interstitial and 3 the other provider.
     * Other values alternate on the same AppConfig.adRotation counter as the banner.
     */
    private void showInsertAd() {
        //按配置选择广告来源，未指定时广点通和穿山甲轮流展示
        if (AdShowConfig.getDialogAdShow(context) == 1) {
            loadExpressInsertAd();
        } else if (AdShowConfig.getDialogAdShow(context) == 3) {
            loadCsjInsertAd();
        } else {
            if (AppConfig.adRotation % 2 == 0) {
                loadExpressInsertAd();
            } else {
                loadCsjInsertAd();
            }
            AppConfig.adRotation++;
        }
    }

    /**
     * 加载广点通的插屏广告
     */
    private void loadExpressInsertAd() {
        // One GdtAdManager serves both the banner and the interstitial, and onDestroy destroys
        // both ad kinds on it.
        if (expressAdManager == null) {
            expressAdManager = new GdtAdManager(context, this);
        }
        expressAdManager.loadInterstitialAd(null);
    }

    /**
     * 展示广点通的底部广告
     */
    private void showExpressBannerAd() {
        if (expressAdManager == null) {
            expressAdManager = new GdtAdManager(context, this);
        }
        boolean res = expressAdManager.loadBannerAd(new AdCallback() {
            @Override
            public void onAdLoaded(View adView) {
                // Loaded views are added without clearing the container, with layout params from
                // AdPolicy.
                adContainer.addView(adView, AdPolicy.createBannerLayoutParams(ExerciseWithModeActivity.this));
            }

            @Override
            public void onAdFailed() {
                // The layout is hidden through handler, so the change runs on the looper of the
                // thread that created the handler in initListener rather than on the callback's
                // thread.
                ExerciseWithModeActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adLayout.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onRenderSuccess(View adView) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onDislike() {

            }

            @Override
            public void onADClosed() {
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadActive() {

            }
        });

        // A false return means no load started, so the ad area is hidden at once.
        if (!res) {
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any speech that outlives the screen.
        if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking()) {
            //销毁助手
            AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        if (questions != null) {
            questions.clear();
        }
        // Adapters are dropped and the shared list cleared; the handler's checks for null and
        // empty lists then cover messages that arrive late.
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (sheetAdapter != null) {
            sheetAdapter = null;
        }

        // Both ad managers release their ad objects; they are null when no ad of that provider was
        // requested.
        if (expressAdManager != null) {
            expressAdManager.destroyBannerAd();
        }

        if (expressAdManager != null) {
            expressAdManager.destroyInterstitialAd();
        }

        if (csjAdManager != null) {
            csjAdManager.destroyRewardAd();
        }
    }

    /**
     * Keeps only a weak reference to the activity, so delayed messages do not keep a destroyed
     * screen reachable; messages are ignored once it has been collected. Message 1001 syncs the
     * sheet selection and 1002 jumps to a question.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ExerciseWithModeActivity> activityRef;

        public ActivityHandler(ExerciseWithModeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExerciseWithModeActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1001:
                        // 同步答题卡上的当前题
                        int position = msg.arg1;
                        if (activity.sheetAdapter != null) {
                            activity.sheetAdapter.setSelectedPosition(position);
                        }
                        break;
                    case 1002:
                        // 跳到指定的题，不超过最后一题
                        int target = (int) msg.obj;
                        // Clamps to the last index; with 10 questions, a correct answer on index 9
                        // posts 10, which becomes 9, so the pager stays put. An empty list skips
                        // the clamp.
                        if (activity.questions.size() > 0 && target >= activity.questions.size()) {
                            target = activity.questions.size() - 1;
                        }
                        if (activity.viewPager != null) {
                            activity.viewPager.setCurrentItem(target);
                        }
                        break;
                }
            }
        }
    }
}
