/*
 * Shows a dialog with an optional title, optional body and up to two buttons at 85% of the screen
 * width, and by default fills a container below them with a native ad. onCreate runs setView,
 * setListener and setData in order, and setData ends by calling loadAd when mIsAdShow is set.
 * loadAd picks one of two ad managers and gives it a callback that places the returned view into
 * mNativeSpotAdLayout. Each manager is created lazily, reused on later loads in the same dialog,
 * and destroyed in dismiss. For mixed ad types the source rotates through a counter shared by all
 * dialogs.
 */
package com.symezo.subjectone.ui.widget.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdDispatcher;
import com.symezo.subjectone.ads.AdFragmentFactory;
import com.symezo.subjectone.ads.AdShowConfig;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.ad.NativeAdCallback;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.util.AppUtils;

/**
 * @Description 通用Dialog
 **/
public class CommonDialog extends AlertDialog {

    private ConstraintLayout mClCommon;
    private TextView mTvTitle, mTvContent;
    private Button mBtnFirst, mBtnSecond;
    private View mViewLine;
    private RelativeLayout mNativeSpotAdLayout;
    public String[] mButtonNames;
    private String mTitle, mContent;
    private Context mContext;
    private boolean mIsBackFailed;
    public View.OnClickListener[] mListeners;
    private boolean mIsAdShow;
    private GdtAdManager mGdtManager;
    private AdDispatcher mCsjManager;
    private boolean mHasShowDownloadActive = false;
    private AdFragmentFactory mKsManager;


    /**
     * Shows the ad unless the longer constructor is given false.
     */
    public CommonDialog(Context context, String title, String content, String[] buttonNames, View.OnClickListener[] listeners) {
        this(context, title, content, buttonNames, listeners, true);
    }

