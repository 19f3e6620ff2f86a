/*
 * Runs the app's main screen: a ViewPager of two or three fragment pages kept in step with a
 * bottom tab bar, under a title bar whose text and right-hand button change with the selected tab.
 * initListener and initView rely on the title bar, pager and tab layout that initWidget looks up.
 * Posting to the forum needs a login, which runs as a chain: a dialog sends a WeChat authorization
 * request, an event of type 1006 supplies a code, and loginWithCode, fetchUserInfo and
 * updateUserInfo each pass their result on while saving it to shared preferences. The screen also
 * starts a one-time database upgrade on a background thread, sends some activity results on to
 * exercise screens, and exits only on a second back press within two seconds.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.api.request.LoginApi;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.entity.TabEntity;
import com.symezo.subjectone.entity.TokenEntity;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.ForumFragment;
import com.symezo.subjectone.ui.fragment.MainFragment;
import com.symezo.subjectone.ui.fragment.PersonalFragment;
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

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 主页面，包含主页、圈子、我的选项卡
 */
public class MainAllActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a back press while
     * it is true finishes the activity.
     */
    private boolean isExitClicked = false;
    /**
     * Built on first use by showLoginDialog and reused after that, so its buttons and texts are
     * fixed once built.
     */
    private CommonDialog loginDialog;
    /**
     * 微信登录api
     */
    private IWXAPI wxApi;

    private MainPagerAdapter pagerAdapter;
    private MainTitleBar titleBar;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;

    /**
     * The titles, the two icon arrays and fragments are parallel, indexed by tab position;
     * initFragmentsAndTabs fills all of them with the same length, 2 or 3.
     */
    private String[] titles;
    private ArrayList<CustomTabEntity> tabEntities;
    private int[] unselectedIcons;
    private int[] selectedIcons;
    private List<Fragment> fragments;

    /**
     * Asks the WeChat app for authorization with the userinfo scope and a fixed state string;
     * nothing here receives the reply, and login continues only when an event of type 1006 brings
     * a code.
     */
    private void sendWechatAuth() {

        SendAuth.Req req = new SendAuth.Req();

        req.scope = "snsapi_userinfo";

        req.state = "wechat_sdk_for_jr";

        // wxApi is created in initListener, so this must not run before that.
        wxApi.sendReq(req);
    }

    /**
     * First step of the login chain: exchanges the code for an access token, then passes the token
     * and openid to fetchUserInfo.
     */
    private void loginWithCode(String code) {

        LoginApi.getAccessToken(code, new ResultCallback<TokenEntity>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onNext(TokenEntity data) {

                // Only a non-null response with errcode 0 counts as success; anything else, like a
                // network error, ends in the same failure toast.
                if (data != null && data.getErrcode() == 0) {

                    Log.i("MainAllActivity", "onNext: errcode=" + data.getErrcode());

                    // The token is saved as JSON before user info is requested, so it stays stored
                    // even if the next step fails.
                    SpUtils.putString(context, "token_info", JsonUtils.toJson(data));
                    String token = data.getAccess_token();
                    Log.i("MainAllActivity", "openid:" + data.getOpenid());

                    fetchUserInfo(token, data.getOpenid());
                } else {
                    CommonToast.getInstance().showToast(context, "登录失败，请重试");
                }
            }

            @Override
            public void onError(Throwable tx) {
                Log.i("MainAllActivity", "onError:" + tx.toString());
                CommonToast.getInstance().showToast(context, "登录失败，请重试");
            }
        });
    }

    /**
     * Last step of the chain: sends the user info to the server together with the city name stored
     * in preferences.
     */
    private void updateUserInfo(final UserInfoEntity userInfo) {

        UserApi.updateUser(userInfo, SpUtils.getString(context, "city_name"), new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(CommonResult<Object> data) {

                // The per-unionid flag is set only when the server answers code 0; errors are
                // ignored, so a failed update leaves the flag unset.
                if (data != null && data.getCode() == 0) {
                    SpUtils.putBoolean(context, "is_user_info_update_" + userInfo.getUnionid(), true);
                }
            }

            @Override
            public void onError(Throwable tx) {

            }
        });
    }

    /**
     * Second step: loads the user profile with the token and openid, and on success marks the user
     * as logged in locally.
     */
    private void fetchUserInfo(String token, String openId) {

        LoginApi.getUserInfo(token, openId, new ResultCallback<UserInfoEntity>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(UserInfoEntity data) {

                if (data != null && data.getErrcode() == 0) {

                    Log.i("MainAllActivity", "onNext:" + data.toString());

                    SpUtils.putString(context, "user_info", JsonUtils.toJson(data));
                    // is_login is the flag the title bar's right button checks before opening the
                    // post screen.
                    SpUtils.putBoolean(context, "is_login", true);

                    CommonToast.getInstance().showToast(context, "登录成功~");

                    // Other subscribers learn of the login through an event of type 1008 carrying
                    // true, sent only after the preferences are written.
                    EventBus.getInstance().post(EventMessage.create(1008, true));

                    // The server update runs after the local login is recorded, so if it fails the
                    // user stays logged in.
                    updateUserInfo(data);
                } else {
                    CommonToast.getInstance().showToast(context, "登录失败，请重试");
                }

            }

            @Override
            public void onError(Throwable tx) {
                CommonToast.getInstance().showToast(context, "登录失败，请重试");
            }
        });

    }

    /**
     * The forum flag decides between three pages (main, forum, personal) and two (main, personal);
     * the arrays are built to match the page list entry for entry.
     */
    private void initFragmentsAndTabs() {

        if (AppUtils.isForumEnabled(this)) {
            fragments = new ArrayList<>();
            fragments.add(new MainFragment());
            fragments.add(new ForumFragment());
            fragments.add(new PersonalFragment());

            titles = new String[]{"主页", "圈子", "我的"};
            selectedIcons = new int[]{R.drawable.tab_shouye_selected, R.drawable.tab_quan_selected, R.drawable.tab_mine_selected};
            unselectedIcons = new int[]{R.drawable.tab_shouye_normal, R.drawable.tab_quan_normal, R.drawable.tab_mine_normal};
        } else {
            fragments = new ArrayList<>();
            fragments.add(new MainFragment());
            fragments.add(new PersonalFragment());

            titles = new String[]{"主页", "我的"};
            selectedIcons = new int[]{R.drawable.tab_shouye_selected, R.drawable.tab_mine_selected};
            unselectedIcons = new int[]{R.drawable.tab_shouye_normal, R.drawable.tab_mine_normal};
        }

        // With at most three pages, a limit of 2 keeps every page created while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        tabEntities = new ArrayList<>();
        // Builds one tab per title from the same index in each array; with the forum off, i = 1
        // gives "我的" with the mine icons.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], unselectedIcons[i], selectedIcons[i]));
        }

        tabLayout.setTabData(tabEntities);

    }

    private void showLoginDialog() {

        // The click listeners below read loginDialog when clicked, by which time the field has
        // been assigned.
        if (loginDialog == null) {
            loginDialog = new CommonDialog(
                    context,
                    "登录提示",
                    "登录后方可发布话题，马上进行登录吗？",
                    new String[]{"取消", "确定"},
                    new View.OnClickListener[]{
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginDialog.dismiss();
                                    // The dialog is dismissed before the authorization request
                                    // starts.
                                    sendWechatAuth();
                                }
                            }
                    },
                    false
            );
        }

        loginDialog.show();
    }

    @Override
    protected void initData() {
        // Sets the layout that initWidget's findViewById calls search.
        setContentView(R.layout.activity_main_all);
    }

    @Override
    protected void initListener() {

        // 注册微信api
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication.getInstance(),
                "YOUR_WECHAT_APP_ID", false);

        //设置标题
        titleBar.setTitle(AppUtils.getCarTypeName(AppConfig.carType) + " " + AppUtils.getSubjectName(AppConfig.subject));

        //初始化
        initFragmentsAndTabs();

        // Only events of type 1006 are handled, and their data is cast to String and used as the
        // authorization code; null events are skipped.
        subscribeEvent(new Consumer<EventMessage>() {

            @Override
            public void accept(EventMessage event) throws Exception {

                if (event == null) {
                    return;
                }

                if (event.getType() == 1006) {
                    String code = (String) event.getData();
                    loginWithCode(code);
                }
            }
        });

        // 升级本地数据库
        if (!SpUtils.getBoolean(this, "has_update_for_db", false) && AppConfig.needDbUpgrade) {

            // The upgrade runs off the main thread. The done flag is written only after
            // updateChapterForDbUpgrade returns, so if it throws the flag stays false and the
            // upgrade runs again on a later start while AppConfig.needDbUpgrade is true.
            Log.i("MainAllActivity", "updateChapterForDbUpgrade");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ExamDatabase.getInstance().updateChapterForDbUpgrade();

                    // 重置升级标识
                    AppConfig.needDbUpgrade = false;

                    // 记录已升级，避免下次执行
                    SpUtils.putBoolean(DriverExamOneApplication.getInstance(), "has_update_for_db", true);
                }
            }).start();

        }
    }

    @Override
    protected void initView() {

        //设置右边按钮点击事件
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged-in users go straight to the post screen; the others get the login dialog,
                // whose confirm button starts authorization.
                if (SpUtils.getBoolean(MainAllActivity.this, "is_login", false)) {
                    //跳转到发帖界面
                    Intent intent = new Intent(context, PostForumActivity.class);
                    startActivityWithAnimation(intent);
                } else {
                    // 弹框提示登录
                    showLoginDialog();
                }
            }
        });

        //给tab设置事件
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                // The pager jumps without a scroll animation; only tab taps drive the title, since
                // the page-change listener below does nothing.
                viewPager.setCurrentItem(position, false);

                // Trace with three tabs: position 2 gives "个人中心" and hides the button; position 1
                // gives "驾考圈", shows the button and returns early; position 0 restores the car
                // type and subject title and hides the button. With two tabs, position 1 is the
                // last one, so it shows the personal title.
                if (position == titles.length - 1) {
                    titleBar.setTitle("个人中心");
                } else if (position == 1 && position < titles.length - 1) {
                    titleBar.setTitle("驾考圈");
                    titleBar.setRightVisible(View.VISIBLE);
                    return;
                } else if (position != 0) {
                    return;
                } else {
                    titleBar.setTitle(AppUtils.getCarTypeName(AppConfig.carType) + " " + AppUtils.getSubjectName(AppConfig.subject));
                }

                //设置隐藏
                titleBar.setRightVisible(View.GONE);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
    }

    @Override
    protected void setStatusBarColor() {
        // Colors the status bar with the dark primary color at alpha 0, so the color is fully
        // opaque.
        StatusBarUtil.setColor(this, ContextCompat.getColor(context, R.color.colorPrimaryDark), 0);
    }

    @Override
    protected void initWidget() {
        titleBar = findViewById(R.id.main_title_bar);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of -1000 stops here; otherwise the request code picks which exercise_type
        // value opens ExerciseWithModeActivity, and any other request code opens nothing.
        if (resultCode == -1000) {
            return;
        }

        if (requestCode == 1002) {
            //跳转到简化模式
            Intent intent = new Intent(context, ExerciseWithModeActivity.class);
            intent.putExtra("exercise_type", "simplify");
            startActivityWithAnimation(intent);
        } else if (requestCode == 1003) {
            //跳转到练习模式
            Intent intent = new Intent(context, ExerciseWithModeActivity.class);
            intent.putExtra("exercise_type", "dense_roll");
            startActivityWithAnimation(intent);
        } else if (requestCode == 1004) {
            //跳转到练习模式
            Intent intent = new Intent(context, ExerciseWithModeActivity.class);
            intent.putExtra("exercise_type", "high_wrong");
            startActivityWithAnimation(intent);
        }
    }

    @Override
    public void onBackPressed() {

        if (isExitClicked) {
            finish();
        } else {

            // The toast tells the user to press again; the flag set here is what the next press
            // checks.
            isExitClicked = true;
            CommonToast.getInstance().showToast(context, "再按一次退出程序");

            // 发送延时消息，两秒后重置
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the thread that created the Handler, so clearing the flag does not
                    // race with back presses.
                    isExitClicked = false;
                }
            }, 2000);
        }

    }

    /**
     * Shares the activity's fragment list, so page positions match tab positions one to one.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of a NullPointerException.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
