/*
 * Runs the launch screen: it waits for privacy consent and an optional permission prompt, plays a
 * logo animation, picks one of two splash ad loaders, and then opens the next screen. Every route
 * into the flow ends in startSplash, which posts message 2000 to SplashHandler to choose an ad. Ad
 * callbacks, the skip button, onResume and the timeout fallbacks post message 1000, which calls
 * navigateToHome. The flags adClosed, comeFromAd and adClicked are shared between the lifecycle
 * methods and the ad callbacks, so that the routes guarded by adClosed navigate at most once.
 * cancelPendingMessages drops queued 1000 and 2000 messages on skip, pause and destroy.
 */
package com.symezo.subjectone.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.baidu.location.LocationClient;
import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdDispatcher;
import com.symezo.subjectone.ads.AdShowConfig;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.ad.SplashAdCallback;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.pager.AuthorityDialog;
import com.symezo.subjectone.ui.widget.privacy.PrivacyDialog;
import com.symezo.subjectone.util.PermissionUtils;
import com.symezo.subjectone.util.SpUtils;
import com.jaeger.library.StatusBarUtil;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;

public class StartUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Layout the splash ad is drawn into; it is found in initWidget and handed to both ad loaders.
     */
    private RelativeLayout adContainer;
    /**
     * Created in initListener before any message is posted; every delayed step of the flow runs
     * through it.
     */
    private Handler mHandler;
    /**
     * True means navigation is either done or not yet armed: initListener sets it true and
     * startSplash sets it false. Each guarded navigation sets it back to true before posting 1000,
     * so a second callback finds it true and does nothing.
     */
    private boolean adClosed;
    /**
     * Set in onPause once no permission request is pending, so onResume can tell the screen came
     * back from elsewhere, such as an opened ad; nothing resets it.
     */
    private boolean comeFromAd = false;
    /**
     * Time in milliseconds of the last skip tap that was accepted, used for the 1000 ms tap
     * throttle in onClick.
     */
    private long mLastClickTime = 0;

    // 点击了广告
    private boolean adClicked;

    //隐私弹框
    private PrivacyDialog privacyDialog;
    //权限弹框
    private AuthorityDialog authorityDialog;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_startup);
    }

    @Override
    protected void initListener() {
        // Starts true so that onResume cannot navigate before startSplash arms the flow.
        adClosed = true;
        mHandler = new SplashHandler(StartUpActivity.this);
        // Without the stored consent flag the privacy dialog is shown, and the flag is written
        // only when the user agrees.
        if (!SpUtils.getBoolean(context, "privacy_allow", false)) {
            privacyDialog = new PrivacyDialog(StartUpActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpUtils.putBoolean(context, "privacy_allow", true);// 设置隐私协议状态（同意）
                    // Consent is passed to the location client and UMConfigure, and the SDKs are
                    // initialised, before the permission check, so they start only after
                    // agreement.
                    LocationClient.setAgreePrivacy(true);
                    UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                    DriverExamOneApplication.initSdks();
                    privacyDialog.dismiss();
                    boolean needRequestPermissions = PermissionUtils.needRequestPermissions(StartUpActivity.this, true);
                    Log.i("devlog", "needRequestPermissions:" + needRequestPermissions);
                    if (!needRequestPermissions) {
                        startSplash();
                    } else {
                        // The first listener in the array continues without asking. The second
                        // opens the system permission prompt with request code 0, and its answer
                        // arrives in onRequestPermissionsResult, which then calls startSplash.
                        authorityDialog = new AuthorityDialog(context, new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authorityDialog.dismiss();
                                startSplash();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authorityDialog.dismiss();
                                PermissionUtils.requestPermissions(StartUpActivity.this, 0);
                            }
                        }});
                        authorityDialog.show();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    finish();// 未同意隐私协议，直接退出
                }
            });
            privacyDialog.show();
        } else {
            // Consent was stored on an earlier launch, so the dialog is skipped and only the
            // location client flag is set before the same permission check.
            LocationClient.setAgreePrivacy(true);
            boolean needRequestPermissions = PermissionUtils.needRequestPermissions(this, true);
            Log.i("devlog", "needRequestPermissions:" + needRequestPermissions);
            if (!needRequestPermissions) {
                startSplash();
            } else {
                authorityDialog = new AuthorityDialog(context, new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authorityDialog.dismiss();
                        startSplash();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authorityDialog.dismiss();
                        PermissionUtils.requestPermissions(StartUpActivity.this, 0);
                    }
                }});
                authorityDialog.show();
            }
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(context, R.color.black), 0);
    }

    @Override
    protected void initWidget() {
        // Looked up here and used later by the ad loaders, which run 300 ms after startSplash.
        adContainer = findViewById(R.id.activity_start_logo_layout);
        LinearLayout skipLayout = findViewById(R.id.activity_start_skip);
        skipLayout.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_start_skip:
                // Taps less than 1000 ms apart are ignored: a tap at 5000 ms is taken, one at 5600
                // ms is dropped, and one at 6100 ms is taken.
                if ((System.currentTimeMillis() - mLastClickTime) > 1000) {
                    mLastClickTime = System.currentTimeMillis();
                    // Clearing a pending 2000 stops an ad from loading after the user has skipped,
                    // and clearing 1000 avoids a second queued navigation.
                    cancelPendingMessages();
                    mHandler.sendEmptyMessage(1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no delayed ad load or navigation runs for a finished
        // screen.
        cancelPendingMessages();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // While a permission request is still needed, the pause is treated as the system prompt
        // and ignored. Otherwise pending steps are dropped and comeFromAd is set, so that onResume
        // takes over navigation.
        if (!PermissionUtils.needRequestPermissions(StartUpActivity.this, false)) {
            cancelPendingMessages();
            comeFromAd = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The splash continues for any result, including denials and an empty result array, once
        // the system prompt closes.
        Log.i("devlog", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults != null && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    // 关闭权限申请弹框之后，统一按照同意授权了
                    break;
                }
            }
        }

        // 统一按照授权之后就去加载广告平台
        startSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause past the permission step, coming back here opens the next screen once,
        // unless an ad callback has already done so and set adClosed.
        if (comeFromAd) { // 从广告页返回
            Log.i("StartUpActivity", "isComeFromAd");
            if (!adClosed) {
                adClosed = true;
                mHandler.sendEmptyMessage(1000);
            }
        }
    }

    /**
     * Static, with a weak reference, so that delayed messages do not keep a finished activity
     * alive; if the activity has been collected, the message is ignored.
     */
    private static class SplashHandler extends Handler {

        private final WeakReference<StartUpActivity> mActivity;

        public SplashHandler(StartUpActivity activity) {
            mActivity = new WeakReference<StartUpActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartUpActivity startUpActivity = mActivity.get();
            if (startUpActivity != null) {
                switch (msg.what) {
                    case 1000: // 跳转页面
                        startUpActivity.navigateToHome();
                        break;
                    case 2000:
                        startUpActivity.showAdByType();
                        break;
                    default:
                        break;
                }


            }
        }
    }

    /**
     * Clears adClosed to arm the guarded navigations, starts the 1500 ms entry animation, and
     * chooses an ad 300 ms later through message 2000.
     */
    private void startSplash() {
        adClosed = false;
        playEntryAnimation();

        mHandler.sendEmptyMessageDelayed(2000, 300);
    }

    private void navigateToHome() {
        Intent intent;
        // A saved, non-empty city name opens MainAllActivity; a null or empty one opens
        // QuestionBankTypeActivity with is_to_main set to true.
        String cityName = SpUtils.getString(context, "city_name");
        if (!TextUtils.isEmpty(cityName)) {
            intent = new Intent(context, MainAllActivity.class);
        } else {
            intent = new Intent(context, QuestionBankTypeActivity.class);
            intent.putExtra("is_to_main", true);
        }
        startActivityWithAnimation(intent);
        // finish keeps the splash out of the back stack, and the fade transition is applied after
        // the start call.
        finish();
        // 华丽切换
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Here only onAdClose and onError navigate. If loadSplashAd returns false, navigation falls
     * back to 2000 ms later.
     */
    private void showPrimarySplashAd() {
        AdDispatcher adDispatcher = new AdDispatcher(context, this);
        boolean adRequested = adDispatcher.loadSplashAd(new SplashAdCallback() {
            @Override
            public void onNoAd() {

            }

            @Override
            public void onAdSkipped() {
                Log.i("StartUpActivity", "onAdClicked");
            }

            @Override
            public void onAdTimeout() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

            @Override
            public void onADDismissed() {

            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADLoaded(long expireTimestamp) {

            }

            @Override
            public void onAdClose() {
                Log.i("StartUpActivity", "onAdClose");
                // Only when onResume has not navigated already, after a click into the ad.
                if (!adClosed) {
                    adClosed = true;
                    mHandler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.i("StartUpActivity", String.valueOf(msg));
                if (!adClosed) {
                    adClosed = true;
                    mHandler.sendEmptyMessage(1000);
                }
            }
        }, adContainer);
        if (!adRequested) {
            mHandler.sendEmptyMessageDelayed(1000, 2000);
        }
    }

    /**
     * On this path onNoAd navigates at once. A false return from loadSplashAd falls back to
     * navigating after 2000 ms.
     */
    private void showBackupSplashAd() {
        GdtAdManager gdtAdManager = new GdtAdManager(context, this);
        boolean adRequested = gdtAdManager.loadSplashAd(adContainer, new SplashAdCallback() {
            @Override
            public void onNoAd() {
                Log.i("StartUpActivity", "onNoAD");
                mHandler.sendEmptyMessage(1000);
            }

            @Override
            public void onAdSkipped() {

            }

            @Override
            public void onAdTimeout() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onADClicked() {
                Log.i("StartUpActivity", "onAdClik");
                // Read in onADDismissed to decide whether navigation is left to onResume.
                adClicked = true;
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i("StartUpActivity", "onADTick:" + millisUntilFinished);
            }

            @Override
            public void onADDismissed() {
                Log.i("StartUpActivity", "onADDismissed");
                // Navigates unless the ad was both clicked and the screen was paused. Clicked plus
                // paused leaves it to onResume, while any other mix, such as a dismiss with no
                // click, navigates here.
                if (!adClosed && (!adClicked || !comeFromAd)) {
                    adClosed = true;
                    mHandler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onADPresent() {
                Log.i("StartUpActivity", "onADPresent");
                // Arms the guard again when the ad appears, so that the next dismiss or resume can
                // navigate.
                adClosed = false;
            }

            @Override
            public void onADExposure() {
                Log.i("StartUpActivity", "onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
        if (!adRequested) {
            mHandler.sendEmptyMessageDelayed(1000, 2000);
        }
    }

    /**
     * The AdShowConfig mode picks the loader: 1 gives the backup ad only, and 2 or 3 give the
     * primary ad only. Modes 5, 6, 7 and any other value rotate using a launch counter stored
     * under init_ad_type.
     */
    private void showAdByType() {
        if (AdShowConfig.getAdShow(this) == 1) {
            // 只展示备用广告
            showBackupSplashAd();
        } else if (AdShowConfig.getAdShow(this) == 2 || AdShowConfig.getAdShow(this) == 3) {
            showPrimarySplashAd();
        } else {
            int adTypeCounter;
            if (AdShowConfig.getAdShow(this) == 5) { // 两种广告交替
                adTypeCounter = SpUtils.getInt(this, "init_ad_type", 0);
                // Mode 5 gives the primary ad for an odd counter, so counters 0, 1 and 2 give
                // backup, primary, backup.
                if (adTypeCounter % 2 != 0) {
                    showPrimarySplashAd();
                } else {
                    showBackupSplashAd();
                }
            } else if (AdShowConfig.getAdShow(this) == 6) { // 两种广告交替
                adTypeCounter = SpUtils.getInt(this, "init_ad_type", 0);
                // Mode 6 is the reverse of mode 5: an even counter gives the primary ad.
                if (adTypeCounter % 2 == 0) {
                    showPrimarySplashAd();
                } else {
                    showBackupSplashAd();
                }
            } else if (AdShowConfig.getAdShow(this) == 7) { // 三次一轮循环
                adTypeCounter = SpUtils.getInt(this, "init_ad_type", 0);
                // Mode 7 gives the primary ad only for remainder 1, so counters 0 to 5 give
                // backup, primary, backup, backup, primary, backup.
                switch (adTypeCounter % 3) {
                    case 1:
                        showPrimarySplashAd();
                        break;
                    default:
                        showBackupSplashAd();
                        break;
                }
            } else {
                // Any other mode behaves like mode 5.
                adTypeCounter = SpUtils.getInt(this, "init_ad_type", 0);
                if (adTypeCounter % 2 != 0) {
                    showPrimarySplashAd();
                } else {
                    showBackupSplashAd();
                }
            }
            // Only the rotating modes advance the counter, and the new value is also kept in
            // AppConfig.initAdType; for example, after counter 4 the stored value is 5.
            SpUtils.putInt(this, "init_ad_type", AppConfig.initAdType = adTypeCounter + 1);
        }
    }

    private void playEntryAnimation() {
        ImageView ivLogo = findViewById(R.id.activity_start_logo);
        TextView tvTitle = findViewById(R.id.tv_title);

        // 获取屏幕宽度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // 设置平移距离：屏宽的 22%
        float distance = screenWidth * 0.22f;

        // 左侧 logo：从左向右移动
        ObjectAnimator logoAnim = ObjectAnimator.ofFloat(ivLogo, "translationX", -distance, 0f);
        // TextView：从右向左移动
        ObjectAnimator titleAnim = ObjectAnimator.ofFloat(tvTitle, "translationX", distance, 0f);

        // Both animations play together for 1500 ms. On a 1080 px wide screen the distance is
        // 237.6 px, so the logo moves from -237.6 to 0 and the title from 237.6 to 0.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.play(logoAnim).with(titleAnim);
        animatorSet.start();
    }

    private void cancelPendingMessages() {
        // Removes only messages that are still queued with these two codes; a message already
        // being handled keeps running.
        mHandler.removeMessages(1000);
        mHandler.removeMessages(2000);
    }

}
