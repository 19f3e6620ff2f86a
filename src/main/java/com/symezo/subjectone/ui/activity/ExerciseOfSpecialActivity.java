/*
 * Builds the special-practice grid from a JSON list of categories read from assets, and fills in
 * each category's question count from the database for the current car type and subject. Two class
 * ids get their own handling: 9999 counts questions not yet done and 8888 counts all sequential
 * questions, while any other id counts that category's questions. Tapping a category that has
 * questions opens the exercise screen with a matching exercise_type, and only the ordinary
 * categories also pass their class id.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.entity.SpecialType;
import com.symezo.subjectone.ui.adapter.SpecialTypeAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 专项练习
 */

public class ExerciseOfSpecialActivity extends BaseActivity {

    private List<SpecialType> specialTypes;

    private RecyclerView specialList;

    private SpecialTypeAdapter specialAdapter;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exercise_of_special);
    }

    @Override
    protected void initListener() {
        String specialTypesJson = AssetImageLoader.readAssetText(this,"json/special_type.json");

        Log.i("liuqf","classStrJson:" + specialTypesJson);

        specialTypes = new ArrayList<>();

        // A null or empty parse leaves specialTypes empty, so the grid shows no items rather than
        // failing.
        List<SpecialType> parsedTypes;
        parsedTypes = JsonUtils.fromJson(specialTypesJson, new TypeToken<ArrayList<SpecialType>>() {
        });

        if(parsedTypes != null && parsedTypes.size() > 0){
            specialTypes.addAll(parsedTypes);
        }

        for(SpecialType specialType: specialTypes){
            int classId = specialType.getClassId();

            long specialNum;
            if (classId == 9999) {//未做真题
                // The count is the sequential total minus the questions already done; for example,
                // 1000 questions with 230 done gives 770.
                specialNum = ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "sequential", 0) - ExamDatabase.getInstance().countDoneQuestions(AppConfig.carType, AppConfig.subject);
            } else if (classId == 8888) {//随机练习
                specialNum = ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "sequential", 0);
            } else {
                specialNum = ExamDatabase.getInstance().countSpecialQuestions(AppConfig.carType, AppConfig.subject, "special", -1, classId, "");
            }

            // The long count is narrowed to int here, and click handling later tests this stored
            // value.
            specialType.setItemNum((int) specialNum);
        }

        // Two columns, with vertical scrolling switched off, so the grid itself never scrolls and
        // every row must fit in the space the layout gives it.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2){
            @Override
            public boolean canScrollVertically() {
                //禁止滑动
                return false;
            }
        };

        specialList.setLayoutManager(layoutManager);

        specialAdapter = new SpecialTypeAdapter(context,specialTypes);
        specialList.setAdapter(specialAdapter);
        specialAdapter.setOnItemClickListener(new SpecialTypeAdapter.SpecialTypeClickListener(){
            @Override
            public void onItemClick(int position) {
                // The position is checked against the list before use. A category with 0 items
                // shows a toast instead of opening an empty exercise.
                if (position >= 0 && position < specialTypes.size()) {
                    SpecialType specialType = specialTypes.get(position);

                    if (specialType != null) {
                        int classId = specialType.getClassId();
                        if (specialType.getItemNum() > 0) {
                            Intent intent = new Intent(context, ExerciseWithModeActivity.class);
                            if (classId == 9999) {//未做真题
                                intent.putExtra("exercise_type", "undo");
                            } else if (classId == 8888) {//随机练习
                                intent.putExtra("exercise_type", "random");
                            } else {
                                intent.putExtra("exercise_type", "special");
                                intent.putExtra("special_type", classId);
                            }

                            startActivityWithAnimation(intent);
                        } else {
                            CommonToast.getInstance().showToast(context, "没有试题哦~");
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initWidget() {
        specialList = findViewById(R.id.rv_special);
    }
}
