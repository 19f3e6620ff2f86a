/*
 * Loads the page given by the detail_url extra into a WebView and shows detail_title in the title
 * bar. initWidget configures the WebView and attaches three helpers: a chrome client, a page
 * client and a download listener. The chrome client drives the progress bar and opens a system
 * image picker for file inputs. The page client decides where each link opens, and the download
 * listener hands downloads to other apps. The picker's callback is held in a field until
 * onActivityResult delivers the picked image or null. initListener uses the views set by
 * initWidget, so initWidget must run first.
 */
package com.symezo.subjectone.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

/**
 * 加载url
 * */
public class WebPageActivity extends BaseActivity implements View.OnClickListener {

    /** TitleBar **/
    private CommonTitleBar titleBar;
    /** WebView + ProgressBar **/
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Last address taken from the intent. It is set only when detail_url is non-empty.
     */
    private String url;

    /** 上传文件回调 **/
    public ValueCallback<Uri> uploadCallback;
    /**
     * Pending callback from onShowFileChooser. It is answered and cleared in onActivityResult
     * under request code 2.
     */
    public ValueCallback<Uri[]> uploadCallbackAboveL;

    /** WebChromeClient **/
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // Above 90 the bar is hidden 300 ms later. Any value up to 90 shows the bar again if
            // it was hidden, as when a later page starts loading.
            if (newProgress > 90) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                };
                handler.postDelayed(runnable, 300);
            } else {
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this client will answer filePathCallback
            // itself.
            WebPageActivity.this.openFileChooser(filePathCallback);
            return true;
        }
    };


    /** 上传文件开启系统组件 **/
    private void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Stored so onActivityResult can answer it. Request code 2 there routes the result to this
        // field.
        uploadCallbackAboveL = filePathCallback;
        Intent chooserIntent;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images can be picked.
        pickIntent.setType("image/*");
        chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, 2);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_web_page);
    }

    @Override
    protected void initListener() {
        if (getIntent() != null) {
            getIntent().getBooleanExtra("detail_more_show", false);
        }
        // The page loads only when detail_url is non-empty. Otherwise the WebView stays blank.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("detail_url"))) {
            url = getIntent().getStringExtra("detail_url");
            webView.loadUrl(url);
        }

        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("detail_title"))) {
            titleBar.setTitle(getIntent().getStringExtra("detail_title"));
        }
    }

    @Override
    protected void initView() {
        titleBar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
    }

    @Override
    protected void initWidget() {
        /** get widget **/
        progressBar = findViewById(R.id.progress_bar);
        titleBar = findViewById(R.id.common_titlebar_web);
        webView = findViewById(R.id.web_view);

        /** webview client **/
        webView.getSettings().setJavaScriptEnabled(true);
        // Fixes text zoom at 100 percent, so the system font size setting does not rescale pages.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new FileDownloadListener());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Wide viewport together with overview mode lays pages out at their declared width and
        // zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The mixed-content setting exists only from API 21. A secure page loads nothing over plain
        // HTTP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /** 处理文件下载监听事件 **/
    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled inside the WebView. The address is handed to whichever app
            // can view it, if one is installed.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonToast.getInstance().showToast(context, "第三方应用未安装");
            }
        }
    }

    /** web page client **/
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any page whose certificate fails. The bar is
            // hidden here as well.
            handler.cancel();
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The prefix check also matches https. Any other scheme is sent to an outside app,
            // while web addresses load in this same WebView.
            if (!url.startsWith("http")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonToast.getInstance().showToast(context, "第三方应用未安装");
                }
            } else {
                webView.loadUrl(url);
            }
            // Returns true in both branches, because each branch has already handled the address
            // itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // result stays null when the picker was cancelled or returned no data.
        Uri result = null;
        if (intent != null && resultCode == RESULT_OK) {
            result = intent.getData();
        }
        // With a result, request code 1 answers the single-Uri callback and code 2 answers the
        // array callback. Without one, both pending callbacks get null, so the page's file input
        // is released.
        if (result != null) {
            switch (requestCode) {
                case 1:
                    if (null == uploadCallback) {
                        return;
                    }
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                    return;
                case 2:
                    if (null == uploadCallbackAboveL) {
                        return;
                    }
                    if (result != null) {
                        // The picked image is delivered as a one-element array.
                        uploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                    } else {
                        uploadCallbackAboveL.onReceiveValue(new Uri[]{});
                    }
                    // Unlike the returns above, break falls through to clear uploadCallbackAboveL
                    // below, so a later chooser starts fresh.
                    break;
                default:
                    return;
            }
        } else {
            if (null != uploadCallback) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (null != uploadCallbackAboveL) {
                uploadCallbackAboveL.onReceiveValue(null);
            } else {
                return;
            }
        }
        // Reached after delivering either a code 2 result or a null, so the callback is answered
        // once and then dropped.
        uploadCallbackAboveL = null;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and closes the screen only when there is nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(webView != null) {
            // Clears the cache, including disk files, and the history, then destroys the WebView.
            // Nulling the field makes the check above skip a second teardown.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
