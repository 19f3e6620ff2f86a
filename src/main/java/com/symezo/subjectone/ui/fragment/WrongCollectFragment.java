/*
 * Lists chapters for either the mistake set or the collection set, picked by the "exercise_type"
 * argument, and shows how many marked questions each chapter holds. onCreateView sets up the
 * RecyclerView, then initAdapter builds the chapter list from ExamDatabase and binds it to a
 * ChapterAdapter. onResume rebuilds the counts in that same list and refreshes the adapter.
 * Tapping a chapter that has questions starts ExerciseWithModeActivity for that type and chapter.
 * clearRecords wipes the current set in the database and zeroes the counts on screen.
 */
package com.symezo.subjectone.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.entity.ChapterInfo;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.adapter.ChapterAdapter;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

// 错题和收藏界面
public class WrongCollectFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ChapterAdapter adapter;
    /**
     * Handed to the adapter in initAdapter; loadChapters refills this same object instead of
     * replacing it.
     */
    private List<ChapterInfo> chapters;
    /**
     * "mistake" or "collection" selects which marks are counted and cleared; any other value
     * leaves every count at zero, and clearRecords and onResume then do no database work.
     */
    private String exerciseType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wrong_collect, container, false);
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle
        // holding "exercise_type".
        exerciseType = getArguments().getString("exercise_type");
        // The layout manager is set and the onInitData hook runs before initAdapter loads and
        // binds the chapters.
        initRecyclerView();
        onInitData();
        initAdapter();
        return rootView;
    }

    /**
     * Empty hook that subclasses may override; it runs between RecyclerView setup and adapter
     * creation.
     */
    protected void onInitData() {

    }

    protected void initRecyclerView() {
        recyclerView = findViewOf(R.id.rvAll);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    protected void initAdapter() {
        loadChapters();

        adapter = new ChapterAdapter(context, chapters);
        recyclerView.setAdapter(adapter);
        adapter.setOnChapterClickListener(new ChapterAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(int position) {
                // Positions past the end of the list are ignored.
                if (chapters != null && position < chapters.size()) {
                    if (chapters.get(position).getQuestionCount() > 0) {
                        Intent exerciseIntent = new Intent(context, ExerciseWithModeActivity.class);
                        exerciseIntent.putExtra("exercise_type", exerciseType);
                        // The chapter id travels under the "chapter_type" key.
                        exerciseIntent.putExtra("chapter_type", chapters.get(position).getChapterId());
                        startActivityWithAnimation(exerciseIntent);
                    } else {
                        CommonToast.getInstance().showToast(context, "没有试题哦~");
                    }
                }

            }
        });
    }

    private void loadChapters() {
        // Clearing in place keeps the list object the adapter was given, so notifyDataSetChanged
        // sees the new rows.
        if (chapters == null)
            chapters = new ArrayList<>();
        else
            chapters.clear();

        // The returned list is appended to below, so it must be mutable.
        List<Integer> chapterIds = ExamDatabase.getInstance().getChapterIds(AppConfig.carType, AppConfig.subject);
        // Adds one more row with id -1 after the database chapters; -1 is also the chapter
        // argument clearRecords passes.
        chapterIds.add(-1);

        for (Integer chapterId : chapterIds) {
            // Null ids are skipped, so no row is built for them.
            if (chapterId == null)
                continue;

            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setChapterId(chapterId);
            chapterInfo.setChapterName(AppUtils.getChapterName(chapterId));
            long markedCount = 0;
            if ("mistake".equals(exerciseType)) {
                // The fourth argument is 0 for mistakes and 1 for collections, the same values
                // clearRecords passes to clearMarkedQuestions.
                markedCount = ExamDatabase.getInstance().countMarkedQuestions(AppConfig.carType, AppConfig.subject, chapterId, 0, -1);
            } else if ("collection".equals(exerciseType)) {
                markedCount = ExamDatabase.getInstance().countMarkedQuestions(AppConfig.carType, AppConfig.subject, chapterId, 1, -1);
            }
            chapterInfo.setQuestionCount(markedCount);
            chapters.add(chapterInfo);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are queried again on every resume, so marks changed in the exercise screen show
        // up on return.
        if ("mistake".equals(exerciseType) || "collection".equals(exerciseType)) {
            loadChapters();
            // The adapter is null until initAdapter has run.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs an attached fragment, since context is used for the toast text.
     */
    public void clearRecords() {
        if ("mistake".equals(exerciseType)) {
            ExamDatabase.getInstance().clearMarkedQuestions(AppConfig.carType, AppConfig.subject, -1, 0);
            CommonToast.getInstance().showToast(context, context.getString(R.string.clear_error_success));
        } else if ("collection".equals(exerciseType)) {
            ExamDatabase.getInstance().clearMarkedQuestions(AppConfig.carType, AppConfig.subject, -1, 1);
            CommonToast.getInstance().showToast(context, context.getString(R.string.clear_collection_success));
        }
        // Counts are zeroed in memory rather than queried again; the next onResume reloads them
        // from the database.
        if (null != adapter) {
            if (null != chapters) {
                for (ChapterInfo chapterInfo : chapters) {
                    if (chapterInfo != null) {
                        chapterInfo.setQuestionCount(0);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
