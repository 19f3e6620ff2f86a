/*
 * Lists the chapters for the current car type and subject, with a question count for each, in one
 * of three modes set by the exercise_type extra: mistake, collection, or chapter practice when the
 * extra is missing or empty. loadChapters rebuilds the shared chapters list in place. Because the
 * adapter holds that same list, notifying it after a reload is enough to redraw. Tapping a chapter
 * that has questions opens the exercise screen for that chapter and mode. In the two marked modes,
 * the title bar offers a clear-all action behind a confirmation dialog, and onResume reloads the
 * list.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.entity.ChapterInfo;
import com.symezo.subjectone.ui.adapter.ChapterAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.symezo.subjectone.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节练习
 */

public class ExerciseOfChapterActivity extends BaseActivity {

    private CommonTitleBar titleBar;
    private RecyclerView chapterList;

    /**
     * Created once and afterwards cleared and refilled, never replaced, so the adapter built in
     * initListener always sees the current rows.
     */
    private List<ChapterInfo> chapters;
    private ChapterAdapter chapterAdapter;

    /**
     * Holds mistake, collection or chapter, and is null until initListener sets it.
     */
    private String exerciseType;

    private CommonDialog confirmDialog;

    /**
     * 加载章节数据
     */
    private void loadChapters() {
        if (chapters == null)
            chapters = new ArrayList<>();
        else
            chapters.clear();

        // The returned list is appended to just below, so it must be modifiable.
        List<Integer> chapterIds = ExamDatabase.getInstance().getChapterIds(AppConfig.carType, AppConfig.subject);

        // The two marked modes get an extra row with chapter id -1 after the real chapters. Its
        // name and count come from the same calls as every other row.
        if ("mistake".equals(exerciseType) || "collection".equals(exerciseType)) {
            chapterIds.add(-1);
        }

        for (Integer chapterId : chapterIds) {
            // Null ids are skipped, so they never become rows.
            if (chapterId == null) {
                continue;
            }

            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setChapterId(chapterId);
            chapterInfo.setChapterName(AppUtils.getChapterName(chapterId));

            long questionCount;
            if ("mistake".equals(exerciseType)) {//我的错题
                // The mark flag is 0 for mistakes and 1 for collections, the same values
                // clearMarkedQuestions receives in initView.
                questionCount = ExamDatabase.getInstance().countMarkedQuestions(AppConfig.carType, AppConfig.subject, chapterId, 0, -1);
            } else if ("collection".equals(exerciseType)) {//我的收藏
                questionCount = ExamDatabase.getInstance().countMarkedQuestions(AppConfig.carType, AppConfig.subject, chapterId, 1, -1);
            } else {
                questionCount = ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "chapter", chapterId);
            }

            chapterInfo.setQuestionCount(questionCount);

            chapters.add(chapterInfo);
        }
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exercise_of_chapter);
    }

    @Override
    protected void initListener() {
        // A missing intent, a missing extra or an empty string all fall back to chapter mode.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("exercise_type"))) {
            exerciseType = getIntent().getStringExtra("exercise_type");
        } else {
            exerciseType = "chapter";
        }

        if ("mistake".equals(exerciseType)) {
            titleBar.setTitle("我的错题");
            // Only the marked modes show the clear text. The click handler in initView checks the
            // mode again, so in chapter mode a tap on the empty right title does nothing.
            titleBar.setTvRight(context.getString(R.string.clear));
        } else if ("collection".equals(exerciseType)) {
            titleBar.setTitle("我的收藏");
            titleBar.setTvRight(context.getString(R.string.clear));
        } else {
            titleBar.setTitle("章节练习");
            titleBar.setTvRight("");
        }

        loadChapters();

        chapterAdapter = new ChapterAdapter(context, chapters);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setOnChapterClickListener(new ChapterAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(int position) {
                // The position is checked against the list size before use. A chapter whose count
                // is 0 shows a toast instead of opening an empty exercise.
                if (chapters != null && position < chapters.size()) {
                    if (chapters.get(position).getQuestionCount() > 0) {
                        Intent intent = new Intent(context, ExerciseWithModeActivity.class);
                        intent.putExtra("exercise_type", exerciseType);
                        // chapter_type carries the chapter id, which is -1 for the extra row in
                        // the marked modes.
                        intent.putExtra("chapter_type", chapters.get(position).getChapterId());

                        startActivityWithAnimation(intent);
                    } else {
                        CommonToast.getInstance().showToast(context, "没有试题哦~");
                    }

                }
            }
        });
    }

    @Override
    protected void initView() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("mistake".equals(exerciseType) || "collection".equals(exerciseType)) {
                    confirmDialog = new CommonDialog(context,
                            context.getString(R.string.tip),
                            "您是否要全部清除？",
                            new String[]{
                                    context.getString(R.string.cancel),
                                    context.getString(R.string.sure)
                            },
                            new View.OnClickListener[]{
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmDialog.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if ("mistake".equals(exerciseType)) {
                                                ExamDatabase.getInstance().clearMarkedQuestions(AppConfig.carType, AppConfig.subject, -1, 0);
                                                CommonToast.getInstance().showToast(context, context.getString(R.string.clear_error_success));
                                            } else if ("collection".equals(exerciseType)) {
                                                ExamDatabase.getInstance().clearMarkedQuestions(AppConfig.carType, AppConfig.subject, -1, 1);
                                                CommonToast.getInstance().showToast(context, context.getString(R.string.clear_collection_success));
                                            }
                                            confirmDialog.dismiss();
                                            // Counts are set to zero in place rather than reloaded
                                            // from the database, so every row, including the extra
                                            // one, shows 0 right after clearing.
                                            if (chapterAdapter != null) {
                                                if (chapters != null) {
                                                    for (ChapterInfo chapterInfo : chapters) {
                                                        if (chapterInfo != null) {
                                                            chapterInfo.setQuestionCount(0);
                                                        }
                                                    }
                                                }
                                                chapterAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                            });
                    confirmDialog.show();
                }
            }
        });
    }

    @Override
    protected void initWidget() {
        titleBar = findViewById(R.id.title_bar_chapter);
        chapterList = findViewById(R.id.rv_chapter);

        // A vertical linear layout is set here, before initListener attaches the adapter.
        chapterList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the marked modes reload, because chapter-practice counts are read once. If
        // exerciseType is still null the check is false, and the adapter null check covers a
        // resume before the adapter exists.
        if ("mistake".equals(exerciseType) || "collection".equals(exerciseType)) {
            loadChapters();
            if (chapterAdapter != null) {
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }
}
