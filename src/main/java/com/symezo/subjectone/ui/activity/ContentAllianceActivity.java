package com.symezo.subjectone.ui.activity;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;

/**
 * Content page behind the hidden 发现 tab. The content feed service is not part of this app, so
 * the page shows a fixed placeholder text.
 */
public class ContentAllianceActivity extends BaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.activity_content_alliance);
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
