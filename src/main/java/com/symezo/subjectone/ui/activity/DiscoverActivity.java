package com.symezo.subjectone.ui.activity;

/**
 * Recommended-content page behind the hidden 发现 tab. Loads detail_url under the title
 * detail_title, as WebPageActivity does.
 */
public class DiscoverActivity extends WebPageActivity {
}
