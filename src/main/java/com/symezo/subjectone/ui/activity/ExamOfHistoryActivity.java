/*
 * Lists past exam results for the current car type and subject, read from ExamDatabase. An empty
 * ExamResult is put at index 0 as a header slot for ExamRecordAdapter, so real results start at
 * position 1; tapping one opens ExamOfReportActivity with it in "exam_result". The title bar's
 * right button asks for confirmation, then deletes all results and per-question records for that
 * car type and subject, leaving only the header slot.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.adapter.ExamRecordAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试记录
 */
public class ExamOfHistoryActivity extends BaseActivity {
    private CommonTitleBar titleBar;
    private RecyclerView recordList;

    private List<ExamResult> results;//记录的集合
    private ExamRecordAdapter recordAdapter;
    private CommonDialog clearDialog;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exam_of_history);
    }

    @Override
    protected void initListener() {
        titleBar.setTvRight("清空");
        results = ExamDatabase.getInstance().queryExamResults(AppConfig.carType, AppConfig.subject);
        // A null query result is replaced by an empty list so the header slot can still be added.
        if (results == null) results = new ArrayList<>();
        results.add(0, new ExamResult());//给头部留一位置
        recordAdapter = new ExamRecordAdapter(context, results);
        recordList.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener(new ExamRecordAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the header slot and anything at or past the size is out of range,
                // so both are ignored; with 3 results the list has 4 entries and positions 1 to 3
                // open a report.
                if (position <= 0 || position >= results.size()) {//不是第一个
                    return;
                }
                ExamResult result = results.get(position);
                Intent intent = new Intent(context, ExamOfReportActivity.class);
                intent.putExtra("exam_result", result);
                startActivityWithAnimation(intent);
            }
        });
    }

    @Override
    protected void initView() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDialog = new CommonDialog(context,
                        context.getString(R.string.tip),
                        "您是否要全部清除？",
                        new String[]{context.getString(R.string.cancel),
                                context.getString(R.string.sure)},
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearDialog.dismiss();
                                // Removes both the results and the per-question records for the
                                // current car type and subject.
                                ExamDatabase.getInstance().deleteExamResults(AppConfig.carType, AppConfig.subject);
                                ExamDatabase.getInstance().clearExamRecords(AppConfig.carType, AppConfig.subject);
                                if (results == null) {
                                    results = new ArrayList<>();
                                } else {
                                    results.clear();
                                }
                                // The header slot is put back so the list keeps its header once
                                // everything is cleared.
                                results.add(0, new ExamResult());//给头部留一位置
                                recordAdapter.notifyDataSetChanged();
                            }
                        }});
                clearDialog.show();
            }
        });
    }

    @Override
    protected void initWidget() {
        titleBar = findViewById(R.id.common_titlebar_history);
        recordList = findViewById(R.id.recordList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ExamOfHistoryActivity.this);
        // Records are shown as a single vertical list.
        recordList.setLayoutManager(layoutManager);
    }
}
