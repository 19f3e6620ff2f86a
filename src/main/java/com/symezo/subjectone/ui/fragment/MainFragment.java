/*
 * Drives the home screen of the exam practice app: it inflates the layout, wires each entry to the
 * screen it opens, and shows study progress and average exam score from ExamDatabase. onCreateView
 * runs initViews, bindListeners and initData in that order, and onResume then refreshes the
 * counters, titles and ad slot. When the question count for the current car type and subject comes
 * back negative, onResume starts a background rebuild and shows a one-button dialog instead. The
 * dialog's confirm button starts polling through RefreshHandler, which redraws the progress only
 * after the rebuild thread has ended. Several practice modes check login state and stored user
 * experience first, and may open a payment screen instead.
 */
package com.symezo.subjectone.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdDispatcher;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.ads.AdShowConfig;
import com.symezo.subjectone.ads.GdtAdManager;
import com.symezo.subjectone.ad.NativeAdCallback;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.entity.TabEntity;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.activity.AprilChangesActivity;
import com.symezo.subjectone.ui.activity.ContentAllianceActivity;
import com.symezo.subjectone.ui.activity.DiscoverActivity;
import com.symezo.subjectone.ui.activity.ExamAttentionActivity;
import com.symezo.subjectone.ui.activity.ExamOfComputerPreActivity;
import com.symezo.subjectone.ui.activity.ExamOfPreparationActivity;
import com.symezo.subjectone.ui.activity.ExerciseOfChapterActivity;
import com.symezo.subjectone.ui.activity.ExerciseOfSpecialActivity;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.OnlineBookExamActivity;
import com.symezo.subjectone.ui.activity.RecordStaticsActivity;
import com.symezo.subjectone.ui.activity.TestProcessActivity;
import com.symezo.subjectone.ui.activity.TrafficSignTypeListActivity;
import com.symezo.subjectone.ui.activity.VipPayActivity;
import com.symezo.subjectone.ui.activity.WebPageActivity;
import com.symezo.subjectone.ui.activity.WrongCollectActivity;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.ui.widget.CircleProgress;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.cconfig.UMRemoteConfig;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for all the home entries itself, so onClick switches on the clicked view's id; an
 * id not listed falls to the default branch and does nothing.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Created in onCreateView before any view setup, so the update dialog's confirm button always
     * has a handler to post to.
     */
    private Handler handler;
    /**
     * Built on the first onResume that needs a rebuild and reused by later ones, so only one
     * dialog instance exists.
     */
    private CommonDialog updateDialog;
    // The background rebuild of the question bank, while one has been started
    private Thread rebuildThread;

    /**
     * Total number of sequential-mode questions. onResume also uses it as a cache: once it is
     * above zero, the database count in onResume's condition is skipped.
     */
    private long sequentialCount;
    /**
     * Done-question count from the last refreshProgress; it is the numerator of the sequential
     * progress ring.
     */
    private long finishedCount;

    private TextView chapterText;
    private TextView specialText;
    private TextView randomText;
    private TextView simplifyText;
    private TextView recordText;
    private TextView highWrongText;
    private TextView computerExamText;
    private TextView wrongCollectText;

    private LinearLayout testProcessLayout;
    private LinearLayout onlineBookLayout;
    private LinearLayout examAttentionLayout;
    private LinearLayout aprilChangesLayout;
    private LinearLayout trafficSignLayout;

    private TextView downloadKmofText;
    private TextView downloadSubjectOneText;
    private TextView downloadSubjectAllText;

    private LinearLayout adLayout;
    private RelativeLayout adContainer;
    private AdDispatcher bannerAdLoader;
    private GdtAdManager feedAdLoader;
    /**
     * loadFeedAd returns at once while this is true.
     */
    private boolean feedAdRequested;

    private CircleProgress sequentialProgress;
    private CircleProgress preparationProgress;

    private IWXAPI wxApi;


    private CommonTabLayout tabLayout;
    /**
     * Parallel to tabSelectedIcons and tabUnselectedIcons: initData indexes all three with the
     * same i up to tabTitles.length, so the icon arrays must be at least as long as this one.
     */
    private String[] tabTitles = {"考试 ", "发现"};

    private ArrayList<CustomTabEntity> tabEntities;
    private int[] tabSelectedIcons = {R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    private int[] tabUnselectedIcons = {R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    /**
     * Picks what the second tab opens: -1 opens DiscoverActivity, -2 opens WebPageActivity, and
     * any other value, the int default 0 included, opens ContentAllianceActivity.
     */
    private int baiduTabMode;

    /**
     * Set to true on the banner ad's first download-active callback and left true from then on.
     */
    private boolean downloadActive = false;

    /**
     * Holds the fragment only weakly, so a delayed message still in the queue does not keep a
     * destroyed fragment in memory; once the fragment has been collected, the message is ignored.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<MainFragment> fragmentRef;

        public RefreshHandler(MainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // 10000 is the only message handled. The update dialog's confirm button posts it 2000
            // ms after the press; while the background rebuild still runs, it is posted again.
            if (message.what == 10000) {
                // Polls every 500 ms until the rebuild thread ends, so the counts are read only
                // from the finished question bank. Example: a rebuild taking 3.2 s after the press
                // gives the first check at 2 s, then checks at 2.5, 3.0 and 3.5 s, and the screen
                // refreshes at 3.5 s.
                if (fragment.rebuildThread != null && fragment.rebuildThread.isAlive()) {
                    sendEmptyMessageDelayed(10000, 500);
                    return;
                }
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                }
                fragment.refreshProgress();
                fragment.refreshAverageScore();
            }
        }
    }

    /**
     * Runs after initViews, because setTabData needs tabLayout to be already found.
     */
    protected void initData() {
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication
                .getInstance(), "YOUR_WECHAT_APP_ID", false);

        // Builds one tab entry per title, pairing each title with the icons at the same index.
        tabEntities = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabUnselectedIcons[i], tabSelectedIcons[i]));
        }
        tabLayout.setTabData(tabEntities);

        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                eventMessage.getType();
            }
        });
    }

    /**
     * Every view used here must already have been found by initViews; the two progress rings are
     * null-checked, while the other views are used without a check.
     */
    protected void bindListeners() {
        chapterText.setOnClickListener(this);
        specialText.setOnClickListener(this);
        randomText.setOnClickListener(this);
        simplifyText.setOnClickListener(this);
        recordText.setOnClickListener(this);
        highWrongText.setOnClickListener(this);
        computerExamText.setOnClickListener(this);
        wrongCollectText.setOnClickListener(this);

        downloadKmofText.setOnClickListener(this);
        downloadSubjectOneText.setOnClickListener(this);
        downloadSubjectAllText.setOnClickListener(this);
        if (sequentialProgress != null) {
            sequentialProgress.setOnClickListener(this);
        }

        if (preparationProgress != null) {
            preparationProgress.setOnClickListener(this);
        }

        testProcessLayout.setOnClickListener(this);
        onlineBookLayout.setOnClickListener(this);
        aprilChangesLayout.setOnClickListener(this);
        examAttentionLayout.setOnClickListener(this);
        trafficSignLayout.setOnClickListener(this);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            // Only position 1 does anything. The remote "bd_url" value, when not empty, replaces
            // the built-in URL for both web modes. After the launch the tab is switched back to 0,
            // so the first tab stays selected on return.
            @Override
            public void onTabSelect(int position) {
                if (position == 1) {
                    Intent intent;
                    String defaultDiscoveryUrl = "https://cpu.baidu.com/1085/YOUR_BAIDU_CPU_APP_ID?scid=80460";
                    String detailUrl = UMRemoteConfig.getInstance().getConfigValue("bd_url");
                    if (baiduTabMode == -1) {
                        intent = new Intent(context, DiscoverActivity.class);
                        intent.putExtra("detail_url", TextUtils.isEmpty(detailUrl) ? defaultDiscoveryUrl : detailUrl);
                        intent.putExtra("detail_title", "推荐");
                    } else if (baiduTabMode == -2) {
                        intent = new Intent(context, WebPageActivity.class);
                        String defaultNativeUrl = "https://cpu.baidu.com/1032/YOUR_BAIDU_CPU_APP_ID?scid=80461";
                        intent.putExtra("detail_url", TextUtils.isEmpty(detailUrl) ? defaultNativeUrl : detailUrl);
                        intent.putExtra("detail_title", "发现");
                    } else {
                        intent = new Intent(context, ContentAllianceActivity.class);
                    }

                    startActivityWithAnimation(intent);
                    tabLayout.setCurrentTab(0);
                }
            }
        });
    }

    /**
     * Returns the stored "is_login" flag at once. When it is false, the dialog only offers a
     * choice: its first button just closes it, and the second closes it and starts the WeChat
     * authorization request. The caller has already seen false by then and abandons its click.
     */
    private boolean checkLogin() {
        boolean isLogin =  SpUtils.getBoolean(context, "is_login", false);

        if (!isLogin) {
            showLoginDialog(new View.OnClickListener[]{new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginDialog.dismiss();
                    sendWechatAuth();
                }
            }});
        }

        return isLogin;
    }

    /**
     * Only finds views and sets their visibility; no listeners are set here, which is why
     * bindListeners must run afterwards.
     */
    protected void initViews() {
        chapterText = findViewOf(R.id.text_chapter);
        specialText = findViewOf(R.id.text_special);
        randomText = findViewOf(R.id.text_random);
        simplifyText = findViewOf(R.id.text_simplify);
        recordText = findViewOf(R.id.text_record);
        highWrongText = findViewOf(R.id.text_high_wrong);
        computerExamText = findViewOf(R.id.text_computer_exam);
        wrongCollectText = findViewOf(R.id.text_wrong_collect);

        testProcessLayout = findViewOf(R.id.layout_process_test);
        onlineBookLayout = findViewOf(R.id.layout_online_book);
        examAttentionLayout = findViewOf(R.id.layout_exam_attention);
        aprilChangesLayout = findViewOf(R.id.layout_april_changes);
        trafficSignLayout = findViewOf(R.id.layout_traffic_sign);
        adContainer = findViewOf(R.id.layout_ad);
        adLayout = findViewOf(R.id.ll_ad);

        downloadKmofText = findViewOf(R.id.text_download_subject4);
        downloadSubjectOneText = findViewOf(R.id.text_download_subject1);
        downloadSubjectAllText = findViewOf(R.id.text_download_subject2);

        sequentialProgress = findViewOf(R.id.progress_sequential);
        preparationProgress = findViewOf(R.id.progress_preparation);
        LinearLayout downloadLayout = findViewOf(R.id.layout_download);

        AppUtils.getChannel(context);
        // When AdPolicy does not allow ads, the three download links and their layout are hidden,
        // so their click cases in onClick cannot be reached from the screen.
        if (!AdPolicy.isAdAllowed(context)) {
            downloadKmofText.setVisibility(View.GONE);
            downloadSubjectOneText.setVisibility(View.GONE);
            downloadSubjectAllText.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadKmofText.setVisibility(View.VISIBLE);
            downloadSubjectOneText.setVisibility(View.VISIBLE);
            downloadSubjectAllText.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
        }

        // The tab bar is found here but hidden straight away, so its selection listener fires only
        // if some other code makes it visible.
        tabLayout = findViewOf(R.id.tab_layout);

        Log.i("devlog", "mBdAdShow:" + baiduTabMode);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Most cases only choose an Intent and break to the shared start at the end. Cases that start
     * something themselves, or stop early because of login or payment, return instead of breaking.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layout_process_test:
                intent = new Intent(context, TestProcessActivity.class);
                break;
            case R.id.layout_online_book:
                intent = new Intent(context, OnlineBookExamActivity.class);
                break;
            case R.id.layout_exam_attention:
                intent = new Intent(context, ExamAttentionActivity.class);
                break;
            case R.id.layout_april_changes:
                intent = new Intent(context, AprilChangesActivity.class);
                break;
            case R.id.layout_traffic_sign:
                intent = new Intent(context, TrafficSignTypeListActivity.class);
                break;
            case R.id.text_chapter:
                intent = new Intent(context, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "chapter");
                break;
            case R.id.text_special:
                intent = new Intent(context, ExerciseOfSpecialActivity.class);
                break;
            case R.id.text_random:
                // For carType 3 this entry is plain random practice, with no login or payment
                // check. For other car types it opens the "dense_roll" mode, and only after the
                // login and payment checks.
                if (AppConfig.carType == 3) {
                    intent = new Intent(context, ExerciseWithModeActivity.class);
                    intent.putExtra("exercise_type", "random");
                    break;
                }

                // checkLogin has already shown the login dialog when it returns false, so the
                // click just ends.
                if (!checkLogin()) {
                    return;
                }

                String randomUserJson = SpUtils.getString(context, "user_info");
                UserInfoEntity randomUser = JsonUtils.fromJson(randomUserJson, UserInfoEntity.class);
                // A stored experience of 0 or less, while AdPolicy requires payment, sends the
                // user to the payment screen. The request code 1003 marks which entry asked; the
                // simplify and high-wrong entries use 1002 and 1004.
                if (randomUser.getExperience() <= 0 && AdPolicy.isPayNeeded(context)) {
                    intent = new Intent(context, VipPayActivity.class);
                    startActivityForResultWithAnimation(intent, 1003);
                    return;
                }

                intent = new Intent(context, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "dense_roll");
                break;
            case R.id.text_simplify:
                // The same gate as the random entry: for carType 3 it opens the "undo" mode
                // directly, and otherwise it needs login and a positive experience, or no payment
                // requirement, before "simplify" opens.
                if (AppConfig.carType == 3) {
                    intent = new Intent(context, ExerciseWithModeActivity.class);
                    intent.putExtra("exercise_type", "undo");
                    break;
                }

                if (!checkLogin()) {
                    return;
                }

                String simplifyUserJson = SpUtils.getString(context, "user_info");
                UserInfoEntity simplifyUser = JsonUtils.fromJson(simplifyUserJson, UserInfoEntity.class);
                if (simplifyUser.getExperience() <= 0 && AdPolicy.isPayNeeded(context)) {
                    intent = new Intent(context, VipPayActivity.class);
                    startActivityForResultWithAnimation(intent, 1002);
                    return;
                }

                intent = new Intent(context, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "simplify");
                break;

            // Both the ring and its surrounding layout id lead to sequential practice. Only the
            // ring has a listener set in bindListeners.
            case R.id.layout_progress_sequential:
            case R.id.progress_sequential:
                intent = new Intent(context, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "sequential");
                break;
            case R.id.layout_progress_preparation:
            case R.id.progress_preparation:
                intent = new Intent(context, ExamOfPreparationActivity.class);
                break;
            case R.id.text_record:
                intent = new Intent(context, RecordStaticsActivity.class);
                break;
            // High-wrong practice always goes through the login and payment checks, whatever the
            // car type.
            case R.id.text_high_wrong:
                if (!checkLogin()) {
                    return;
                }

                String highWrongUserJson = SpUtils.getString(context, "user_info");
                UserInfoEntity highWrongUser = JsonUtils.fromJson(highWrongUserJson, UserInfoEntity.class);
                if (highWrongUser.getExperience() <= 0 && AdPolicy.isPayNeeded(context)) {
                    intent = new Intent(context, VipPayActivity.class);
                    startActivityForResultWithAnimation(intent, 1004);
                    return;
                }

                intent = new Intent(context, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "high_wrong");
                break;

            // The computer-exam simulation needs login but has no experience or payment check.
            case R.id.text_computer_exam:
                if (!checkLogin()) {
                    return;
                }

                intent = new Intent(context, ExamOfComputerPreActivity.class);
                break;
            case R.id.text_wrong_collect:
                intent = new Intent(context, WrongCollectActivity.class);
                break;
            // Opens the store listing through a chooser. When the channel name contains that
            // substring and ads are not allowed, the intent is pinned to a single store package.
            // Like the other download cases, it returns to skip the shared start below.
            case R.id.text_download_subject4:
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri kmofUri = Uri.parse("market://details?id=com.example.kmof");

                String channelKmof = AppUtils.getChannel(context);
                if (channelKmof.contains("huawei") && !AdPolicy.isAdAllowed(context)) {
                    intent.setPackage("com.huawei.appmarket");
                }
                intent.setData(kmofUri);
                startActivityWithAnimation(Intent.createChooser(intent, "欢迎下载科目四"));
                return;
            case R.id.text_download_subject1:
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri subjectOneUri = Uri.parse("market://details?id=com.example.subjectone");

                String channelSubjectOne = AppUtils.getChannel(context);
                if (channelSubjectOne.contains("huawei") && !AdPolicy.isAdAllowed(context)) {
                    intent.setPackage("com.huawei.appmarket");
                }
                intent.setData(subjectOneUri);
                startActivityWithAnimation(Intent.createChooser(intent, "欢迎下载科目二"));
                return;
            case R.id.text_download_subject2:
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri subjectAllUri = Uri.parse("market://details?id=com.sample.subjectall");

                String channelSubjectAll = AppUtils.getChannel(context);
                if (channelSubjectAll.contains("huawei") && !AdPolicy.isAdAllowed(context)) {
                    intent.setPackage("com.huawei.appmarket");
                }
                intent.setData(subjectAllUri);
                startActivityWithAnimation(Intent.createChooser(intent, "欢迎下载科目三"));
                return;
            default:
                return;
        }

        startActivityWithAnimation(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: views first, then listeners on those views, then data that
        // fills the tab bar.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        handler = new RefreshHandler(this);

        initViews();
        bindListeners();
        initData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The feed ad is released before the superclass teardown and the banner ad after it. Each
        // one is released only if it was ever created, because both loaders are built lazily.
        if (feedAdLoader != null) {
            feedAdLoader.destroyNativeAd();
        }
        super.onDestroy();
        if (bannerAdLoader != null) {
            bannerAdLoader.destroyBannerAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh branch runs when the cached count is above zero, or when a fresh count is
        // zero or more. A fresh count stores into sequentialCount as a side effect. Only a
        // negative count from the database falls through to the rebuild.
        if (sequentialCount > 0 ||
                (sequentialCount = ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "sequential", 0)) >= 0) {
            refreshProgress();
            refreshAverageScore();
            refreshTitles();
            showAd();
            return;
        }

        // The question bank is missing or outdated: rebuild it in the background
        rebuildThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ExamDatabase.getInstance().updateQuestionBank();
            }
        });
        // The rebuild starts before the dialog is shown, so it runs while the user reads the
        // prompt. RefreshHandler later waits on this same thread reference.
        rebuildThread.start();

        if (updateDialog == null) {
            // The confirm button shows the progress dialog and posts message 10000 with a 2000 ms
            // delay. RefreshHandler later closes that progress dialog and redraws the counts.
            updateDialog = new CommonDialog(context, context.getString(R.string.hint), "题库需要更新哦~", new String[] {"确定"}, new View.OnClickListener[] {new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog();
                    handler.sendEmptyMessageDelayed(10000, 2000);
                    updateDialog.dismiss();
                }
            }}, false);

            updateDialog.setBackPressFail(true);
        }

        updateDialog.show();
    }

    // Picks the feed or the banner ad by the configured mode; rotating modes alternate on each call
    public void showAd() {
        // Mode 1 always shows the feed ad, and modes 2 and 3 always show the banner. Every other
        // mode uses AppConfig.adRotation and then advances it, so the rotating modes alternate
        // across successive onResume calls.
        if (AdShowConfig.getCommonAdShow(context) == 1) {
            loadFeedAd();
        } else if (AdShowConfig.getCommonAdShow(context) == 2 || AdShowConfig.getCommonAdShow(context) == 3) {
            loadBannerAd();
        } else {
            if (AdShowConfig.getCommonAdShow(context) == 5) {
                if (AppConfig.adRotation % 2 != 0) {
                    loadBannerAd();
                } else {
                    loadFeedAd();
                }
            } else if (AdShowConfig.getCommonAdShow(context) == 6) {
                if (AppConfig.adRotation % 2 != 0) {
                    loadFeedAd();
                } else {
                    loadBannerAd();
                }
            } else if (AdShowConfig.getCommonAdShow(context) == 7) {
                // Mode 7 cycles in threes. Rotation 0 gives feed, 1 gives banner, and 2 gives
                // feed. Example: starting at 0, four calls give feed, banner, feed, feed.
                if (AppConfig.adRotation % 3 != 0) {
                    if (AppConfig.adRotation % 3 == 1) {
                        loadBannerAd();
                    } else {
                        loadFeedAd();
                    }
                } else {
                    loadFeedAd();
                }
            } else {
                // Unlisted modes behave like mode 5: an odd rotation gives the banner and an even
                // one gives the feed. Mode 6 is the reverse.
                if (AppConfig.adRotation % 2 != 0) {
                    loadBannerAd();
                } else {
                    loadFeedAd();
                }
            }
            AppConfig.adRotation++;
        }
    }

    /**
     * Only the labels of the random and simplify entries change with carType. carType 3 gets the
     * labels that match its direct, ungated modes in onClick.
     */
    private void refreshTitles() {
        if (AppConfig.carType == 0) {
            simplifyText.setText("精简500题");
            randomText.setText("考前密卷");
        } else if (AppConfig.carType == 3) {
            simplifyText.setText("未做练习");
            randomText.setText("随机练习");
        } else {
            simplifyText.setText("精简练习");
            randomText.setText("考前密卷");
        }
    }

    /**
     * Re-reads the total instead of trusting the cached value. A total of 0 or less draws "0/0"
     * and finishes the host activity, so the count must not be zero once the bank is ready.
     */
    private void refreshProgress() {
        sequentialCount = ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "sequential", 0);
        if (sequentialCount <= 0) {
            if (sequentialProgress != null) {
                sequentialProgress.setProgress(0, "0/0");
            }
            finishHostActivity();

            return;
        }

        finishedCount = ExamDatabase.getInstance().countDoneQuestions(AppConfig.carType, AppConfig.subject);
        // The percentage is truncated, and it is raised to 1 whenever any question is done, so
        // early progress still shows. Example: 3 of 1000 gives 0.3, which truncates to 0 and is
        // bumped to 1. 999 of 1000 gives 99.
        int progress = (int) (finishedCount * 1.0 / sequentialCount * 100);
        if (progress == 0 && finishedCount > 0) {
            progress = 1;
        }
        if (sequentialProgress != null) {
            sequentialProgress.setProgress(progress, finishedCount + "/" + sequentialCount);
        }
    }

    /**
     * Sends the authorization request through the WeChat API created in initData, so initData must
     * have run first. The "snsapi_userinfo" scope asks for user profile access.
     */
    private void sendWechatAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_for_jr";
        wxApi.sendReq(req);
    }

    /**
     * Computes the average score by integer division, and the pass rate as the share of scores of
     * 90 or more. Null entries are skipped and counted nowhere. Example: scores 95, 80 and 92 give
     * a total of 267, an average of 89, and 2 passes out of 3, which is 66 percent. With no
     * results the ring shows 0 percent and an average of 0.
     */
    private void refreshAverageScore() {
        int avg = 0;
        int percent = 0;
        List<ExamResult> list = ExamDatabase.getInstance().queryExamResults(AppConfig.carType, AppConfig.subject);
        if (list != null && list.size() > 0) {
            int totalScore = 0;
            int totalCount = 0;
            int passCount = 0;
            for (ExamResult result : list) {
                if (result == null) {
                    continue;
                }

                totalScore += result.getScore();
                ++totalCount;

                if (result.getScore() >= 90) {
                    ++passCount;
                }
            }

            if (totalCount > 0) {
                avg = totalScore / totalCount;
                percent = (int) (passCount * 1.0 / totalCount * 100);
            }
        }

        if (preparationProgress != null) {
            preparationProgress.setProgress(percent, "均分:" + avg);
        }
    }

    /**
     * The loader is created on first use and reused afterwards. Each loaded ad view replaces
     * whatever the container holds, so at most one ad is shown.
     */
    private void loadFeedAd() {
        if (feedAdRequested) {
            return;
        }

        if (feedAdLoader == null) {
            feedAdLoader = new GdtAdManager(context, getActivity());
        }

        feedAdLoader.loadNativeAd(new NativeAdCallback() {
            @Override
            public void onADLoaded(View adView) {
                // The wrapper layout starts hidden, as far as this code shows, and is made visible
                // only once there is an ad to place in it.
                if (adLayout.getVisibility() != View.VISIBLE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(adView);
            }

            @Override
            public void onDislike() {

            }

            @Override
            public void onDownloadActive() {

            }

            @Override
            public void onADClosed() {
                // Closing hides the wrapper only when something was shown, so a close with an
                // empty container leaves the layout as it is.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRenderSuccess(View adView) {
            }
        });
    }

    /**
     * The banner loader differs from the feed loader in two ways. It has no requested-flag guard,
     * and its ad view arrives through onRenderSuccess rather than onADLoaded.
     */
    private void loadBannerAd() {
        if (bannerAdLoader == null) {
            bannerAdLoader = new AdDispatcher(context, getActivity());
        }

        bannerAdLoader.loadNativeAd(new NativeAdCallback() {
            @Override
            public void onADLoaded(View adView) {
            }

            @Override
            public void onDislike() {
                // A dislike removes the banner and hides the wrapper, in the same way that closing
                // does for the feed ad.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDownloadActive() {
                if (!downloadActive) {
                    downloadActive = true;
                }
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onRenderSuccess(View adView) {
                // As with the feed ad, the wrapper is made visible and any old view is replaced,
                // so the shared container holds one ad at a time.
                if (adLayout.getVisibility() != View.VISIBLE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(adView);
            }
        });
    }
}
