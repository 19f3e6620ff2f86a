/*
 * Runs the home screen of a question-bank practice app. It wires buttons and layouts to the
 * practice, exam, statistics and guide screens, fills two progress rings from question and
 * exam-result counts in ExamDatabase, and fills an ad slot from one of two loaders. onResume is
 * the hub. When the question count is negative, it starts syncThread and shows a prompt whose
 * button posts message 10000 to MainHandler, which waits for the thread to end before refreshing
 * the rings; otherwise it refreshes both rings and picks an ad. The init methods share the view
 * fields, so views found in initWidget must exist before initListener and initView use them.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.util.StringUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.CircleProgress;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.MainTitleBar;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.cconfig.UMRemoteConfig;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    // 标题栏
    private MainTitleBar titleBar;
    // 章节练习
    private TextView chapterButton;
    // 专项练习
    private TextView specialButton;
    // 随机练习
    private TextView randomButton;
    // 顺序练习
    private CircleProgress sequentialProgress;
    // 备考练习
    private CircleProgress preparationProgress;
    // 未做题
    private TextView undoButton;
    // 历史记录
    private TextView historyButton;
    // 错题
    private TextView mistakeButton;
    // 统计
    private TextView statisticsButton;
    // 收藏
    private TextView collectionButton;

    // 考试流程
    private LinearLayout testProcessLayout;
    // 网上预约
    private LinearLayout onlineBookLayout;
    // 考试注意事项
    private LinearLayout examAttentionLayout;
    // 答题技巧
    private LinearLayout conclusionLayout;
    // 交通标志
    private LinearLayout trafficSignLayout;

    // 广告容器
    private RelativeLayout adContainer;
    // 广告区域
    private LinearLayout adLayout;
    /**
     * MainHandler created in initData; it receives the delayed message 10000 posted from the
     * update prompt in onResume.
     */
    private Handler handler;
    /**
     * Count of sequential questions for the current carType and subject. onResume queries it again
     * only while it is zero or below, and a negative result there starts the question-bank sync.
     */
    private long totalQuestions;
    /**
     * Questions already answered, set in updateProgress; together with totalQuestions it forms the
     * sequential ring label, e.g. 12/1200.
     */
    private long doneQuestions;
    // 第一个广告加载器
    private GdtAdManager bannerAdLoader;
    // 第二个广告加载器
    private AdDispatcher feedAdLoader;
    /**
     * Checked by showBannerAd, which returns without loading while this is true.
     */
    private boolean adInProgress;
    // 微信sdk
    private IWXAPI api;

    /**
     * Shown or hidden together with the two download buttons and adContainerLayout, according to
     * the channel and ad-policy check in initWidget.
     */
    private TextView shareBtn;
    private TextView downloadSubjectOneBtn;
    private TextView downloadSubjectAllBtn;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is still true
     * finishes the activity.
     */
    private boolean exitFlag = false;
    private LinearLayout adContainerLayout;

    /**
     * Update prompt, built on the first onResume that sees a negative question count and reused on
     * later resumes.
     */
    private CommonDialog dialog;
    // The background sync of the question bank, while one has been started
    private Thread syncThread;
    /**
     * Channel name from AppUtils.getChannel, matched by substring in initWidget.
     */
    private String brand;

    private CommonTabLayout tabLayout;
    /**
     * Tab labels; index 1 is the tab handled in onTabSelect. The three tab arrays are read by the
     * same index, so they must keep equal lengths.
     */
    private String[] tabTitles = {"考试 ","发现"};
    private int[] tabIconsSelected = {R.drawable.tab_home_selected,R.drawable.tab_home_selected};
    private int[] tabIconsUnselected = {R.drawable.tab_home_selected,R.drawable.tab_home_selected};
    private ArrayList<CustomTabEntity> tabEntities;

    //百度广告
    private int discoverMode;

    /**
     * Sets the layout before the views are looked up, since initWidget calls findViewById on it,
     * and creates the handler that the update prompt posts to.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.activity_main);
        handler = new MainHandler(this);
    }

    /**
     * Creates the API used by sendWechatLogin, sets the title from the current subject and car
     * type, restores the saved city name, builds the tab entries and subscribes to events. It
     * calls methods on titleBar and tabLayout, so initWidget must already have assigned them.
     */
    @Override
    protected void initListener() {
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);

        titleBar.setTitle(AppUtils.getSubjectName(AppConfig.subject) + " " + AppUtils.getCarTypeName(AppConfig.carType));
        String cityName = SpUtils.getString(context,"city_name");
        // An empty or missing saved city leaves the title bar's left text unchanged.
        if (!TextUtils.isEmpty(cityName)){
            titleBar.setLeftText(cityName);
        }

        tabEntities = new ArrayList<>();
        // Each tab takes its title, unselected icon and selected icon from the same index of the
        // three arrays.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i],tabIconsUnselected[i],tabIconsSelected[i]));
        }
        tabLayout.setTabData(tabEntities);

        // Keeps the title bar in step with events posted elsewhere. Type 1003 carries a picked
        // city name as its data; type 1005 re-reads the subject, car type and saved city. Null
        // messages and other types are ignored.
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                if (eventMessage == null){
                    return;
                };
                int messageType = eventMessage.getType();
                String cityName;
                switch (messageType)
                {
                    // 选择城市
                    case 1003:
                        // The data is cast to String; an empty name keeps the current left text.
                        cityName = (String)eventMessage.getData();
                        if (TextUtils.isEmpty(cityName))
                            break;
                        titleBar.setLeftText(cityName);
                        break;
                    // 地区变更
                    case 1005:
                        // Drops the event if titleBar has not been assigned yet.
                        if (titleBar == null)
                            break;
                        titleBar.setTitle(AppUtils.getSubjectName(AppConfig.subject) + " " + AppUtils.getCarTypeName(AppConfig.carType));
                        cityName = SpUtils.getString(context,"city_name");
                        if (TextUtils.isEmpty(cityName)){
                            break;
                        }
                        titleBar.setLeftText(cityName);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Registers this activity as the click handler for the buttons, rings and guide layouts, so
     * their clicks are routed by view id in onClick; the two title-bar sides open settings and
     * city picking.
     */
    @Override
    protected void initView() {

        chapterButton.setOnClickListener(this);
        specialButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        mistakeButton.setOnClickListener(this);
        statisticsButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        downloadSubjectOneBtn.setOnClickListener(this);
        downloadSubjectAllBtn.setOnClickListener(this);
        // The two rings are null-checked here and wherever they are updated, so the layout may
        // leave them out.
        if (sequentialProgress != null) {
            sequentialProgress.setOnClickListener(this);
        }
        if (preparationProgress != null) {
            preparationProgress.setOnClickListener(this);
        }
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SettingsActivity.class);
                startActivityWithAnimation(intent);
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CityPickActivity.class);
                startActivityWithAnimation(intent);
            }
        });
        testProcessLayout.setOnClickListener(this);

        onlineBookLayout.setOnClickListener(this);
        conclusionLayout.setOnClickListener(this);
        examAttentionLayout.setOnClickListener(this);
        trafficSignLayout.setOnClickListener(this);

        // Only the second tab acts. It opens a page and then selects tab 0 again, so the first tab
        // is still selected when the user comes back.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }
            @Override
            public void onTabSelect(int position) {
                if (position == 1) {
                    // The URL comes from remote config. When it is empty, each branch falls back
                    // to its own fixed default.
                    String bdUrl = UMRemoteConfig.getInstance().getConfigValue("bd_url");
                    Intent intent;
                    // A discoverMode of -1 opens DiscoverActivity titled 推荐; any other value, e.g.
                    // 0, opens WebPageActivity titled 发现. initWidget shows the tab bar only for
                    // values of 0 or below.
                    if (discoverMode == -1){
                        if (TextUtils.isEmpty(bdUrl)){
                            bdUrl = "https://cpu.baidu.com/1085/aac19310?scid=80460";
                        }
                        intent = new Intent(context,DiscoverActivity.class);
                        intent.putExtra("detail_url",bdUrl);
                        intent.putExtra("detail_title","推荐");
                    }else{
                        intent = new Intent(context, WebPageActivity.class);
                        if (TextUtils.isEmpty(bdUrl)){
                            bdUrl = "https://cpu.baidu.com/1032/aac19310?scid=80461";
                        }
                        intent.putExtra("detail_url", bdUrl);
                        intent.putExtra("detail_title", "发现");
                    }
                    startActivityWithAnimation(intent);
                    tabLayout.setCurrentTab(0);
                }
            }
        });
    }

    @Override
    protected void setStatusBarColor() {
        // Colors the status bar with colorPrimaryDark, passing 0 as StatusBarUtil's alpha
        // argument.
        StatusBarUtil.setColor(this, ContextCompat.getColor(context, R.color.colorPrimaryDark), 0);
    }

    /**
     * Looks up every view field and sets visibility by channel and ad policy; it needs the layout
     * set in initData.
     */
    @Override
    protected void initWidget() {

        titleBar = findViewById(R.id.main_title_bar);

        chapterButton = findViewById(R.id.chapter_btn);
        specialButton = findViewById(R.id.special_btn);
        randomButton = findViewById(R.id.random_btn);

        undoButton = findViewById(R.id.undo_btn);
        historyButton = findViewById(R.id.history_btn);
        mistakeButton = findViewById(R.id.mistake_btn);
        statisticsButton = findViewById(R.id.statistics_btn);
        collectionButton = findViewById(R.id.collection_btn);

        adLayout = findViewById(R.id.ad_layout);
        adContainer = findViewById(R.id.ad_container);
        testProcessLayout = findViewById(R.id.test_process_layout);
        onlineBookLayout = findViewById(R.id.online_book_layout);
        examAttentionLayout = findViewById(R.id.atention_layout);
        conclusionLayout = findViewById(R.id.conclusion_layout);
        trafficSignLayout = findViewById(R.id.traffic_sign_layout);

        shareBtn = findViewById(R.id.share_btn);
        downloadSubjectOneBtn = findViewById(R.id.download_subject_one_btn);
        downloadSubjectAllBtn = findViewById(R.id.download_subject_all_btn);

        sequentialProgress = findViewById(R.id.sequential_progress);
        preparationProgress = findViewById(R.id.preparation_progress);
        adContainerLayout = findViewById(R.id.ll_app_ad_container);

        brand = AppUtils.getChannel(this);
            // When the channel contains either checked name and ads are not allowed, the share
            // button, both download buttons and the app-ad container are hidden. Any other
            // channel, or allowed ads, shows all four.
            if ((brand.contains("oppo") || brand.contains("vivo"))&& !AdPolicy.isAdAllowed(context)){
                shareBtn.setVisibility(View.GONE);
                downloadSubjectOneBtn.setVisibility(View.GONE);
                downloadSubjectAllBtn.setVisibility(View.GONE);
                adContainerLayout.setVisibility(View.GONE);
            }else{
                shareBtn.setVisibility(View.VISIBLE);
                downloadSubjectOneBtn.setVisibility(View.VISIBLE);
                downloadSubjectAllBtn.setVisibility(View.VISIBLE);
                adContainerLayout.setVisibility(View.VISIBLE);
            }
        tabLayout = findViewById(R.id.tab_main);
        // The bd_discover remote value is converted with StringUtils.toInt. The tab bar appears
        // only when the result is 0 or below and ads are allowed, e.g. -1 shows it and 1 hides it.
        discoverMode = StringUtils.toInt(UMRemoteConfig.getInstance().getConfigValue("bd_discover"));
        Log.i("MainActivity","mBdAdShow:"+discoverMode);
        if (discoverMode <= 0 && AdPolicy.isAdAllowed(context)){
            tabLayout.setVisibility(View.VISIBLE);
        }else{
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 发送微信登录请求
     */
    public void sendWechatLogin() {
        // Builds an auth request for the snsapi_userinfo scope and sends it through api, which
        // initListener must have created; share_btn calls this.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Closing needs two back presses within 2000 ms. The first press sets exitFlag and shows a
     * toast, and a delayed task clears the flag.
     */
    @Override
    public void onBackPressed() {
        if (exitFlag) {
            finish();
        } else {
            exitFlag = true;
            CommonToast.getInstance().showToast(context, "再按一次退出程序");
            // A new main-thread Handler posts the reset, so a press after 2000 ms starts the cycle
            // again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitFlag = false;
                }
            }, 2000);
        }
    }

    /**
     * Static, and holds the activity only through a weak reference, so a pending delayed message
     * does not keep a finished activity alive; once the activity is collected, messages are
     * dropped.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 10000 is the only message handled. It is sent from the update dialog in onResume,
            // and posted again while the background sync still runs.
            if (msg.what == 10000) {
                // Re-posts itself every 500 ms while syncThread is alive, so updateDialog closes
                // and the rings reload only after the sync ends.
                if (activity.syncThread != null && activity.syncThread.isAlive()) {
                    sendEmptyMessageDelayed(10000, 500);
                    return;
                }
                if (activity.updateDialog != null){
                    activity.updateDialog.dismiss();
                }
                activity.updateProgress();
                activity.updateAverageScore();
            }
        }
    }

    /**
     * 计算考试通过情况并刷新备考练习UI
     */
    private void updateAverageScore() {
        // Reads every exam result for the current car type and subject, skipping null entries
        // without counting them; a score of 90 or more is a pass. Example: scores 95, 80 and 92
        // give sum 267 and count 3, an integer-division average of 89, and 2 passes, so percent is
        // (int)(2/3*100) = 66.
        List<ExamResult> results = ExamDatabase.getInstance().queryExamResults(AppConfig.carType, AppConfig.subject);
        int averageScore = 0;
        int percent = 0;
        int sum = 0;
        int count = 0;
        int passCount = 0;
        if (results != null && results.size() > 0) {
            for (ExamResult result : results) {
                if (result == null) {
                    continue;
                }
                sum += result.getScore();
                count++;
                if (result.getScore() >= 90){
                    passCount++;
                }
            }

            // count stays 0 when every entry is null, which leaves the average and percent at 0
            // and avoids dividing by zero.
            if (count > 0) {
                averageScore = sum / count;
                percent = (int) (passCount * 1.0 / count * 100);
            }
        }
        if (preparationProgress != null) {
            // The ring shows the pass rate as its progress and the average as its label, e.g.
            // 均分:89.
            preparationProgress.setProgress(percent, "均分:" + averageScore);
        }
    }

    /**
     * 更新考试进度
     */
    private void updateProgress() {
        // Counts sequential questions. A result of 0 or less resets the ring to 0/0 and finishes
        // the activity without reading the done count.
        totalQuestions = ExamDatabase.getInstance().countQuestions(
                AppConfig.carType, AppConfig.subject, "sequential", 0);
        if (totalQuestions <= 0) {
            if (sequentialProgress != null) {
                sequentialProgress.setProgress(0, "0/0");
            }
            finish();
            return;
        }
        doneQuestions = ExamDatabase.getInstance().countDoneQuestions(AppConfig.carType, AppConfig.subject);
        // Truncated integer percent of done over total. For example, 5 of 1200 gives 0.41, which
        // truncates to 0; it is raised to 1 so that any answered question shows some progress.
        int percent = (int) (doneQuestions * 1.0 / totalQuestions * 100);
        if (percent == 0 && doneQuestions > 0) {
            percent = 1;
        }
        if (sequentialProgress != null) {
            sequentialProgress.setProgress(percent, doneQuestions + "/" + totalQuestions);
        }
    }

    /**
     * Routes each registered click by view id. Several practice screens share one activity and
     * differ only by the exercise_type extra: sequential, random or undo for
     * ExerciseWithModeActivity, and chapter, collection or mistake for ExerciseOfChapterActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.chapter_btn:
                intent = new Intent(this, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "chapter");
                startActivityWithAnimation(intent);
                break;
            case R.id.special_btn:
                intent = new Intent(this, ExerciseOfSpecialActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.random_btn:
                intent = new Intent(this, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "random");
                startActivityWithAnimation(intent);
                break;

            // The sequential ring and subject_one_btn lead to the same sequential practice, just
            // as the preparation ring and exam_btn share the exam screen.
            case R.id.sequential_progress:
            case R.id.subject_one_btn:
                intent = new Intent(this, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "sequential");
                startActivityWithAnimation(intent);
                break;
            case R.id.preparation_progress:
            case R.id.exam_btn:
                intent = new Intent(this, ExamOfPreparationActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.undo_btn:
                intent = new Intent(this, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "undo");
                startActivityWithAnimation(intent);
                break;
            case R.id.history_btn:
                intent = new Intent(this, ExamOfHistoryActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.collection_btn:
                intent = new Intent(this, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "collection");
                startActivityWithAnimation(intent);
                break;
            case R.id.mistake_btn:
                intent = new Intent(this, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "mistake");
                startActivityWithAnimation(intent);
                break;
            case R.id.statistics_btn:
                intent = new Intent(this, ExerciseOfStatisticsActivity.class);
                startActivityWithAnimation(intent);
                break;
            // Sends the auth request built in sendWechatLogin.
            case R.id.share_btn:
                sendWechatLogin();
                break;
            // Opens a market details page through a chooser. When the channel contains the checked
            // name and ads are not allowed, the intent is limited to one app-market package.
            case R.id.download_subject_one_btn:
                Intent subjectOneMarketIntent = new Intent();
                subjectOneMarketIntent.setAction("android.intent.action.VIEW");
                Uri subjectOneMarketUri = Uri.parse("market://details?id=com.cai.subjectone");
                if (AppUtils.getChannel(context).contains("huawei") && !AdPolicy.isAdAllowed(context))
                {
                    subjectOneMarketIntent.setPackage("com.huawei.appmarket");
                }
                subjectOneMarketIntent.setData(subjectOneMarketUri);
                startActivityWithAnimation(Intent.createChooser(subjectOneMarketIntent, "欢迎下载科目二"));
                break;
            case R.id.download_subject_all_btn:
                Intent subjectAllMarketIntent = new Intent();
                subjectAllMarketIntent.setAction("android.intent.action.VIEW");
                Uri subjectAllMarketUri = Uri.parse("market://details?id=com.symezo.subjectall");
                if (AppUtils.getChannel(context).contains("huawei") && !AdPolicy.isAdAllowed(context))
                {
                    subjectAllMarketIntent.setPackage("com.huawei.appmarket");
                }
                subjectAllMarketIntent.setData(subjectAllMarketUri);
                startActivityWithAnimation(Intent.createChooser(subjectAllMarketIntent, "欢迎下载科目三"));
                break;
            case R.id.test_process_layout:
                intent = new Intent(this, TestProcessActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.online_book_layout:
                intent = new Intent(this, OnlineBookExamActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.atention_layout:
                intent = new Intent(this, ExamAttentionActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.conclusion_layout:
                // The tips page is a bundled asset loaded in WebPageActivity.
                intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("detail_url", "file:///android_asset/web/101715473876.html");
                intent.putExtra("detail_title", "答题技巧总结");
                startActivityWithAnimation(intent);
                break;
            case R.id.traffic_sign_layout:
                intent = new Intent(this, TrafficSignTypeListActivity.class);
                startActivityWithAnimation(intent);
                break;
        }
    }

    /**
     * Releases whichever ad loaders were created; each is created only on first use, in
     * showBannerAd or showFeedAd.
     */
    @Override
    protected void onDestroy() {
        if (bannerAdLoader != null) {
            bannerAdLoader.destroyNativeAd();
        }
        super.onDestroy();
        if (feedAdLoader != null) {
            feedAdLoader.destroyBannerAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the bank only while no positive count is stored; once totalQuestions is positive,
        // later resumes skip this block.
        if (totalQuestions <= 0) {
            totalQuestions = ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "sequential",0);
            // A negative count starts the bank update on a background thread and shows the prompt.
            // The return skips the ring and ad refresh, which MainHandler does after the sync. A
            // count of exactly 0 falls through to updateProgress, which finishes the activity.
            if (totalQuestions < 0) {
                syncThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExamDatabase.getInstance().updateQuestionBank();
                    }
                });
                syncThread.start();
                // The prompt is built once and reused if a later resume still sees a negative
                // count.
                if (dialog == null)
                {
                    dialog = new CommonDialog(context, context.getString(R.string.app_filed_prompt), "题库需要更新哦~",
                            new String[]{"确定"},
                            new View.OnClickListener[]{

                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showUpdatingDialog();
                                            // After at least 2000 ms, and once the background
                                            // sync is done, MainHandler dismisses updateDialog and
                                            // reloads both progress rings. The message id must
                                            // match the one checked in MainHandler.
                                            handler.sendEmptyMessageDelayed(10000, 2000);
                                            dialog.dismiss();
                                        }
                                    }
                            }, false);
                    dialog.setBackPressFail(true);
                }

                dialog.show();
                return;
            }
        }

        // Normal path: refresh both rings, then choose an ad.
        updateProgress();
        updateAverageScore();
        showAd();
    }

    /**
     * 显示广告
     */
    public void showAd() {
        // Setting 1 always shows the banner and 2 always shows the feed ad. Any other value
        // alternates on the shared AppConfig.adRotation counter, banner when even and feed when
        // odd, e.g. 0 banner, 1 feed, 2 banner. The counter advances on each call in this mode, so
        // each resume switches the type.
        if (AdShowConfig.getCommonAdShow(context) == 1){
            showBannerAd();
        }else if (AdShowConfig.getCommonAdShow(context) == 2){
            showFeedAd();
        }else{
            if (AppConfig.adRotation % 2 == 0) {
                showBannerAd();
            } else {
                showFeedAd();
            }
            AppConfig.adRotation++;
        }
    }

    /**
     * 显示banner广告
     */
    private void showBannerAd() {
        // Returns while adInProgress is set; the loader is created once and reused on later calls.
        if (adInProgress) {
            return;
        }
        if (bannerAdLoader == null) {
            bannerAdLoader = new GdtAdManager(context, this);
        }
        bannerAdLoader.loadNativeAd(new NativeAdCallback() {
            @Override
            public void onADClosed() {
                // Closing empties the container and hides the ad area, but only when an ad view is
                // present.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onADLoaded(View adView) {
                // A loaded banner replaces any earlier ad view, so the container holds at most one
                // child.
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
            public void onRenderSuccess(View adView) {

            }
        });
    }

    /**
     * Set the first time the feed ad reports an active download, and stays true for the life of
     * the activity.
     */
    private boolean adDownloadActive = false;

    /**
     * 显示feed广告
     */
    private void showFeedAd() {
        // For the feed loader, the view is placed on onRenderSuccess rather than onADLoaded, and a
        // dislike clears it the way a close clears the banner.
        if (feedAdLoader == null) {
            feedAdLoader = new AdDispatcher(context, this);
        }
        feedAdLoader.loadNativeAd(new NativeAdCallback() {
            @Override
            public void onADClosed() {
            }

            @Override
            public void onADLoaded(View adView) {

            }

            @Override
            public void onDownloadActive() {
                if (!adDownloadActive){
                    adDownloadActive = true;
                }

            }

            @Override
            public void onRenderSuccess(View adView) {
                if (adLayout.getVisibility() != View.VISIBLE) {
                    adLayout.setVisibility(View.VISIBLE);
                }

                // Removes the previous ad first, so switching between banner and feed never stacks
                // two views.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }

                adContainer.addView(adView);
            }

            @Override
            public void onDislike() {
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }
            }

        });
    }
}
