/*
 * Lists past exam results for the current vehicle type and subject from AppConfig and opens a
 * report for a tapped result. The list handed to the adapter is the same one this fragment edits,
 * so clearRecords can empty it in place and notify the adapter. Its first entry is an empty
 * placeholder after both loading and clearing, and clicks on it are ignored.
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
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.activity.ExamOfReportActivity;
import com.symezo.subjectone.ui.adapter.ExamRecordAdapter;
import com.symezo.subjectone.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ExamRecordFragment extends BaseFragment {

    private ExamRecordAdapter adapter;
    private List<ExamResult> records;
    private RecyclerView recyclerView;

    /**
     * Deletes both the results and the records for the current selection, then leaves the list
     * holding only the placeholder. initAdapter must have run first, because the adapter is used
     * here.
     */
    public void clearRecords() {
        ExamDatabase.getInstance().deleteExamResults(AppConfig.carType, AppConfig.subject);
        ExamDatabase.getInstance().clearExamRecords(AppConfig.carType, AppConfig.subject);
        // Clearing in place keeps the adapter's reference to the list valid.
        List<ExamResult> list = this.records;
        if (list == null) {
            this.records = new ArrayList<>();
        } else {
            list.clear();
        }
        this.records.add(0, new ExamResult());
        this.adapter.notifyDataSetChanged();
    }

    protected void initAdapter() {
        this.records = ExamDatabase.getInstance().queryExamResults(AppConfig.carType, AppConfig.subject);
        if (this.records == null) {
            this.records = new ArrayList<>();
        }
        // Position 0 holds a placeholder entry, real results start at 1
        this.records.add(0, new ExamResult());
        this.adapter = new ExamRecordAdapter(this.context, this.records);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new ExamRecordAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Position 0 is the placeholder and out-of-range positions are skipped; for
                // example, with two results the list has size 3 and only positions 1 and 2 open a
                // report.
                if (position > 0 && position < ExamRecordFragment.this.records.size()) {
                    ExamResult examResult = ExamRecordFragment.this.records.get(position);
                    Intent intent = new Intent(ExamRecordFragment.this.context, ExamOfReportActivity.class);
                    // The result object itself goes into the intent extra, so ExamResult has to be
                    // Parcelable or Serializable.
                    intent.putExtra("exam_result", examResult);
                    ExamRecordFragment.this.startActivityWithAnimation(intent);
                }
            }
        });
    }

    protected void initData() {
    }

    protected void initRecyclerView() {
        this.recyclerView = findViewOf(R.id.recycler_exam_record);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView is assigned first because findViewOf in initRecyclerView looks views up inside
        // it.
        this.rootView = layoutInflater.inflate(R.layout.fragment_exam_record, viewGroup, false);
        initRecyclerView();
        initData();
        initAdapter();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
