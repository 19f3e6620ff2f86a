/*
 * Shows a web page whose URL is passed to newInstance as "sign_url". onCreateView inflates the
 * layout only once and reuses rootView after that. It then configures the WebView, calls the
 * initData hook and loads the URL. onDestroyView detaches the kept view from its parent so a later
 * onCreateView can return it again.
 */
package com.symezo.subjectone.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseFragment;

/**
 * 交通知识
 */
public class TrafficSignFragment extends BaseFragment {

    private WebView webView;
    private String signUrl;

    /**
     * Stores the URL in the fragment arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new TrafficSignFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sign_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void loadUrl() {
        webView.loadUrl(signUrl);
    }

    /**
     * Empty hook called between WebView setup and loading the URL.
     */
    protected void initData() {

    }

    protected void setupWebView() {
        webView = findViewOf(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A text zoom of 100 keeps page text at the page's own size. Wide viewport with overview
        // mode fits the page width to the screen.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // setMixedContentMode exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the loaded page when the view is recreated.
        if (null == rootView) rootView = inflater.inflate(R.layout.fragment_traffic_sign, container, false);
        Bundle args = getArguments();
        if (null != args) signUrl = args.getString("sign_url");
        setupWebView();
        initData();
        loadUrl();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment manager may already have taken the view out of the pager.
        if (null != rootView && null != rootView.getParent()) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