    public CommonDialog(Context context, String title, String content, String[] buttonNames, View.OnClickListener[] listeners, boolean isAdShow) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mButtonNames = buttonNames;
        this.mListeners = listeners;
        this.mIsAdShow = isAdShow;
    }

    /**
     * The context must be an Activity, because it is cast for the manager. This callback reacts
     * only to render success, download activity and dislike; its other methods do nothing.
     */
    private void loadCsjNativeAd() {
        if (mCsjManager == null) {
            mCsjManager = new AdDispatcher(mContext, (Activity) mContext);
        }
        mCsjManager.loadNativeAd(new NativeAdCallback() {

            @Override
            public void onADLoaded(View adView) {
            }

            public void onKsADLoaded(View adView) {

            }

            @Override
            public void onRenderSuccess(View adView) {
                // Forced visible because onDislike may have hidden the container after an earlier
                // ad.
                if (mNativeSpotAdLayout.getVisibility() != View.VISIBLE) {
                    mNativeSpotAdLayout.setVisibility(View.VISIBLE);
                }
                // Clears any earlier ad so the container holds a single ad view.
                if (mNativeSpotAdLayout.getChildCount() > 0) {
                    mNativeSpotAdLayout.removeAllViews();
                }
                mNativeSpotAdLayout.addView(adView);
            }

            public void onVideoPageOpen() {

            }

            public void onVideoPageClose() {

            }

            @Override
            public void onDownloadActive() {
                // Set on the first download-active callback and never reset.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            public void onKsDislikeClicked() {

            }

            @Override
            public void onDislike() {
                // Removes the ad and hides the container, but only when a view is actually
                // present.
                if (mNativeSpotAdLayout != null && mNativeSpotAdLayout.getChildCount() > 0) {
                    mNativeSpotAdLayout.removeAllViews();
                    mNativeSpotAdLayout.setVisibility(View.GONE);
                }
            }



            @Override
            public void onADClosed() {

            }
        });
    }

    private void setData() {
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
        }

        if (TextUtils.isEmpty(mContent)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(mContent);
        }

        // Every branch sets both buttons and the divider explicitly. No labels hide all three, and
        // one label shows only the first button. Two or more labels show both buttons with the
        // divider between them, ignoring labels past the second.
        if (mButtonNames == null || mButtonNames.length <= 0) {
            mBtnFirst.setVisibility(View.GONE);
            mBtnSecond.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        } else {
            if (mButtonNames.length == 1) {
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnFirst.setText(mButtonNames[0]);
                mBtnSecond.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
            } else {
                mViewLine.setVisibility(View.VISIBLE);
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnFirst.setText(mButtonNames[0]);

                mBtnSecond.setVisibility(View.VISIBLE);
                mBtnSecond.setText(mButtonNames[1]);
            }
        }

        // The ad load starts last, after the texts and buttons are filled, and it relies on
        // mNativeSpotAdLayout found in setView.
        if (mIsAdShow) {
            loadAd();
        }
    }

    /**
     * A missing listener leaves its button without a handler, and a click does not dismiss the
     * dialog unless the listener does.
     */
    private void setListener() {
        if (mListeners != null && mListeners.length >= 1) {
            mBtnFirst.setOnClickListener(mListeners[0]);
        }
        if (mListeners != null && mListeners.length >= 2) {
            mBtnSecond.setOnClickListener(mListeners[1]);
        }
    }

    /**
     * This also casts the context to Activity. Unlike the other loader, the view is added in
     * onADLoaded, and onADClosed empties the container without hiding it.
     */
    private void loadGdtNativeAd() {
        if (mGdtManager == null) {
            mGdtManager = new GdtAdManager(mContext, (Activity) mContext);
        }
        mGdtManager.loadNativeAd(new NativeAdCallback() {
            @Override
            public void onADLoaded(View adView) {
                if (mNativeSpotAdLayout.getChildCount() > 0) {
                    mNativeSpotAdLayout.removeAllViews();
                }
                mNativeSpotAdLayout.addView(adView);
            }

            public void onKsADLoaded(View adView) {

            }

            @Override
            public void onRenderSuccess(View adView) {

            }

            @Override
            public void onDislike() {
            }

            public void onVideoPageOpen() {

            }

            public void onVideoPageClose() {

            }

            @Override
            public void onDownloadActive() {

            }

            public void onKsDislikeClicked() {

            }



            @Override
            public void onADClosed() {
                if (mNativeSpotAdLayout != null && mNativeSpotAdLayout.getChildCount() > 0) {
                    mNativeSpotAdLayout.removeAllViews();
                }
            }
        });

    }

    private void setView() {
        mClCommon = findViewById(R.id.cl_common);
        int width = AppUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = mClCommon.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives (int) 918.0 = 918 pixels.
        layoutParams.width = (int) (width * 0.85);
        mClCommon.setLayoutParams(layoutParams);

        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mBtnFirst = findViewById(R.id.btn_first);
        mBtnSecond = findViewById(R.id.btn_second);
        mViewLine = findViewById(R.id.view_line);
        mNativeSpotAdLayout = findViewById(R.id.native_spot_layout);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only managers that a load actually created are destroyed; the others are still null and
        // are skipped.
        if (mGdtManager != null) {
            mGdtManager.destroy();
        }
        if (mCsjManager != null) {
            mCsjManager.destroy();
        }
    }

    /**
     * Type 1 always uses GDT, and types 2 and 3 always use CSJ; neither touches the counter. Every
     * other type picks a source from the shared AppConfig.adRotation, which advances once per load,
     * so successive dialogs rotate sources.
     */
    public void loadAd() {
        if (AdShowConfig.getAdType(mContext) == 1) {
            loadGdtNativeAd();
        } else if (AdShowConfig.getAdType(mContext) == 2 || AdShowConfig.getAdType(mContext) == 3) {
            loadCsjNativeAd();
        } else {
            // 混合投放时按计数轮换广告来源
            if (AdShowConfig.getAdType(mContext) == 5) {
                // For type 5, even counts call loadGdtNativeAd and odd counts call
                // loadCsjNativeAd, so counts 0, 1, 2 give Gdt, Csj, Gdt.
                if (AppConfig.adRotation % 2 == 0) {
                    loadGdtNativeAd();
                } else {
                    loadCsjNativeAd();
                }
            } else if (AdShowConfig.getAdType(mContext) == 6) {
                // Type 6 uses the reverse order, with even counts going to loadCsjNativeAd.
                if (AppConfig.adRotation % 2 == 0) {
                    loadCsjNativeAd();
                } else {
                    loadGdtNativeAd();
                }
            } else if (AdShowConfig.getAdType(mContext) == 7) {
                // For type 7, remainders 0 and 2 go to Gdt, so counts 0 to 5 give Gdt, Csj, Gdt,
                // Gdt, Csj, Gdt: two Gdt loads for each Csj load.
                if (AppConfig.adRotation % 3 == 0) {
                    loadGdtNativeAd();
                } else if (AppConfig.adRotation % 3 == 1) {
                    loadCsjNativeAd();
                } else {
                    loadGdtNativeAd();
                }
            } else {
                // Any type not matched above, including unknown values, alternates the same way as
                // type 5.
                if (AppConfig.adRotation % 2 == 0) {
                    loadGdtNativeAd();
                } else {
                    loadCsjNativeAd();
                }
            }
            // The counter is advanced after the choice and only in this mixed branch, so the next
            // dialog with a mixed type gets the next slot.
            AppConfig.adRotation++;
        }
    }

    @Override
    public void onBackPressed() {
        // mIsBackFailed starts false, so the back key closes the dialog until
        // setBackPressFail(true) is called.
        if (!mIsBackFailed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps never close it; only the back key or a button listener can.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common);
        setView();
        setListener();
        setData();
    }

    public void setBackPressFail(boolean backPressFail) {
        this.mIsBackFailed = backPressFail;
    }
}
