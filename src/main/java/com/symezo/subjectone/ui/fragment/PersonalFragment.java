/*
 * Shows the profile screen: avatar, nickname and VIP badge, the chosen car type and city, and
 * entry points to settings, question bank, ranking and several exercise modes. Login state is kept
 * in preferences under "is_login", "user_info" and "token_info", and is mirrored in the loggedIn
 * and userInfo fields. restoreLoginState reads it at creation, fetchUserInfo refreshes it from the
 * server, and the logout dialog and event 1009 both clear it. Bus events update single views or
 * reload the stored user. Redraws after network replies go through RefreshHandler message 1000, so
 * refreshUserView runs on the main thread where the handler was made.
 */
package com.symezo.subjectone.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.UserInfoResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.activity.CityPickActivity;
import com.symezo.subjectone.ui.activity.ExamOfComputerPreActivity;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MyTopicActivity;
import com.symezo.subjectone.ui.activity.PersonalEditActivity;
import com.symezo.subjectone.ui.activity.QuestionBankTypeActivity;
import com.symezo.subjectone.ui.activity.RankingActivity;
import com.symezo.subjectone.ui.activity.SettingsActivity;
import com.symezo.subjectone.ui.activity.VipPayActivity;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.transform.CircleCornerForm;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * 个人信息fragment
 * 设置、登录、题库等
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout questionBankLayout, cityLayout, myTopicLayout, rankingLayout, settingsLayout;
    private TextView modeText, cityText, nicknameText;
    private ConstraintLayout userInfoLayout, examModeLayout;
    // 用户信息
    private UserInfoEntity userInfo;
    private Button logoutButton;

    /**
     * Created in initData and used only by startWechatLogin to send the auth request.
     */
    private IWXAPI wxApi;
    /**
     * In-memory copy of the "is_login" preference. refreshUserView shows the logged-in view only
     * when this is true and userInfo is non-null.
     */
    private boolean loggedIn;
    /**
     * Read once in initData and sent along by uploadUserInfo. Event 1003 updates only cityText,
     * not this field.
     */
    private String cityName;
    private ImageView avatarImage, vipImage;
    /**
     * Built on the first logout click and reused on later clicks.
     */
    private CommonDialog logoutDialog;

    /**
     * Must exist before restoreLoginState runs, because fetchUserInfo callbacks and event 1009
     * post message 1000 to it.
     */
    private Handler handler;
    private TextView simplifyText, highWrongText, computerExamText, denseRollText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews has to run before bindClickListeners and initData, since both dereference the
        // view fields it fills.
        rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        findViews();
        bindClickListeners();
        initData();
        return rootView;
    }

    protected void findViews() {
        questionBankLayout = findViewOf(R.id.layout_personal_question_bank);
        modeText = findViewOf(R.id.tv_personal_question_bank);
        cityLayout = findViewOf(R.id.layout_personal_city);
        cityText = findViewOf(R.id.tv_personal_city);
        settingsLayout = findViewOf(R.id.layout_personal_settings);
        userInfoLayout = findViewOf(R.id.container_personal_user_info);
        avatarImage = findViewOf(R.id.image_personal_user_avatar);
        nicknameText = findViewOf(R.id.tv_personal_user_nickname);
        vipImage = findViewOf(R.id.image_personal_vip);
        logoutButton = findViewOf(R.id.btn_personal_logout);
        myTopicLayout = findViewOf(R.id.layout_personal_my_topic);
        rankingLayout = findViewOf(R.id.layout_personal_ranking);
        examModeLayout = findViewOf(R.id.container_exam);
        computerExamText = findViewOf(R.id.tv_computer_exam);
        simplifyText = findViewOf(R.id.tv_simplify);
        highWrongText = findViewOf(R.id.tv_high_wrong);
        denseRollText = findViewOf(R.id.tv_dense_roll);
    }

    protected void bindClickListeners() {
        questionBankLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        myTopicLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        computerExamText.setOnClickListener(this);
        simplifyText.setOnClickListener(this);
        highWrongText.setOnClickListener(this);
        denseRollText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for cases that show a dialog, start WeChat login, or launch a result activity
        // themselves. Only a non-null intent is started after the switch.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_personal_question_bank:
                // 题库
                intent = new Intent(context, QuestionBankTypeActivity.class);
                break;
            case R.id.layout_personal_city:
                // 城市
                intent = new Intent(context, CityPickActivity.class);
                break;
            case R.id.layout_personal_settings:
                // 设置
                intent = new Intent(context, SettingsActivity.class);
                break;
            case R.id.btn_personal_logout:
                // 注销
                if (loggedIn) {
                    if (null == logoutDialog) {
                        // The confirm handler clears the same three preference keys as event 1009.
                        // It redraws directly instead of through the handler because click
                        // callbacks already run on the UI thread.
                        logoutDialog = new CommonDialog(context, context.getString(R.string.be_careful),
                                "您确定要退出登录吗？", new String[]{"取消", "确定"},
                                new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logoutDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logoutDialog.dismiss();
                                // 退出登录，清空缓存数据
                                SpUtils.putBoolean(context, "is_login", false);
                                SpUtils.putString(context, "token_info", ""); // 这个也清
                                SpUtils.putString(context, "user_info", "");
                                // Both fields are reset before refreshUserView so that it takes
                                // the logged-out branch.
                                loggedIn = false;
                                userInfo = null;
                                refreshUserView();
                            }
                        }}, false);
                    }
                    logoutDialog.show();
                }
                break;
            case R.id.container_personal_user_info:
                // 登录信息
                if (!loggedIn) {
                    // 没登录，登录
                    startWechatLogin();
                } else {
                    // 已登录，编辑信息
                    intent = new Intent(context, PersonalEditActivity.class);
                    // Editing is reached only from the logged-in branch, so the current userInfo
                    // travels with the intent.
                    intent.putExtra("user_info", userInfo);
                }
                break;
            case R.id.layout_personal_my_topic:
                // 我的题目
                intent = new Intent(context, MyTopicActivity.class);
                intent.putExtra("user_info", userInfo);
                break;
            case R.id.layout_personal_ranking:
                // 榜单
                intent = new Intent(context, RankingActivity.class);
                break;
            case R.id.tv_simplify:
                // When not logged in, ensureLoggedIn has already shown the login dialog, so the
                // click ends here without launching anything.
                if (!ensureLoggedIn()) return;
                // 精简
                String simplifyUserJson = SpUtils.getString(context, "user_info");
                UserInfoEntity simplifyUser = JsonUtils.fromJson(simplifyUserJson, UserInfoEntity.class);
                // Access rule: open the exercise when experience is above 0 or AdPolicy says no
                // payment is needed. Otherwise open VipPayActivity with must_pay. For example,
                // experience 0 with payment needed opens VipPayActivity for request code 1002.
                if (simplifyUser.getExperience() > 0 || !AdPolicy.isPayNeeded(context)) {
                    intent = new Intent(context, ExerciseWithModeActivity.class);
                    intent.putExtra("exercise_type", "simplify");
                } else {
                    intent = new Intent(context, VipPayActivity.class);
                    intent.putExtra("must_pay", true);
                    // Returns early so the shared launch after the switch does not also start this
                    // intent without a request code.
                    startActivityForResultWithAnimation(intent, 1002);
                    return;
                }
                break;
            case R.id.tv_high_wrong:
                if (!ensureLoggedIn()) return;
                // 易错
                String highWrongUserJson = SpUtils.getString(context, "user_info");
                UserInfoEntity highWrongUser = JsonUtils.fromJson(highWrongUserJson, UserInfoEntity.class);
                // Same access rule as the simplify case, but a required payment uses request code
                // 1004.
                if (highWrongUser.getExperience() > 0 || !AdPolicy.isPayNeeded(context)) {
                    intent = new Intent(context, ExerciseWithModeActivity.class);
                    intent.putExtra("exercise_type", "high_wrong");
                } else {
                    intent = new Intent(context, VipPayActivity.class);
                    intent.putExtra("must_pay", true);
                    startActivityForResultWithAnimation(intent, 1004);
                    return;
                }
                break;
            case R.id.tv_computer_exam:
                // The full mock exam checks login only and has no payment check.
                if (!ensureLoggedIn()) return;
                // 全真模拟
                intent = new Intent(context, ExamOfComputerPreActivity.class);
                break;
            case R.id.tv_dense_roll:
                if (!ensureLoggedIn()) return;
                // 密卷
                String denseRollUserJson = SpUtils.getString(context, "user_info");
                UserInfoEntity denseRollUser = JsonUtils.fromJson(denseRollUserJson, UserInfoEntity.class);
                // Same access rule again, with request code 1003 when payment is required.
                if (denseRollUser.getExperience() > 0 || !AdPolicy.isPayNeeded(context)) {
                    intent = new Intent(context, ExerciseWithModeActivity.class);
                    intent.putExtra("exercise_type", "dense_roll");
                } else {
                    intent = new Intent(context, VipPayActivity.class);
                    intent.putExtra("must_pay", true);
                    startActivityForResultWithAnimation(intent, 1003);
                    return;
                }
                break;
            default:
                break;
        }
        if (null != intent) {
            startActivityWithAnimation(intent);
        }
    }

    private boolean ensureLoggedIn() {
        // Checks the stored preference rather than the field. This local variable shadows the
        // loggedIn field.
        boolean loggedIn = SpUtils.getBoolean(context, "is_login", false);
        if (!loggedIn) {
            // 没登录，显示登录dialog
            showLoginDialog(new View.OnClickListener[]{new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    startWechatLogin();
                }
            }});
        }
        return loggedIn;
    }

    protected void initData() {
        handler = new RefreshHandler(this);
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        // Shows the name for the car type currently held in AppConfig.carType.
        modeText.setText(AppUtils.getCarTypeName(AppConfig.carType));
        cityName = SpUtils.getString(context, "city_name");
        // An empty stored city leaves the layout's default text in place.
        if (!TextUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
        restoreLoginState();
        // Each event type updates just the part of the screen it affects. Unknown types are
        // ignored.
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage event) throws Exception {
                if (null == event) return;
                int code = event.getType();
                switch (code) {
                    case 1011:
                        // 昵称有变化
                        String nickname = (String) event.getData();
                        nicknameText.setText(nickname);
                        // Updates only the in-memory user. The stored "user_info" JSON is not
                        // rewritten here.
                        userInfo.setNickname(nickname);
                        break;
                    case 1010:
                        // 头像有变化
                        String headUrl = (String) event.getData();
                        Picasso.with(context).load(headUrl).transform(new CircleCornerForm())
                                .error(R.drawable.icon_member_head_default).into(avatarImage);
                        // As with the nickname, only the in-memory copy changes.
                        userInfo.setHeadimgurl(headUrl);
                        break;
                    case 1003:
                        // 城市信息有变化
                        String cityName = (String) event.getData();
                        if (!TextUtils.isEmpty(cityName)) {
                            cityText.setText(cityName);
                        }
                        break;
                    case 1008:
                    case 1012:
                        // 重新读取用户信息
                        String userInfoJson = SpUtils.getString(context, "user_info");
                        // If "user_info" is empty, userInfo keeps its previous value. Any redraw
                        // then comes from fetchUserInfo's callbacks through the handler.
                        loggedIn = SpUtils.getBoolean(context, "is_login", false);
                        if (!TextUtils.isEmpty(userInfoJson)) {
                            userInfo = JsonUtils.fromJson(userInfoJson, UserInfoEntity.class);
                        }
                        if (null != userInfo && !TextUtils.isEmpty(userInfo.getUnionid())) {
                            fetchUserInfo(userInfo.getUnionid());
                        }
                        break;
                    case 1009:
                        // 退出登录
                        SpUtils.putBoolean(context, "is_login", false);
                        SpUtils.putString(context, "token_info", "");
                        SpUtils.putString(context, "user_info", "");
                        loggedIn = false;
                        userInfo = null;
                        // Redraws through the handler instead of calling refreshUserView directly.
                        handler.sendEmptyMessage(1000);
                        break;
                    case 1005:
                        // 题库有变化
                        String storedCityName = SpUtils.getString(context, "city_name");
                        if (!TextUtils.isEmpty(storedCityName)) {
                            cityText.setText(storedCityName);
                        }
                        modeText.setText(AppUtils.getCarTypeName(AppConfig.carType));
                        break;
                }
            }
        });
    }

    /**
     * Draws the cached user first and leaves the server refresh to redraw later. If "is_login" is
     * true but "user_info" is empty, the user is treated as logged out and the flag is rewritten
     * to false, so the two keys agree.
     */
    private void restoreLoginState() {
        // 查询功能：用户信息，先从缓存查，然后再查服务器
        loggedIn = SpUtils.getBoolean(context, "is_login", false);
        if (loggedIn) {
            // 登录了拿到用户信息
            String userInfoJson = SpUtils.getString(context, "user_info");
            if (!TextUtils.isEmpty(userInfoJson)) {
                userInfo = JsonUtils.fromJson(userInfoJson, UserInfoEntity.class);
                // 是否要上传userInfo信息
                if (!SpUtils.getBoolean(context, "is_user_info_update_" + userInfo.getUnionid(), false)) {
                    uploadUserInfo(userInfo);
                }
                if (null != userInfo && !TextUtils.isEmpty(userInfo.getUnionid())) {
                    fetchUserInfo(userInfo.getUnionid());
                }
            } else {
                loggedIn = false;
                SpUtils.putBoolean(context, "is_login", false);
            }
        }
        refreshUserView();
    }

    private void startWechatLogin() {
        // Asks WeChat for the user profile scope. The state string is sent back with the auth
        // response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_for_jr";
        wxApi.sendReq(req);
    }

    // 上传用户信息
    private void uploadUserInfo(final UserInfoEntity userInfo) {
        // Errors and completion are ignored. A reply with code 0 counts as success.
        UserApi.updateUser(userInfo, cityName, new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(CommonResult<Object> result) {
                if (null != result && result.getCode() == 0) {
                    SpUtils.putBoolean(context, "is_user_info_update_" + userInfo.getUnionid(), true);
                }
            }
        });
    }

    // 获取用户信息
    private void fetchUserInfo(String unionid) {
        // On error the cached user is redrawn as it stands. On success, a non-empty head image and
        // name replace the cached ones, and experience is always overwritten, which then drives
        // the VIP badge and the exercise access checks.
        UserApi.queryUser(unionid, new ResultCallback<CommonResult<UserInfoResult>>() {
            @Override
            public void onError(Throwable e) {
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(CommonResult<UserInfoResult> response) {
                // A logout while the query was under way leaves no user to update.
                if (null != response && response.getCode() == 0 && null != response.getData() && null != userInfo) {
                    UserInfoResult result = response.getData();
                    if (!TextUtils.isEmpty(result.getHead_img())) {
                        userInfo.setHeadimgurl(result.getHead_img());
                    }
                    if (!TextUtils.isEmpty(result.getName())) {
                        userInfo.setNickname(result.getName());
                    }
                    userInfo.setExperience(result.getExperience());

                    // Persisting here is what lets the exercise access checks in onClick see the
                    // fresh experience value.
                    SpUtils.putString(context, "user_info", JsonUtils.toJson(userInfo));
                }
                // Posted even when the reply is unusable, so the view always reflects the current
                // fields.
                handler.sendEmptyMessage(1000);
            }
        });
    }

    private void refreshUserView() {
        if (loggedIn && null != userInfo) {
            // An empty URL leaves whatever avatar image is already shown.
            if (!TextUtils.isEmpty(userInfo.getHeadimgurl()))
                Picasso.with(context).load(userInfo.getHeadimgurl()).transform(new CircleCornerForm())
                        .error(R.drawable.icon_member_head_default).into(avatarImage);
            nicknameText.setText(userInfo.getNickname());
            logoutButton.setVisibility(View.VISIBLE);
            // Even when logged in, the "my topic" entry appears only if AppUtils.shouldShowMyTopic
            // allows it.
            if (AppUtils.shouldShowMyTopic(context)) {
                myTopicLayout.setVisibility(View.VISIBLE);
            } else {
                myTopicLayout.setVisibility(View.GONE);
            }
            // The VIP badge uses the same experience-above-zero test as the exercise access rule.
            if (userInfo.getExperience() > 0) {
                vipImage.setVisibility(View.VISIBLE);
            } else {
                vipImage.setVisibility(View.GONE);
            }
        } else {
            avatarImage.setImageResource(R.drawable.icon_member_head_default);
            nicknameText.setText("未登录，点击微信登录~");
            logoutButton.setVisibility(View.GONE);
            myTopicLayout.setVisibility(View.GONE);
            vipImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Recomputed on every resume, because the ad policy and car type can change while other
        // screens are open.
        super.onResume();
        refreshExamModeView();
    }

    private void refreshExamModeView() {
        // The exam mode block shows only when ads are allowed and carType is not 3. The simplify
        // label has its own text for carType 0.
        if (AdPolicy.isAdAllowed(context) && AppConfig.carType != 3) {
            examModeLayout.setVisibility(View.VISIBLE);
        } else {
            examModeLayout.setVisibility(View.GONE);
        }
        if (AppConfig.carType == 0) {
            simplifyText.setText("精简500题");
        } else {
            simplifyText.setText("精简练习");
        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep the fragment alive. If the
     * fragment is collected, messages are dropped. Only message 1000 is handled, and it redraws
     * the user view.
     */
    private static class RefreshHandler extends Handler {

        private final WeakReference<PersonalFragment> fragmentRef;

        public RefreshHandler(PersonalFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalFragment fragment = fragmentRef.get();
            if (null != fragment) {
                switch (msg.what) {
                    case 1000:
                        fragment.refreshUserView();
                        break;
                }
            }
        }
    }
}
