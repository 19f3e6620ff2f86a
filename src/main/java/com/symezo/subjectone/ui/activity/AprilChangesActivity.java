package com.symezo.subjectone.ui.activity;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;

/**
 * Fixed info page on the rule changes of April; title and text come from the layout.
 */
public class AprilChangesActivity extends BaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.activity_april_changes);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initWidget() {
    }
}
